// Stand-in for AStages: its data folders, under the run's config folder.
package com.alessandro.astages.api.foldersystem;

import java.nio.file.Path;
import net.neoforged.fml.loading.FMLPaths;

public final class AFolderPaths {
    private AFolderPaths() {
    }

    public static Path getPlayerPermanentFolder() {
        return FMLPaths.CONFIGDIR.get().resolve("astages").resolve("players");
    }
}
