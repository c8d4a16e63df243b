/*
 * Replaces inline noise generator settings in a level.dat tag with the key of the registered noise
 * settings they match. normalize walks WorldGenSettings.dimensions and picks only generators whose
 * inline settings contain the MARKER string. normalizeDimension then compares those settings
 * against every registry entry encoded back to NBT, which encodedForms builds once per
 * RegistryAccess and caches. On a unique match, the generator's settings compound is swapped for a
 * string tag of the registry key. Otherwise the inline form stays and the outcome is logged. The
 * tag passed in is changed in place.
 */
package com.obvonia.core.compat.lithostitched;

import com.obvonia.core.AoaCore;
import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

public final class LevelDatNoiseSettingsNormalizer {
   private static final String SURFACE_RULE_KEY = "surface_rule";
   private static final String NOISE_ROUTER_KEY = "noise_router";
   /**
    * Keys are held weakly, so a RegistryAccess that is no longer reachable elsewhere lets its
    * encoded entries be dropped. Guava weak keys compare by identity, so each distinct
    * RegistryAccess instance gets its own encoding pass.
    */
   private static final ConcurrentMap<RegistryAccess, Map<ResourceKey<NoiseGeneratorSettings>, EncodedEntry>> ENCODED_CACHE = new MapMaker()
      .weakKeys()
      .makeMap();

   private LevelDatNoiseSettingsNormalizer() {
   }

   public static void normalize(CompoundTag dataTag, RegistryAccess registryAccess) {
      // A tag missing WorldGenSettings or dimensions, or holding some other tag type there, is
      // left untouched and nothing is logged.
      if (dataTag.get("WorldGenSettings") instanceof CompoundTag worldGenSettings && worldGenSettings.get("dimensions") instanceof CompoundTag dimensions) {
         for (String dimensionId : dimensions.getAllKeys()) {
            if (dimensions.get(dimensionId) instanceof CompoundTag dimension
               && dimension.get("generator") instanceof CompoundTag generator
               && generator.get("settings") instanceof CompoundTag settings
               && LithostitchedLevelDatMarkers.containsMarker(settings)) {
               // Only the nested generator compound is rewritten, never the dimensions compound
               // being iterated. After the first marked dimension, encodedForms is served from the
               // cache.
               normalizeDimension(dimensionId, generator, settings, encodedForms(registryAccess));
            }
         }
      }
   }

   // Pass 1 matches ignoring the surface rule; pass 2 also ignores the noise router and ranks candidates by matching router entries.
   private static void normalizeDimension(
      String dimensionId,
      CompoundTag generator,
      CompoundTag settings,
      Map<ResourceKey<NoiseGeneratorSettings>, EncodedEntry> encoded
   ) {
      // Work on a copy so removing the surface rule never alters the settings still held in the
      // generator.
      CompoundTag baked = settings.copy();
      baked.remove(SURFACE_RULE_KEY);
      List<ResourceKey<NoiseGeneratorSettings>> pass1Matches = new ArrayList<>();

      for (Entry<ResourceKey<NoiseGeneratorSettings>, EncodedEntry> entry : encoded.entrySet()) {
         if (baked.equals(entry.getValue().surfaceStripped())) {
            pass1Matches.add(entry.getKey());
         }
      }

      // Zero matches fall through to pass 2, but more than one is only logged and left inline,
      // without trying pass 2.
      if (pass1Matches.size() == 1) {
         String key = pass1Matches.get(0).location().toString();
         generator.put("settings", StringTag.valueOf(key));
         AoaCore.LOGGER.info("[AoA Core] level.dat inline noise settings normalized for dimension {} -> {} (pass 1)", dimensionId, key);
      } else {
         if (pass1Matches.size() > 1) {
            AoaCore.LOGGER
               .info(
                  "[AoA Core] level.dat inline noise settings left inline for dimension {}: pass 1 ambiguous, {} registry matches",
                  dimensionId,
                  pass1Matches.size()
               );
         } else {
            CompoundTag bakedWithoutRouter = baked.copy();
            bakedWithoutRouter.remove(NOISE_ROUTER_KEY);
            // The router is read from the original settings. If it is absent or not a compound,
            // every candidate scores 0 and nothing is chosen.
            CompoundTag bakedRouter = settings.get(NOISE_ROUTER_KEY) instanceof CompoundTag router ? router : null;
            List<Entry<ResourceKey<NoiseGeneratorSettings>, EncodedEntry>> candidates = new ArrayList<>();

            for (Entry<ResourceKey<NoiseGeneratorSettings>, EncodedEntry> entry : encoded.entrySet()) {
               if (bakedWithoutRouter.equals(entry.getValue().fullyStripped())) {
                  candidates.add(entry);
               }
            }

            if (candidates.isEmpty()) {
               AoaCore.LOGGER.info("[AoA Core] level.dat inline noise settings left inline for dimension {}: pass 2 found 0 candidates", dimensionId);
            } else {
               // best stays null until some candidate scores above 0, so a set of all-zero scores
               // leaves the settings inline.
               ResourceKey<NoiseGeneratorSettings> best = null;
               int bestScore = 0;
               boolean tie = false;

               for (Entry<ResourceKey<NoiseGeneratorSettings>, EncodedEntry> candidate : candidates) {
                  int score = routerScore(candidate.getValue().noiseRouter(), bakedRouter);
                  if (score > bestScore) {
                     best = candidate.getKey();
                     bestScore = score;
                     tie = false;
                  } else if (score == bestScore && score > 0) {
                     tie = true;
                  }
               }

               if (best != null && !tie) {
                  String bestKey = best.location().toString();
                  generator.put("settings", StringTag.valueOf(bestKey));
                  AoaCore.LOGGER
                     .info(
                        "[AoA Core] level.dat inline noise settings normalized for dimension {} -> {} (pass 2, score {} of {} candidates)",
                        dimensionId, bestKey, bestScore, candidates.size()
                     );
               } else {
                  AoaCore.LOGGER
                     .info(
                        "[AoA Core] level.dat inline noise settings left inline for dimension {}: pass 2 {} among {} candidates (best score {})",
                        dimensionId, tie ? "tied" : "scored all-zero", candidates.size(), bestScore
                     );
               }
            }
         }
      }
   }

   /**
    * Counts the candidate's router sub-keys whose value equals the baked router's value under the
    * same key; keys present only in the baked router add nothing. For candidate {a:1, b:2, c:3}
    * and baked {a:1, b:9}, the score is 1. A null on either side scores 0.
    */
   private static int routerScore(@Nullable CompoundTag candidateRouter, @Nullable CompoundTag bakedRouter) {
      if (candidateRouter != null && bakedRouter != null) {
         int score = 0;

         for (String subKey : candidateRouter.getAllKeys()) {
            Tag candidateValue = candidateRouter.get(subKey);
            Tag bakedValue = bakedRouter.get(subKey);
            if (candidateValue != null && candidateValue.equals(bakedValue)) {
               score++;
            }
         }

         return score;
      } else {
         return 0;
      }
   }

   private static Map<ResourceKey<NoiseGeneratorSettings>, EncodedEntry> encodedForms(RegistryAccess registryAccess) {
      return ENCODED_CACHE.computeIfAbsent(registryAccess, LevelDatNoiseSettingsNormalizer::encodeRegistry);
   }

   /**
    * Encodes each registered NoiseGeneratorSettings with the direct codec through registry-aware
    * NBT ops. Entries that fail to encode, or that do not encode to a compound, are omitted and
    * can never match. Each stored entry keeps three things: the form without the surface rule for
    * pass 1, the form also without the noise router for pass 2, and the router alone for scoring.
    */
   private static Map<ResourceKey<NoiseGeneratorSettings>, EncodedEntry> encodeRegistry(RegistryAccess registryAccess) {
      Map<ResourceKey<NoiseGeneratorSettings>, EncodedEntry> encoded = new HashMap<>();
      RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registryAccess);
      // Throws if the access has no noise settings registry, in which case computeIfAbsent caches
      // nothing for it.
      Registry<NoiseGeneratorSettings> registry = registryAccess.registryOrThrow(Registries.NOISE_SETTINGS);

      for (Entry<ResourceKey<NoiseGeneratorSettings>, NoiseGeneratorSettings> entry : registry.entrySet()) {
         NoiseGeneratorSettings.DIRECT_CODEC
            .encodeStart(ops, entry.getValue())
            .result()
            .ifPresent(
               tag -> {
                  if (tag instanceof CompoundTag compoundTag) {
                     CompoundTag surfaceStripped = compoundTag.copy();
                     surfaceStripped.remove(SURFACE_RULE_KEY);
                     CompoundTag fullyStripped = surfaceStripped.copy();
                     fullyStripped.remove(NOISE_ROUTER_KEY);
                     CompoundTag noiseRouter = compoundTag.get(NOISE_ROUTER_KEY) instanceof CompoundTag router ? router : null;
                     encoded.put(entry.getKey(), new EncodedEntry(surfaceStripped, fullyStripped, noiseRouter));
                  }
               }
            );
      }

      return encoded;
   }

   private record EncodedEntry(CompoundTag surfaceStripped, CompoundTag fullyStripped, @Nullable CompoundTag noiseRouter) {
   }
}
