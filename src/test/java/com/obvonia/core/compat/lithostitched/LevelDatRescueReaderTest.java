/*
 * Checks LevelDatRescueReader on a level.dat whose normal compressed read failed on nesting depth.
 * Marked level.dat files are read anyway and backed up once per distinct content, with no more
 * than three backups kept. An unmarked file, or a file with another name, gets the original
 * exception back. A last test calls the NbtIo Mixin handler by reflection to show that a real read
 * failure reaches the rescue.
 */
package com.obvonia.core.compat.lithostitched;

import static org.junit.jupiter.api.Assertions.*;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.obvonia.core.mixin.leveldat.NbtIoRescueReadMixin;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtAccounterException;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LevelDatRescueReaderTest {
    @TempDir
    Path dir;

    /** A gzip NBT file nested 600 compounds deep (past the normal limit of 512), the marker at the bottom if asked. */
    private Path write(String name, boolean marker, int variant) throws IOException {
        CompoundTag tag = new CompoundTag();
        // The variant gives each write different content, so backups can be told apart.
        tag.putInt("variant", variant);
        if (marker) {
            tag.putString("type", LithostitchedLevelDatMarkers.MARKER);
        }
        // Each pass wraps the current tag in a new outer compound, leaving the variant and marker
        // 600 levels down.
        for (int i = 0; i < 600; i++) {
            CompoundTag outer = new CompoundTag();
            outer.put("inner", tag);
            tag = outer;
        }
        Path file = dir.resolve(name);
        NbtIo.writeCompressed(tag, file);
        return file;
    }

    private static NbtAccounterException normalReadFailure(Path file) {
        // A plain read with this accounter throws on the depth, which yields the exception that
        // the rescue is handed.
        return assertThrows(NbtAccounterException.class, () -> NbtIo.readCompressed(file, NbtAccounter.create(104857600L)));
    }

    private long backups() throws IOException {
        try (var files = Files.list(dir)) {
            // Counts only files whose name carries the rescue backup prefix in the temp folder.
            return files.filter(file -> file.getFileName().toString().startsWith("level.dat.aoacore-rescue-")).count();
        }
    }

    @Test
    void markedLevelDatIsReadWithOneBackupPerContentAndAtMostThree() throws IOException {
        Path file = write("level.dat", true, 0);
        // The rescue returns the whole tree, so the marker at the bottom is found.
        assertTrue(LithostitchedLevelDatMarkers.containsMarker(LevelDatRescueReader.rescueReadCompressed(file, normalReadFailure(file))));
        assertEquals(1, backups());
        // Reading the same content again adds no backup.
        LevelDatRescueReader.rescueReadCompressed(file, normalReadFailure(file));
        assertEquals(1, backups());
        // Variants 1 to 3 bring three new contents, four with variant 0, yet the count ends at
        // three.
        for (int variant = 1; variant <= 3; variant++) {
            write("level.dat", true, variant);
            assertNotNull(LevelDatRescueReader.rescueReadCompressed(file, normalReadFailure(file)));
        }
        assertEquals(3, backups());
    }

    @Test
    void unmarkedOrOtherFilesRethrowTheOriginalException() throws IOException {
        // A level.dat without the marker and an other.dat with it both rethrow the original, and
        // neither writes a backup.
        for (Path file : List.of(write("level.dat", false, 0), write("other.dat", true, 0))) {
            NbtAccounterException original = normalReadFailure(file);
            assertSame(original, assertThrows(NbtAccounterException.class, () -> LevelDatRescueReader.rescueReadCompressed(file, original)));
        }
        assertEquals(0, backups());
    }

    @Test
    void nbtIoMixinHandsTheAccounterFailureToTheRescue() throws Exception {
        // The handler is private and named with the aoa$ prefix, so it is reached by reflection
        // with its exact parameter types.
        Method handler = NbtIoRescueReadMixin.class.getDeclaredMethod("aoa$rescueReadCompressed", Path.class, NbtAccounter.class, Operation.class);
        handler.setAccessible(true);
        // The Operation plays the wrapped original call by doing a plain read, and an IOException
        // is rethrown unchecked because the lambda cannot throw it.
        Operation<CompoundTag> read = args -> {
            try {
                return NbtIo.readCompressed((Path) args[0], (NbtAccounter) args[1]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
        // The receiver is null because the handler is static, and the file name level.dat_old is
        // still accepted for rescue.
        Object tag = handler.invoke(null, write("level.dat_old", true, 0), NbtAccounter.create(104857600L), read);
        assertTrue(LithostitchedLevelDatMarkers.containsMarker((CompoundTag) tag));
    }
}
