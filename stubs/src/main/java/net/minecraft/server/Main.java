// Stand-in for Minecraft 1.21.1's dedicated server start: the stand-in host with Dist.DEDICATED_SERVER.
package net.minecraft.server;

import java.io.IOException;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Host.main(Dist.DEDICATED_SERVER, args);
    }
}
