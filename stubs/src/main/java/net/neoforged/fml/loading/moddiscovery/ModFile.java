// Stand-in for NeoForge 21.1: a mod file, a folder or a jar.
package net.neoforged.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.neoforgespi.locating.IModFile;

public class ModFile implements IModFile {
    private final Path file;
    private FileSystem jar;

    /**
     * Takes just a path, where NeoForge's ModFile is built from a secure jar and its provider.
     */
    public ModFile(Path file) {
        this.file = file;
    }

    @Override
    public synchronized Path findResource(String... path) {
        try {
            if (!Files.isDirectory(file) && jar == null) {
                jar = FileSystems.newFileSystem(file);
            }
            return (jar == null ? file : jar.getPath("/")).resolve(String.join("/", path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
