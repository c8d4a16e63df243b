// Stand-in for NeoForge 21.1: a mod file's contents.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
