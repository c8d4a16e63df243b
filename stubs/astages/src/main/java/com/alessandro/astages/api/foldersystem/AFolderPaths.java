// Stand-in for AStages: its data folders, compile-level.
package com.alessandro.astages.api.foldersystem;

import java.nio.file.Path;

public final class AFolderPaths {
    private AFolderPaths() {
    }

    /** Compile-level: no folder yet. */
    public static Path getPlayerPermanentFolder() {
        return null;
    }
}
