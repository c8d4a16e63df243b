/*
 * Decides once whether a single mixin may be applied, then patches the merged result after it is
 * applied. shouldApplyMixin rejects every mixin except the one named in MIXIN. For that mixin it
 * runs decide the first time it is asked and caches the outcome in the decision field. decide
 * reads the AStages ASmithingMenu class straight from the mod file with ASM and applies only if
 * every structural check passes. postApply then hands the merged target ClassNode to
 * AStagesSmithingClientFolderGuard.patchMergedCreateResultHandler and throws if that patch cannot
 * be made.
 */
package com.obvonia.core.mixin.astages;

import com.obvonia.core.AoaCore;
import com.obvonia.core.compat.astages.AStagesSmithingClientFolderGuard;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class AStagesSmithingClientFolderGuardMixinPlugin implements IMixinConfigPlugin {
    /**
     * The one mixin this plugin governs, compared by exact string in both shouldApplyMixin and
     * postApply.
     */
    private static final String MIXIN = "com.obvonia.core.mixin.astages.AStagesSmithingClientFolderGuardMixin";

    /**
     * UNKNOWN means decide has not run yet; APPLY and SKIP are the cached final outcomes.
     */
    private enum Decision { UNKNOWN, APPLY, SKIP }

    private Decision decision = Decision.UNKNOWN;

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null leaves the mixin config's own refmap setting in effect.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Any other mixin that reaches this plugin is refused, so the plugin only ever enables
        // MIXIN.
        if (!MIXIN.equals(mixinClassName)) {
            return false;
        }
        // The inspection reads a class file from disk, so it runs once and later targets reuse the
        // result.
        if (decision == Decision.UNKNOWN) {
            decision = decide();
        }
        return decision == Decision.APPLY;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Other mixins pass through untouched, matching the filter in shouldApplyMixin.
        if (!MIXIN.equals(mixinClassName)) {
            return;
        }
        // Returns true only when the merged handler in the target was found and rewritten.
        if (AStagesSmithingClientFolderGuard.patchMergedCreateResultHandler(targetClass)) {
            AoaCore.LOGGER.info("[AoA Core] AStages smithing client-folder guard applied");
            return;
        }

        String message =
                "[AoA Core] AStages smithing client-folder guard failed: merged handler signature mismatch";
        AoaCore.LOGGER.error(message);
        // Throwing stops postApply here rather than returning quietly, so an unpatched merged
        // handler is not passed over.
        throw new IllegalStateException(message);
    }

    private static Decision decide() {
        LoadingModList modList = LoadingModList.get();
        // A null mod list counts as SKIP, not a failure, so loading continues without the mixin.
        if (modList == null) {
            AoaCore.LOGGER.info("[AoA Core] AStages smithing client-folder guard skipped: mod list unavailable");
            return Decision.SKIP;
        }
        // A null result means no mod file with that id was loaded, and the mixin is skipped.
        ModFileInfo astages = modList.getModFileById(AStagesSmithingClientFolderGuard.ASTAGES_MOD_ID);
        if (astages == null) {
            AoaCore.LOGGER.info("[AoA Core] AStages smithing client-folder guard skipped: AStages absent");
            return Decision.SKIP;
        }

        // The class is parsed from the mod file's bytes, so it is inspected without being loaded
        // or transformed.
        ClassNode smithingMixin =
                readModClassWithCode(astages, AStagesSmithingClientFolderGuard.ASMITHING_MENU_CLASS);
        if (smithingMixin == null) {
            AoaCore.LOGGER.info("[AoA Core] AStages smithing client-folder guard skipped: ASmithingMenu not readable");
            return Decision.SKIP;
        }
        // The checks run from cheapest to most specific: declarations present, then a non-zero
        // call count, then the full shape. The first one that fails returns SKIP with its own log
        // line.
        if (!AStagesSmithingClientFolderGuard.declaresCreateResult(smithingMixin)
                || !AStagesSmithingClientFolderGuard.declaresPlayerField(smithingMixin)) {
            AoaCore.LOGGER.info(
                    "[AoA Core] AStages smithing client-folder guard skipped: ASmithingMenu no longer declares"
                            + " astages$createResult or astages$player");
            return Decision.SKIP;
        }
        int lookups = AStagesSmithingClientFolderGuard.countServerAndPlayerCalls(smithingMixin);
        if (lookups == 0) {
            AoaCore.LOGGER.info(
                    "[AoA Core] AStages smithing client-folder guard skipped: astages$createResult no longer calls"
                            + " AHolder.serverAndPlayer");
            return Decision.SKIP;
        }
        if (!AStagesSmithingClientFolderGuard.isVulnerableShape(smithingMixin)) {
            // Logs the call count and both metadata flags at warn level, so the log shows which
            // part of the expected shape did not match.
            AoaCore.LOGGER.warn(
                    "[AoA Core] AStages smithing client-folder guard skipped: signature mismatch"
                            + " (lookups={}, mixinMetadata={}, injectMetadata={})",
                    lookups,
                    AStagesSmithingClientFolderGuard.hasExpectedMixinMetadata(smithingMixin),
                    AStagesSmithingClientFolderGuard.hasExpectedInjectMetadata(smithingMixin));
            return Decision.SKIP;
        }
        AoaCore.LOGGER.info(
                "[AoA Core] AStages smithing client-folder guard armed: astages$createResult still injects"
                        + " before assemble and calls AHolder.serverAndPlayer");
        return Decision.APPLY;
    }

    /**
     * Returns null when the resource is missing, is not a regular file, cannot be read or fails to
     * parse. decide treats any null as SKIP.
     */
    private static ClassNode readModClassWithCode(ModFileInfo modFile, String[] segments) {
        Path classPath = modFile.getFile().findResource(segments);
        if (classPath == null || !Files.isRegularFile(classPath)) {
            return null;
        }
        try (InputStream input = Files.newInputStream(classPath)) {
            ClassReader reader = new ClassReader(input);
            ClassNode node = new ClassNode();
            // SKIP_FRAMES and SKIP_DEBUG drop stack map frames and debug data, keeping the
            // declarations, annotations and instructions.
            reader.accept(node, ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);
            return node;
        } catch (IOException | RuntimeException readFailure) {
            return null;
        }
    }
}
