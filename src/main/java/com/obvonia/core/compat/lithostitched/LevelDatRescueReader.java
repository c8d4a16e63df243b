/*
 * Recovers a level.dat or level.dat_old whose normal compressed NBT read failed with an accounter
 * exception. rescueReadCompressed re-reads the file with a differently sized accounter and accepts
 * the result only if it contains the marker. In every other case it rethrows the original
 * exception, so other files and other damage fail as before. Before returning the rescued tag, it
 * keeps a copy of the raw file as a backup named by a hash of its bytes, capped at three per file.
 */
package com.obvonia.core.compat.lithostitched;

import com.obvonia.core.AoaCore;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtAccounterException;
import net.minecraft.nbt.NbtIo;

public final class LevelDatRescueReader {
   private static final int MAX_RESCUE_BACKUPS = 3;

   private LevelDatRescueReader() {
   }

   /**
    * The caller passes the exception from the failed normal read, and it is rethrown unchanged
    * whenever the rescue does not apply.
    */
   public static CompoundTag rescueReadCompressed(Path file, NbtAccounterException original) throws IOException {
      String fileName = file.getFileName() != null ? file.getFileName().toString() : "";
      if (!"level.dat".equals(fileName) && !"level.dat_old".equals(fileName)) {
         throw original;
      } else {
         CompoundTag tag;
         // Re-read with a much deeper nesting limit than the default accounter allows.
         try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
            tag = NbtIo.readCompressed(in, new NbtAccounter(104857600L, 640));
         } catch (Exception lenientFailure) {
            // A second failure is attached as suppressed, so the original error stays the one
            // reported.
            original.addSuppressed(lenientFailure);
            throw original;
         }

         if (!LithostitchedLevelDatMarkers.containsMarker(tag)) {
            throw original;
         } else {
            String backupName;
            try {
               Path backup = writeContentAddressedBackup(file);
               backupName = backup != null ? backup.getFileName().toString() : "<capped, none written>";
            } catch (Throwable throwable) {
               AoaCore.LOGGER.error("[AoA Core] Failed to write rescue backup for {}", file, throwable);
               backupName = "<backup unavailable>";
            }

            AoaCore.LOGGER.warn("[AoA Core] {} (backup {}): depth-rescued level data; next save will normalize", file, backupName);
            return tag;
         }
      }
   }

   private static Path writeContentAddressedBackup(Path file) throws IOException {
      byte[] bytes = Files.readAllBytes(file);
      String sha = sha256Prefix(bytes);
      // Naming by content hash means rescuing an unchanged file again finds the same backup and
      // writes nothing new.
      Path backup = file.resolveSibling(file.getFileName().toString() + ".aoacore-rescue-" + sha + ".bak");
      if (Files.exists(backup)) {
         return backup;
      } else if (countExistingBackups(file) >= MAX_RESCUE_BACKUPS) {
         AoaCore.LOGGER
            .warn(
               "[AoA Core] {}: rescue backups are capped at {}; keeping the oldest {} (they are closest to the pre-corruption state) and skipping this one. If this message repeats on every boot, this world's inline generator settings could not be normalized and it needs manual attention.",
               file, MAX_RESCUE_BACKUPS, MAX_RESCUE_BACKUPS
            );
         return null;
      } else {
         Files.write(backup, bytes);
         return backup;
      }
   }

   private static long countExistingBackups(Path file) throws IOException {
      Path dir = file.getParent();
      // A path with no parent directory counts as having no backups.
      if (dir == null) {
         return 0L;
      } else {
         String glob = file.getFileName().toString() + ".aoacore-rescue-*.bak";
         long count = 0L;

         try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, glob)) {
            for (Path ignored : stream) {
               count++;
            }
         }

         return count;
      }
   }

   /**
    * Returns the first 8 bytes of the SHA-256 digest as 16 lowercase hex digits, high nibble
    * first.
    */
   private static String sha256Prefix(byte[] bytes) {
      MessageDigest digest;
      try {
         digest = MessageDigest.getInstance("SHA-256");
      } catch (NoSuchAlgorithmException exception) {
         throw new IllegalStateException("SHA-256 unavailable", exception);
      }

      byte[] hash = digest.digest(bytes);
      StringBuilder builder = new StringBuilder(16);

      for (int i = 0; i < 8; i++) {
         // Shifting a negative byte sign-extends, and & 15 masks that off. For byte 0xAB (-85), >>
         // 4 gives -6, and & 15 turns that into 10, so 'a'; then 0xAB & 15 gives 11, so 'b'.
         builder.append(Character.forDigit(hash[i] >> 4 & 15, 16));
         builder.append(Character.forDigit(hash[i] & 15, 16));
      }

      return builder.toString();
   }
}
