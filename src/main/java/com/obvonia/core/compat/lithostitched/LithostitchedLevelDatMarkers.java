/*
 * Detects whether an NBT tree contains the MARKER string anywhere; the normalizer and the rescue
 * reader both use it to decide which tags to act on.
 */
package com.obvonia.core.compat.lithostitched;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class LithostitchedLevelDatMarkers {
   public static final String MARKER = "lithostitched:transient_merged";

   private LithostitchedLevelDatMarkers() {
   }

   /**
    * Searches depth first through compounds and lists and returns on the first hit. Only a string
    * tag equal to MARKER counts, so numbers, arrays and the text appearing as a compound key never
    * match.
    */
   public static boolean containsMarker(Tag tag) {
      if (tag instanceof StringTag stringTag) {
         return MARKER.equals(stringTag.getAsString());
      } else {
         if (tag instanceof CompoundTag compoundTag) {
            for (String key : compoundTag.getAllKeys()) {
               Tag child = compoundTag.get(key);
               if (child != null && containsMarker(child)) {
                  return true;
               }
            }
         } else if (tag instanceof ListTag listTag) {
            for (Tag element : listTag) {
               if (containsMarker(element)) {
                  return true;
               }
            }
         }

         return false;
      }
   }
}
