// Stand-in for Minecraft 1.21.1's client start: the stand-in host with Dist.CLIENT (integrated server, one local player).
package net.minecraft.client.main;

import java.io.IOException;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Host.main(Dist.CLIENT, args);
    }
}
