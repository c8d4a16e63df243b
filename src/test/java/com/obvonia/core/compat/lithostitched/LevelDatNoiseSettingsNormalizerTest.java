/*
 * Checks how LevelDatNoiseSettingsNormalizer swaps an overworld's inline noise settings in a
 * level.dat tag for a registered id. Inline settings are marked by MARKER as their surface rule
 * type. Pass one names the single registered entry that equals them except for the surface rule.
 * Pass two names the entry whose noise router shares the most values. The inline compound stays in
 * place on a tie, when several entries qualify, or when the marker is missing.
 */
package com.obvonia.core.compat.lithostitched;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import org.junit.jupiter.api.Test;

class LevelDatNoiseSettingsNormalizerTest {
    private static final String MARKER = LithostitchedLevelDatMarkers.MARKER;

    /**
     * Builds settings holding a sea level, a surface rule with only a type, and router ints stored
     * as r0, r1 and so on in argument order.
     */
    private static CompoundTag settings(int seaLevel, String surface, int... router) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("sea_level", seaLevel);
        CompoundTag surfaceRule = new CompoundTag();
        surfaceRule.putString("type", surface);
        tag.put("surface_rule", surfaceRule);
        CompoundTag noiseRouter = new CompoundTag();
        for (int i = 0; i < router.length; i++) {
            noiseRouter.putInt("r" + i, router[i]);
        }
        tag.put("noise_router", noiseRouter);
        return tag;
    }

    /** Normalizes a level.dat whose overworld holds {@code inline} against a new registry s0, s1, ...; the overworld's settings after. */
    private static Tag normalize(CompoundTag inline, CompoundTag... registered) {
        // A fresh registry for each call, holding ids minecraft:s0, s1 and so on in argument
        // order.
        MappedRegistry<NoiseGeneratorSettings> registry = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        for (int i = 0; i < registered.length; i++) {
            registry.register(ResourceKey.create(Registries.NOISE_SETTINGS, ResourceLocation.withDefaultNamespace("s" + i)),
                    new NoiseGeneratorSettings(registered[i]));
        }
        // The anonymous access returns this one registry for any key asked for.
        RegistryAccess access = new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                return (Registry<E>) registry;
            }
        };
        // The nesting follows level.dat: WorldGenSettings, then dimensions, then
        // minecraft:overworld, then generator, then settings.
        CompoundTag generator = new CompoundTag();
        generator.put("settings", inline);
        CompoundTag dimension = new CompoundTag();
        dimension.put("generator", generator);
        CompoundTag dimensions = new CompoundTag();
        dimensions.put("minecraft:overworld", dimension);
        CompoundTag worldGen = new CompoundTag();
        worldGen.put("dimensions", dimensions);
        CompoundTag data = new CompoundTag();
        data.put("WorldGenSettings", worldGen);
        LevelDatNoiseSettingsNormalizer.normalize(data, access);
        // Reads from the generator tag kept above. A string tag means an id was written in place,
        // and a compound means the inline settings were left.
        return generator.get("settings");
    }

    @Test
    void passOneNamesTheOneEntryEqualButForTheSurfaceRule() {
        // s0 equals the inline settings except for the surface rule, while s1's sea level of 40
        // rules it out, so only s0 qualifies.
        assertEquals("minecraft:s0", normalize(settings(63, MARKER, 1, 2), settings(63, "a", 1, 2), settings(40, "b", 1, 2)).getAsString());
        // Two entries both qualify, so neither is named.
        assertInstanceOf(CompoundTag.class, normalize(settings(63, MARKER, 1, 2), settings(63, "a", 1, 2), settings(63, "b", 1, 2)));
        // Without the marker nothing is replaced, even though an entry would match.
        assertInstanceOf(CompoundTag.class, normalize(settings(63, "unmarked", 1, 2), settings(63, "a", 1, 2)));
    }

    @Test
    void passTwoNamesTheBestRouterMatchButNotATie() {
        // No entry equals the inline settings. s0 shares only r0, while s1 shares r0 and r1 and
        // adds an r2, so s1 has the most matches.
        assertEquals("minecraft:s1", normalize(settings(63, MARKER, 1, 2), settings(63, "a", 1, 9), settings(63, "b", 1, 2, 7)).getAsString());
        // s0 and s1 each share only r0, and this tie leaves the settings inline.
        assertInstanceOf(CompoundTag.class, normalize(settings(63, MARKER, 1, 2), settings(63, "a", 1, 9), settings(63, "b", 1, 8)));
    }
}
