/*
 * Decides, for each compatibility mixin it knows by name, whether Mixin should apply it, and
 * rewrites two target classes after their mixins are applied. shouldApplyMixin matches the mixin
 * class name against the constants below. Most branches run a decide method once, store its APPLY
 * or SKIP in that mixin's Decision field, and answer from the stored value on later calls. Each
 * decide method finds the target mod in FML's LoadingModList, may check its version string, and
 * then reads class files straight from the mod's jar with ASM to confirm the expected members or
 * call-site counts, logging the reason for every SKIP. postApply rewrites menu build calls through
 * Ae2MenuBuildRedirector and checks the rewritten counts against the same expected constants.
 */
package com.obvonia.core.mixin;

import com.obvonia.core.AoaCore;
import com.obvonia.core.compat.ae2menus.Ae2MenuBuildRedirector;
import com.obvonia.core.compat.overgeared.OvergearedTransferNbtContract;
import com.obvonia.core.compat.spectrum.SpectrumTrackDeltasGuard;
import com.obvonia.core.compat.tfmg.SteelTankControllerFallback;
import com.obvonia.core.compat.tfmg.WindingMachineSpoolAmount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class AoaCoreMixinPlugin implements IMixinConfigPlugin {
    /**
     * Mod ids are used twice: with getModFileById to find the jar, and matched against
     * IModInfo.getModId to pick the right mod among those the jar declares.
     */
    private static final String CREATE_MOD_ID = "create";

    /**
     * shouldApplyMixin compares this exact fully qualified name to mixinClassName with equals, so
     * a renamed or moved mixin class falls through to the final refusal.
     */
    private static final String CREATE6010_MIXIN =
            "com.obvonia.core.mixin.create.Create6010ContinuousSeparationManifoldMixin";

    /**
     * Path segments handed to findResource on the mod's jar; the last segment is the class file
     * name, with $ separating a nested class from its outer class as in the JVM binary name.
     */
    private static final String[] CREATE_MANIFOLD_CLASS = new String[] {
            "com", "simibubi", "create", "foundation", "collision",
            "ContinuousOBBCollider$ContinuousSeparationManifold.class"
    };

    private static final String ALEXSMOBS_MOD_ID = "alexsmobs";
    /**
     * Applied only when the version passes isAffectedAlexsMobsVersion and ClientEvents still
     * declares both handler methods below.
     */
    private static final String ALEXSMOBS_POWER_DOWN_MIXIN =
            "com.obvonia.core.mixin.alexsmobs.AlexsMobsPowerDownClientEventsMixin";
    private static final String[] ALEXSMOBS_CLIENT_EVENTS_CLASS = new String[] {
            "com", "github", "alexthe666", "alexsmobs", "client", "event", "ClientEvents.class"
    };
    /**
     * JVM method descriptor: a single parameter of the named event type and a void return;
     * hasMethod needs name and descriptor to match exactly, so a changed parameter type counts as
     * a signature mismatch.
     */
    private static final String ALEXSMOBS_FOG_DESC =
            "(Lnet/neoforged/neoforge/client/event/ViewportEvent$RenderFog;)V";
    private static final String ALEXSMOBS_STAR_DESC =
            "(Lcom/github/alexthe666/citadel/client/event/EventGetStarBrightness;)V";

    /**
     * Has no cached Decision; the presence check for this mod runs on every shouldApplyMixin call
     * for its mixin.
     */
    private static final String ASTAGES_MOD_ID = "astages";
    private static final String ASTAGES_OFFLINE_PLAYER_STAGE_CACHE_WARM_MIXIN =
            "com.obvonia.core.mixin.astages.AStagesOfflinePlayerStageCacheWarmMixin";

    /**
     * The three level.dat mixins have no gate and no Decision field; shouldApplyMixin always
     * accepts them.
     */
    private static final String LEVELDAT_SAVE_NORMALIZER_MIXIN =
            "com.obvonia.core.mixin.leveldat.LevelStorageAccessSaveDataTagMixin";
    private static final String LEVELDAT_RESCUE_READ_MIXIN =
            "com.obvonia.core.mixin.leveldat.LevelStorageSourceRescueReadMixin";
    private static final String LEVELDAT_NBTIO_RESCUE_READ_MIXIN =
            "com.obvonia.core.mixin.leveldat.NbtIoRescueReadMixin";

    private static final String AE2_MOD_ID = "ae2";
    /**
     * The ae2 jar must contain this class with a buildUnregistered(ResourceLocation) method,
     * because both AE2 menu rewrites in postApply redirect calls to it.
     */
    private static final String[] AE2_MENU_TYPE_BUILDER_CLASS = new String[] {
            "appeng", "menu", "implementations", "MenuTypeBuilder.class"
    };
    private static final String APPLIEDPNEUMATICS_MOD_ID = "appliedpneumatics";
    private static final String APPLIEDPNEUMATICS_MENUS_MIXIN =
            "com.obvonia.core.mixin.ae2menus.AppliedPneumaticsMenusMixin";
    private static final String[] APPLIEDPNEUMATICS_MENUS_CLASS = new String[] {
            "com", "wintercogs", "appliedpneumatics", "common", "init", "APMenus.class"
    };
    /**
     * Checked twice: before applying, as the build(ResourceLocation) and build(String) call counts
     * in the unpatched APMenus, and after applying, as the number of rewritten calls and the
     * build(String) calls left; any other pair skips the mixin beforehand or logs an error
     * afterwards.
     */
    private static final int APPLIEDPNEUMATICS_EXPECTED_BROKEN_BUILDS = 4;
    private static final int APPLIEDPNEUMATICS_EXPECTED_QUEUED_BUILDS = 1;

    private static final String MINECOLONIES_COMPAT_MOD_ID = "minecolonies_compatibility";
    private static final String MINECOLONIES_COMPAT_MENUS_MIXIN =
            "com.obvonia.core.mixin.ae2menus.MineColoniesCompatibilityMenuTypesMixin";
    private static final String[] MINECOLONIES_COMPAT_MENU_TYPES_CLASS = new String[] {
            "steve_gall", "minecolonies_compatibility", "module", "common", "ae2", "init", "ModuleMenuTypes.class"
    };
    /**
     * Expected both as the build(String) count when deciding and as the number of calls
     * redirectStringBuilds reports in postApply.
     */
    private static final int MINECOLONIES_COMPAT_EXPECTED_BROKEN_BUILDS = 1;

    private static final String TFMG_MOD_ID = "tfmg";
    private static final String TFMG_WINDING_MACHINE_SPOOL_AMOUNT_MIXIN =
            "com.obvonia.core.mixin.tfmg.WindingMachineSpoolAmountMixin";
    private static final String[] TFMG_DATA_COMPONENTS_CLASS = new String[] {
            "com", "drmangotea", "tfmg", "registry", "TFMGDataComponents.class"
    };
    private static final String[] TFMG_WINDING_MACHINE_BLOCK_ENTITY_CLASS = new String[] {
            "com", "drmangotea", "tfmg", "content", "machinery", "misc", "winding_machine",
            "WindingMachineBlockEntity.class"
    };
    private static final String[] TFMG_SPOOL_ITEM_CLASS = new String[] {
            "com", "drmangotea", "tfmg", "content", "machinery", "misc", "winding_machine",
            "SpoolItem.class"
    };
    /**
     * performRecipe must show exactly this many unguarded spool amount reads and the same number
     * of ItemStack component reads; zero skips at info level, any other value skips with a
     * warning.
     */
    private static final int TFMG_EXPECTED_UNGUARDED_SPOOL_READS = 2;

    /**
     * Both steel tank mixins share decideTfmgSteelTankGuard; the method name, descriptor and
     * expected lookup count for each come from SteelTankControllerFallback.
     */
    private static final String TFMG_STEEL_TANK_GOGGLE_TOOLTIP_MIXIN =
            "com.obvonia.core.mixin.tfmg.SteelTankGoggleTooltipControllerMixin";
    private static final String TFMG_STEEL_TANK_TOWER_STATE_MIXIN =
            "com.obvonia.core.mixin.tfmg.SteelTankTowerStateControllerMixin";
    private static final String[] TFMG_STEEL_TANK_BLOCK_ENTITY_CLASS = new String[] {
            "com", "drmangotea", "tfmg", "content", "decoration", "tanks", "steel",
            "SteelTankBlockEntity.class"
    };
    private static final String[] TFMG_STEEL_TANK_BLOCK_CLASS = new String[] {
            "com", "drmangotea", "tfmg", "content", "decoration", "tanks", "steel",
            "SteelTankBlock.class"
    };

    /**
     * The Spectrum mod id, the class path and the expected deref count used to judge this mixin
     * all come from SpectrumTrackDeltasGuard.
     */
    private static final String SPECTRUM_TRACK_DELTAS_GUARD_MIXIN =
            "com.obvonia.core.mixin.spectrum.EntityTypeTrackDeltasGuardMixin";

    private static final String OVERGEARED_MOD_ID = "overgeared";
    /**
     * Compared with equals against the whole version string, so only this exact string qualifies;
     * a build with any added suffix or prefix is skipped.
     */
    private static final String OVERGEARED_SUPPORTED_VERSION = "1.21.1-1.6.16";
    private static final String OVERGEARED_TRANSFER_NBT_MIXIN =
            "com.obvonia.core.mixin.overgeared.OvergearedForgingTransferNbtMixin";
    private static final String[] OVERGEARED_ANVIL_CLASS = new String[] {
            "net", "stirdrem", "overgeared", "block", "entity",
            "AbstractSmithingAnvilBlockEntity.class"
    };
    private static final String[] OVERGEARED_RECIPE_CLASS = new String[] {
            "net", "stirdrem", "overgeared", "recipe", "ForgingRecipe.class"
    };
    private static final String[] OVERGEARED_BASE_ANVIL_CLASS = new String[] {
            "net", "stirdrem", "overgeared", "block", "entity",
            "BaseSmithingAnvilBlockEntity.class"
    };
    private static final String[] OVERGEARED_INGREDIENT_CLASS = new String[] {
            "net", "stirdrem", "overgeared", "recipe",
            "ForgingRecipe$ForgingIngredient.class"
    };
    /**
     * Three dot-separated digit runs with no anchors, so Matcher.find locates them anywhere in a
     * longer version such as "1.21.1-6.0.10", and each further find moves on to the next match.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");

    // Cached per-mixin outcome so each compatibility check runs only once.
    private enum Decision {
        /**
         * Marks a decision not yet computed; no decide method returns it, so once a field leaves
         * UNKNOWN it keeps its value for the life of the plugin.
         */
        UNKNOWN,
        APPLY,
        SKIP
    }

    /**
     * One cache per gated mixin, written only by shouldApplyMixin with the result of that mixin's
     * decide method the first time its name is seen.
     */
    private Decision create6010Decision = Decision.UNKNOWN;
    private Decision alexsmobsPowerDownDecision = Decision.UNKNOWN;
	private Decision appliedPneumaticsMenusDecision = Decision.UNKNOWN;
	private Decision mineColoniesCompatMenusDecision = Decision.UNKNOWN;
	private Decision tfmgWindingMachineSpoolAmountDecision = Decision.UNKNOWN;
    private Decision tfmgSteelTankGoggleTooltipDecision = Decision.UNKNOWN;
    private Decision tfmgSteelTankTowerStateDecision = Decision.UNKNOWN;
    private Decision spectrumTrackDeltasGuardDecision = Decision.UNKNOWN;
    private Decision overgearedTransferNbtDecision = Decision.UNKNOWN;

    /**
     * All decisions are computed on demand in shouldApplyMixin, so nothing is prepared here.
     */
    @Override
    public void onLoad(String mixinPackage) {
    }

    /**
     * Returning null leaves Mixin to use whatever refmap the mixin config itself names.
     */
    @Override
    public String getRefMapperConfig() {
        return null;
    }

    /**
     * Mixin calls this per mixin and target pair; only mixinClassName selects the branch, so a
     * mixin with several targets gets the same cached answer for all of them.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (CREATE6010_MIXIN.equals(mixinClassName)) {
            if (create6010Decision == Decision.UNKNOWN) {
                create6010Decision = decideCreate6010Compat();
            }
            return create6010Decision == Decision.APPLY;
        }
        if (ALEXSMOBS_POWER_DOWN_MIXIN.equals(mixinClassName)) {
            if (alexsmobsPowerDownDecision == Decision.UNKNOWN) {
                alexsmobsPowerDownDecision = decideAlexsMobsPowerDownCompat();
            }
            return alexsmobsPowerDownDecision == Decision.APPLY;
        }
        // The mixin applies whenever the astages mod file is present, with no version or bytecode
        // check; a null mod list means it is not applied.
        if (ASTAGES_OFFLINE_PLAYER_STAGE_CACHE_WARM_MIXIN.equals(mixinClassName)) {
            LoadingModList modList = LoadingModList.get();
            return modList != null && modList.getModFileById(ASTAGES_MOD_ID) != null;
        }
        // Each of these three branches logs on every call, so a mixin with several targets writes
        // its line once per target.
        if (LEVELDAT_SAVE_NORMALIZER_MIXIN.equals(mixinClassName)) {
            AoaCore.LOGGER.info("[AoA Core] level.dat lithostitched noise settings save normalization applied");
            return true;
        }
        if (LEVELDAT_RESCUE_READ_MIXIN.equals(mixinClassName)) {
            AoaCore.LOGGER.info("[AoA Core] level.dat depth-rescue read applied");
            return true;
        }
        if (LEVELDAT_NBTIO_RESCUE_READ_MIXIN.equals(mixinClassName)) {
            AoaCore.LOGGER.info("[AoA Core] level.dat depth-rescue read (NbtIo) applied");
            return true;
        }
		// Same compute-once pattern as the branches above; the decide method reads the addon's
		// class file from its jar, so it runs at most once.
		if (APPLIEDPNEUMATICS_MENUS_MIXIN.equals(mixinClassName)) {
			if (appliedPneumaticsMenusDecision == Decision.UNKNOWN) {
				appliedPneumaticsMenusDecision = decideAppliedPneumaticsMenusCompat();
			}
			return appliedPneumaticsMenusDecision == Decision.APPLY;
		}
		if (MINECOLONIES_COMPAT_MENUS_MIXIN.equals(mixinClassName)) {
			if (mineColoniesCompatMenusDecision == Decision.UNKNOWN) {
				mineColoniesCompatMenusDecision = decideMineColoniesCompatMenusCompat();
			}
			return mineColoniesCompatMenusDecision == Decision.APPLY;
		}
		if (TFMG_WINDING_MACHINE_SPOOL_AMOUNT_MIXIN.equals(mixinClassName)) {
			if (tfmgWindingMachineSpoolAmountDecision == Decision.UNKNOWN) {
				tfmgWindingMachineSpoolAmountDecision = decideTfmgWindingMachineSpoolAmountCompat();
			}
			return tfmgWindingMachineSpoolAmountDecision == Decision.APPLY;
		}
        // The two steel tank mixins keep separate caches and pass different owner classes, methods
        // and expected counts, so one can apply while the other is skipped.
        if (TFMG_STEEL_TANK_GOGGLE_TOOLTIP_MIXIN.equals(mixinClassName)) {
            if (tfmgSteelTankGoggleTooltipDecision == Decision.UNKNOWN) {
                tfmgSteelTankGoggleTooltipDecision = decideTfmgSteelTankGuard("goggle tooltip guard",
                        TFMG_STEEL_TANK_BLOCK_ENTITY_CLASS, "SteelTankBlockEntity",
                        SteelTankControllerFallback.ADD_TO_GOGGLE_TOOLTIP,
                        SteelTankControllerFallback.ADD_TO_GOGGLE_TOOLTIP_DESC,
                        SteelTankControllerFallback.EXPECTED_GOGGLE_TOOLTIP_LOOKUPS);
            }
            return tfmgSteelTankGoggleTooltipDecision == Decision.APPLY;
        }
        if (TFMG_STEEL_TANK_TOWER_STATE_MIXIN.equals(mixinClassName)) {
            if (tfmgSteelTankTowerStateDecision == Decision.UNKNOWN) {
                tfmgSteelTankTowerStateDecision = decideTfmgSteelTankGuard("tower-state guard",
                        TFMG_STEEL_TANK_BLOCK_CLASS, "SteelTankBlock",
                        SteelTankControllerFallback.UPDATE_TOWER_STATE,
                        SteelTankControllerFallback.UPDATE_TOWER_STATE_DESC,
                        SteelTankControllerFallback.EXPECTED_TOWER_STATE_LOOKUPS);
            }
            return tfmgSteelTankTowerStateDecision == Decision.APPLY;
        }
        if (SPECTRUM_TRACK_DELTAS_GUARD_MIXIN.equals(mixinClassName)) {
            if (spectrumTrackDeltasGuardDecision == Decision.UNKNOWN) {
                spectrumTrackDeltasGuardDecision = decideSpectrumTrackDeltasGuard();
            }
            return spectrumTrackDeltasGuardDecision == Decision.APPLY;
        }
        if (OVERGEARED_TRANSFER_NBT_MIXIN.equals(mixinClassName)) {
            if (overgearedTransferNbtDecision == Decision.UNKNOWN) {
                overgearedTransferNbtDecision = decideOvergearedTransferNbtBridge();
            }
            return overgearedTransferNbtDecision == Decision.APPLY;
        }
        // Any mixin not matched above is refused, so a mixin added to the config must get a branch
        // here before it can ever apply.
        return false;
    }

    /**
     * Target sets are not used; each decision depends only on the mod files and their bytecode.
     */
    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    /**
     * Returning null adds no mixins beyond those the config lists.
     */
    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    /**
     * Runs after the mixin has been merged into targetClass and edits that ClassNode in place; a
     * count mismatch is only logged and neither the rewrite nor the mixin is undone.
     */
    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
		if (APPLIEDPNEUMATICS_MENUS_MIXIN.equals(mixinClassName)) {
			// Rewrites the build(ResourceLocation) calls first, then recounts build(String) calls
			// on the same node; with the expected 4 and 1 the info line is logged, any other pair
			// gives the error line.
			int redirected = Ae2MenuBuildRedirector.redirectResourceLocationBuilds(targetClass);
			int queued = Ae2MenuBuildRedirector.countBuildCalls(
					targetClass, Ae2MenuBuildRedirector.BUILD_STRING_DESC);
			if (redirected == APPLIEDPNEUMATICS_EXPECTED_BROKEN_BUILDS
					&& queued == APPLIEDPNEUMATICS_EXPECTED_QUEUED_BUILDS) {
				AoaCore.LOGGER.info("[AoA Core] Applied Pneumatics AE2 menu double-registration patched: {} menu(s) redirected to buildUnregistered, {} left on AE2's queue (portable_air_cell)",
						redirected, queued);
			} else {
				AoaCore.LOGGER.error("[AoA Core] Applied Pneumatics AE2 menu patch count mismatch: redirected {} (expected {}), queued {} (expected {}). Another transformer may have altered APMenus.",
						redirected, APPLIEDPNEUMATICS_EXPECTED_BROKEN_BUILDS,
						queued, APPLIEDPNEUMATICS_EXPECTED_QUEUED_BUILDS);
			}
		}
		if (MINECOLONIES_COMPAT_MENUS_MIXIN.equals(mixinClassName)) {
			// Here the build(String) calls themselves are rewritten, with
			// MINECOLONIES_COMPAT_MOD_ID passed in, which the log reports as the namespace the
			// redirected menus are placed under.
			int redirected = Ae2MenuBuildRedirector.redirectStringBuilds(
					targetClass, MINECOLONIES_COMPAT_MOD_ID);
			if (redirected == MINECOLONIES_COMPAT_EXPECTED_BROKEN_BUILDS) {
				AoaCore.LOGGER.info("[AoA Core] MineColonies Compatibility AE2 menu double-registration patched: {} menu(s) redirected to buildUnregistered under {}:",
						redirected, MINECOLONIES_COMPAT_MOD_ID);
			} else {
				AoaCore.LOGGER.error("[AoA Core] MineColonies Compatibility AE2 menu patch count mismatch: redirected {} (expected {}). Another transformer may have altered ModuleMenuTypes.",
						redirected, MINECOLONIES_COMPAT_EXPECTED_BROKEN_BUILDS);
			}
		}
    }

    /**
     * Runs a chain of gates and returns SKIP at the first that fails: mod list, create mod file,
     * create mod info with an affected version, then the manifold class signature. Absence and
     * unaffected versions log at info, a signature mismatch at warn. The version is checked before
     * the class is read, so unaffected versions never open the class file.
     */
    private static Decision decideCreate6010Compat() {
        LoadingModList modList = LoadingModList.get();
        if (modList == null) {
            AoaCore.LOGGER.info("[AoA Core] "
                    + "Create ContinuousOBBCollider null-axis workaround skipped: Create absent");
            return Decision.SKIP;
        }
        ModFileInfo createModFile = modList.getModFileById(CREATE_MOD_ID);
        if (createModFile == null) {
            AoaCore.LOGGER.info("[AoA Core] "
                    + "Create ContinuousOBBCollider null-axis workaround skipped: Create absent");
            return Decision.SKIP;
        }

        // The jar can declare several mods; the first one whose id equals CREATE_MOD_ID is taken,
        // and if none does the Optional is empty and the next check skips.
        Optional<IModInfo> createInfo = createModFile.getMods().stream()
                .filter(modInfo -> CREATE_MOD_ID.equals(modInfo.getModId()))
                .findFirst();
        // isEmpty is tested first, so get only runs when a mod was found. Example: version
        // "6.0.10" passes and the signature check follows; "6.0.11" logs the unaffected line and
        // skips.
        if (createInfo.isEmpty() || !isAffectedCreateVersion(createInfo.get().getVersion().toString())) {
            AoaCore.LOGGER.info("[AoA Core] "
                    + "Create ContinuousOBBCollider null-axis workaround skipped: Create version not affected");
            return Decision.SKIP;
        }

        if (!hasExpectedCreateSignature(createModFile)) {
            AoaCore.LOGGER.warn("[AoA Core] "
                    + "Create ContinuousOBBCollider null-axis workaround skipped: signature mismatch");
            return Decision.SKIP;
        }

        AoaCore.LOGGER.info("[AoA Core] "
                + "Create ContinuousOBBCollider null-axis workaround applied");
        return Decision.APPLY;
    }

    /**
     * Same gate chain as decideCreate6010Compat, but the version test accepts any 1.22 release and
     * the signature check looks for the two ClientEvents handlers.
     */
    private static Decision decideAlexsMobsPowerDownCompat() {
        LoadingModList modList = LoadingModList.get();
        if (modList == null) {
            AoaCore.LOGGER.info("[AoA Core] "
                    + "AlexsMobs Power Down fog crash fix skipped: AlexsMobs absent");
            return Decision.SKIP;
        }
        ModFileInfo alexsmobsModFile = modList.getModFileById(ALEXSMOBS_MOD_ID);
        if (alexsmobsModFile == null) {
            AoaCore.LOGGER.info("[AoA Core] "
                    + "AlexsMobs Power Down fog crash fix skipped: AlexsMobs absent");
            return Decision.SKIP;
        }

        Optional<IModInfo> alexsmobsInfo = alexsmobsModFile.getMods().stream()
                .filter(modInfo -> ALEXSMOBS_MOD_ID.equals(modInfo.getModId()))
                .findFirst();
        if (alexsmobsInfo.isEmpty() || !isAffectedAlexsMobsVersion(alexsmobsInfo.get().getVersion().toString())) {
            AoaCore.LOGGER.info("[AoA Core] "
                    + "AlexsMobs Power Down fog crash fix skipped: AlexsMobs version not affected");
            return Decision.SKIP;
        }

        if (!hasExpectedAlexsMobsSignature(alexsmobsModFile)) {
            AoaCore.LOGGER.warn("[AoA Core] "
                    + "AlexsMobs Power Down fog crash fix skipped: signature mismatch");
            return Decision.SKIP;
        }

        AoaCore.LOGGER.info("[AoA Core] "
                + "AlexsMobs Power Down fog crash fix applied");
        return Decision.APPLY;
    }

	/**
	 * Shared precondition for both AE2 menu patches: returns the addon's mod file for the caller
	 * to inspect, or null after logging why. The addon is checked before ae2, so when both are
	 * missing the log names the addon. buildUnregistered(ResourceLocation) must exist because
	 * postApply redirects calls to it.
	 */
	private static ModFileInfo ae2MenuPatchTarget(String label, String modId) {
		LoadingModList modList = LoadingModList.get();
		if (modList == null) {
			AoaCore.LOGGER.info("[AoA Core] {} AE2 menu double-registration patch skipped: mod list unavailable",
					label);
			return null;
		}
		ModFileInfo addonModFile = modList.getModFileById(modId);
		if (addonModFile == null) {
			AoaCore.LOGGER.info("[AoA Core] {} AE2 menu double-registration patch skipped: {} absent",
					label, modId);
			return null;
		}
		ModFileInfo ae2ModFile = modList.getModFileById(AE2_MOD_ID);
		if (ae2ModFile == null) {
			AoaCore.LOGGER.info("[AoA Core] {} AE2 menu double-registration patch skipped: AE2 absent",
					label);
			return null;
		}
		if (!hasAe2BuildUnregistered(ae2ModFile)) {
			AoaCore.LOGGER.warn("[AoA Core] {} AE2 menu double-registration patch skipped: AE2 MenuTypeBuilder.buildUnregistered(ResourceLocation) not found",
					label);
			return null;
		}
		return addonModFile;
	}

	/**
	 * Reads APMenus with method bodies and counts both build forms. Example: 4
	 * build(ResourceLocation) and 1 build(String) give APPLY; 3 and 1 give a warned SKIP; 0 of the
	 * first kind gives an info SKIP whatever the second count is.
	 */
	private static Decision decideAppliedPneumaticsMenusCompat() {
		ModFileInfo modFile = ae2MenuPatchTarget("Applied Pneumatics", APPLIEDPNEUMATICS_MOD_ID);
		if (modFile == null) {
			return Decision.SKIP;
		}
		ClassNode menus = readModClassWithCode(modFile, APPLIEDPNEUMATICS_MENUS_CLASS);
		if (menus == null) {
			AoaCore.LOGGER.warn("[AoA Core] Applied Pneumatics AE2 menu double-registration patch skipped: APMenus not readable");
			return Decision.SKIP;
		}
		int broken = Ae2MenuBuildRedirector.countBuildCalls(
				menus, Ae2MenuBuildRedirector.BUILD_RESOURCE_LOCATION_DESC);
		int queued = Ae2MenuBuildRedirector.countBuildCalls(
				menus, Ae2MenuBuildRedirector.BUILD_STRING_DESC);
		// Zero is tested before the exact pair, so a class with no build(ResourceLocation) calls
		// is reported as no longer needing the patch rather than as a mismatch.
		if (broken == 0) {
			AoaCore.LOGGER.info("[AoA Core] Applied Pneumatics AE2 menu double-registration patch skipped: upstream no longer registers these menus through AE2's queue");
			return Decision.SKIP;
		}
		if (broken != APPLIEDPNEUMATICS_EXPECTED_BROKEN_BUILDS
				|| queued != APPLIEDPNEUMATICS_EXPECTED_QUEUED_BUILDS) {
			AoaCore.LOGGER.warn("[AoA Core] Applied Pneumatics AE2 menu double-registration patch skipped: signature mismatch (found {} build(ResourceLocation) and {} build(String), expected {} and {})",
					broken, queued, APPLIEDPNEUMATICS_EXPECTED_BROKEN_BUILDS,
					APPLIEDPNEUMATICS_EXPECTED_QUEUED_BUILDS);
			return Decision.SKIP;
		}
		AoaCore.LOGGER.info("[AoA Core] Applied Pneumatics AE2 menu double-registration patch armed: {} menu(s) to redirect",
				broken);
		return Decision.APPLY;
	}

	/**
	 * Same shape as decideAppliedPneumaticsMenusCompat, but only build(String) calls are counted,
	 * since those are the calls redirectStringBuilds rewrites in postApply for this addon.
	 */
	private static Decision decideMineColoniesCompatMenusCompat() {
		ModFileInfo modFile = ae2MenuPatchTarget("MineColonies Compatibility",
				MINECOLONIES_COMPAT_MOD_ID);
		if (modFile == null) {
			return Decision.SKIP;
		}
		ClassNode menuTypes = readModClassWithCode(modFile, MINECOLONIES_COMPAT_MENU_TYPES_CLASS);
		if (menuTypes == null) {
			AoaCore.LOGGER.warn("[AoA Core] MineColonies Compatibility AE2 menu double-registration patch skipped: ModuleMenuTypes not readable");
			return Decision.SKIP;
		}
		int broken = Ae2MenuBuildRedirector.countBuildCalls(
				menuTypes, Ae2MenuBuildRedirector.BUILD_STRING_DESC);
		if (broken == 0) {
			AoaCore.LOGGER.info("[AoA Core] MineColonies Compatibility AE2 menu double-registration patch skipped: upstream no longer registers this menu through AE2's queue");
			return Decision.SKIP;
		}
		if (broken != MINECOLONIES_COMPAT_EXPECTED_BROKEN_BUILDS) {
			AoaCore.LOGGER.warn("[AoA Core] MineColonies Compatibility AE2 menu double-registration patch skipped: signature mismatch (found {} build(String), expected {})",
					broken, MINECOLONIES_COMPAT_EXPECTED_BROKEN_BUILDS);
			return Decision.SKIP;
		}
		AoaCore.LOGGER.info("[AoA Core] MineColonies Compatibility AE2 menu double-registration patch armed: {} menu(s) to redirect",
				broken);
		return Decision.APPLY;
	}

	/**
	 * Gates in order: mod list, tfmg mod file, the SPOOL_AMOUNT field in TFMGDataComponents, which
	 * is read without method bodies, then the block entity, which is read with code so its reads
	 * can be counted. Only after the counts pass is SpoolItem consulted for the amount to
	 * substitute.
	 */
	private static Decision decideTfmgWindingMachineSpoolAmountCompat() {
		LoadingModList modList = LoadingModList.get();
		if (modList == null) {
			AoaCore.LOGGER.info("[AoA Core] TFMG Winding Machine spool guard skipped: mod list unavailable");
			return Decision.SKIP;
		}
		ModFileInfo tfmgModFile = modList.getModFileById(TFMG_MOD_ID);
		if (tfmgModFile == null) {
			AoaCore.LOGGER.info("[AoA Core] TFMG Winding Machine spool guard skipped: TFMG absent");
			return Decision.SKIP;
		}
		if (!hasTfmgSpoolAmountComponent(tfmgModFile)) {
			AoaCore.LOGGER.warn("[AoA Core] TFMG Winding Machine spool guard skipped: TFMGDataComponents.SPOOL_AMOUNT not found");
			return Decision.SKIP;
		}
		ClassNode blockEntity = readModClassWithCode(tfmgModFile, TFMG_WINDING_MACHINE_BLOCK_ENTITY_CLASS);
		if (blockEntity == null) {
			AoaCore.LOGGER.warn("[AoA Core] TFMG Winding Machine spool guard skipped: WindingMachineBlockEntity not readable");
			return Decision.SKIP;
		}
		int unguarded = WindingMachineSpoolAmount.countUnguardedSpoolAmountReads(blockEntity);
		int componentReads = WindingMachineSpoolAmount.countComponentReads(blockEntity);
		// Zero is tested first, so a performRecipe with no unguarded reads is skipped at info
		// level before the exact counts are compared.
		if (unguarded == 0) {
			AoaCore.LOGGER.info("[AoA Core] TFMG Winding Machine spool guard skipped: performRecipe no longer unboxes a bare spool_amount read");
			return Decision.SKIP;
		}
		// Both counts must equal the constant. Example: 2 unguarded reads and 2 component reads
		// continue; 2 and 3, or 1 and 1, skip with the warning.
		if (unguarded != TFMG_EXPECTED_UNGUARDED_SPOOL_READS
				|| componentReads != unguarded) {
			AoaCore.LOGGER.warn("[AoA Core] TFMG Winding Machine spool guard skipped: signature mismatch (found {} unguarded spool_amount read(s) and {} ItemStack.get(DataComponentType) call(s) in performRecipe, expected {} and {})",
					unguarded, componentReads, TFMG_EXPECTED_UNGUARDED_SPOOL_READS,
					TFMG_EXPECTED_UNGUARDED_SPOOL_READS);
			return Decision.SKIP;
		}
		// SpoolItem is not a gate: when its class is missing or unreadable, the extraction is
		// empty, adoptFreshAmount still runs and the decision is still APPLY.
		ClassNode spoolItem = readModClassWithCode(tfmgModFile, TFMG_SPOOL_ITEM_CLASS);
		OptionalInt extracted = spoolItem == null
				? OptionalInt.empty()
				: WindingMachineSpoolAmount.extractFreshAmount(spoolItem);
		// adoptFreshAmount runs before isFreshAmountExtracted is queried in the log below, and its
		// return value is the amount the log reports as substituted.
		int freshAmount = WindingMachineSpoolAmount.adoptFreshAmount(extracted);
		AoaCore.LOGGER.info("[AoA Core] TFMG Winding Machine spool guard armed: {} unguarded spool_amount read(s) in performRecipe, substituting {} ({})",
				unguarded, freshAmount, WindingMachineSpoolAmount.isFreshAmountExtracted()
						? "read from SpoolItem.onCraftedBy"
						: "fallback constant; SpoolItem.onCraftedBy did not yield a usable value");
		return Decision.APPLY;
	}

    /**
     * Parameterised so both steel tank mixins share one chain: tfmg present, owner class readable
     * with code, the named method still declared with this exact descriptor, then controller
     * lookups counted inside that method. declaresMethod is checked before counting, so a removed
     * method and a method with no lookups log different reasons. A count of 0 skips at info level,
     * a count equal to expectedLookups applies, and any other count skips with a warning.
     */
    private static Decision decideTfmgSteelTankGuard(String label, String[] ownerClassPath,
            String ownerSimpleName, String methodName, String methodDesc, int expectedLookups) {
        LoadingModList modList = LoadingModList.get();
        if (modList == null) {
            AoaCore.LOGGER.info("[AoA Core] TFMG steel tank {} skipped: mod list unavailable", label);
            return Decision.SKIP;
        }
        ModFileInfo tfmgModFile = modList.getModFileById(TFMG_MOD_ID);
        if (tfmgModFile == null) {
            AoaCore.LOGGER.info("[AoA Core] TFMG steel tank {} skipped: TFMG absent", label);
            return Decision.SKIP;
        }
        ClassNode owner = readModClassWithCode(tfmgModFile, ownerClassPath);
        if (owner == null) {
            AoaCore.LOGGER.warn("[AoA Core] TFMG steel tank {} skipped: {} not readable",
                    label, ownerSimpleName);
            return Decision.SKIP;
        }
        if (!SteelTankControllerFallback.declaresMethod(owner, methodName, methodDesc)) {
            AoaCore.LOGGER.warn("[AoA Core] TFMG steel tank {} skipped: {}.{}{} no longer declared",
                    label, ownerSimpleName, methodName, methodDesc);
            return Decision.SKIP;
        }
        int lookups = SteelTankControllerFallback.countControllerLookups(owner, methodName, methodDesc);
        if (lookups == 0) {
            AoaCore.LOGGER.info("[AoA Core] TFMG steel tank {} skipped: {}.{} no longer looks up a controller block entity",
                    label, ownerSimpleName, methodName);
            return Decision.SKIP;
        }
        if (lookups != expectedLookups) {
            AoaCore.LOGGER.warn("[AoA Core] TFMG steel tank {} skipped: signature mismatch (found {} getControllerBE() call site(s) in {}.{}, expected {})",
                    label, lookups, ownerSimpleName, methodName, expectedLookups);
            return Decision.SKIP;
        }
        AoaCore.LOGGER.info("[AoA Core] TFMG steel tank {} armed: {} getControllerBE() call site(s) in {}.{} fall back to the tank itself",
                label, lookups, ownerSimpleName, methodName);
        return Decision.APPLY;
    }

    /**
     * Gates in order: mod list, Spectrum mod file, Spectrum's EntityTypeMixin class, the
     * alwaysUpdateVelocity method, then the bytecode counts; only a wrong nonzero deref count logs
     * at warn, every other skip logs at info.
     */
    private static Decision decideSpectrumTrackDeltasGuard() {
        LoadingModList modList = LoadingModList.get();
        if (modList == null) {
            AoaCore.LOGGER.info("[AoA Core] Spectrum trackDeltas guard skipped: mod list unavailable");
            return Decision.SKIP;
        }
        ModFileInfo spectrumModFile = modList.getModFileById(SpectrumTrackDeltasGuard.SPECTRUM_MOD_ID);
        if (spectrumModFile == null) {
            AoaCore.LOGGER.info("[AoA Core] Spectrum trackDeltas guard skipped: Spectrum absent");
            return Decision.SKIP;
        }
        ClassNode spectrumMixin = readModClassWithCode(spectrumModFile,
                SpectrumTrackDeltasGuard.SPECTRUM_ENTITY_TYPE_MIXIN_CLASS);
        if (spectrumMixin == null) {
            AoaCore.LOGGER.info("[AoA Core] Spectrum trackDeltas guard skipped: EntityTypeMixin not present in this Spectrum build (pre-1.11.9 shape or removed)");
            return Decision.SKIP;
        }
        if (!SpectrumTrackDeltasGuard.declaresAlwaysUpdateVelocity(spectrumMixin)) {
            AoaCore.LOGGER.info("[AoA Core] Spectrum trackDeltas guard skipped: EntityTypeMixin no longer declares alwaysUpdateVelocity (renamed or reshaped upstream)");
            return Decision.SKIP;
        }
        // Both counts are taken before either is tested. Example: 0 derefs skips with the no-deref
        // line even if bound checks exist; derefs with any bound check skip; derefs with no bound
        // checks must then equal EXPECTED_UNGUARDED_HOLDER_DEREFS exactly.
        int derefs = SpectrumTrackDeltasGuard.countUnguardedHolderDerefs(spectrumMixin);
        int boundChecks = SpectrumTrackDeltasGuard.countBoundChecks(spectrumMixin);
        if (derefs == 0) {
            AoaCore.LOGGER.info("[AoA Core] Spectrum trackDeltas guard skipped: no holder deref in alwaysUpdateVelocity (1.11.8 shape or upstream rewrite)");
            return Decision.SKIP;
        }
        if (boundChecks > 0) {
            AoaCore.LOGGER.info("[AoA Core] Spectrum trackDeltas guard skipped: upstream added isBound() checks");
            return Decision.SKIP;
        }
        if (derefs != SpectrumTrackDeltasGuard.EXPECTED_UNGUARDED_HOLDER_DEREFS) {
            AoaCore.LOGGER.warn("[AoA Core] Spectrum trackDeltas guard skipped: signature mismatch (found {} unguarded holder deref(s) in alwaysUpdateVelocity, expected {})",
                    derefs, SpectrumTrackDeltasGuard.EXPECTED_UNGUARDED_HOLDER_DEREFS);
            return Decision.SKIP;
        }
        AoaCore.LOGGER.info("[AoA Core] Spectrum trackDeltas guard armed: {} unguarded holder deref(s) in EntityTypeMixin.alwaysUpdateVelocity",
                derefs);
        return Decision.APPLY;
    }

    /**
     * Applies only to one exact Overgeared version string, and only when its classes keep the
     * declarations OvergearedTransferNbtContract checks and craftItem in the anvil class has one
     * getResultItem call and no assemble or merge calls.
     */
    private static Decision decideOvergearedTransferNbtBridge() {
        LoadingModList modList = LoadingModList.get();
        if (modList == null) {
            AoaCore.LOGGER.info("[AoA Core] Overgeared transfer_nbt bridge skipped: mod list unavailable");
            return Decision.SKIP;
        }

        ModFileInfo overgearedModFile = modList.getModFileById(OVERGEARED_MOD_ID);
        if (overgearedModFile == null) {
            AoaCore.LOGGER.info("[AoA Core] Overgeared transfer_nbt bridge skipped: Overgeared absent");
            return Decision.SKIP;
        }

        Optional<IModInfo> overgearedInfo = overgearedModFile.getMods().stream()
                .filter(modInfo -> OVERGEARED_MOD_ID.equals(modInfo.getModId()))
                .findFirst();
        if (overgearedInfo.isEmpty()
                || !OVERGEARED_SUPPORTED_VERSION.equals(overgearedInfo.get().getVersion().toString())) {
            AoaCore.LOGGER.info("[AoA Core] Overgeared transfer_nbt bridge skipped: version is not exact supported build {}",
                    OVERGEARED_SUPPORTED_VERSION);
            return Decision.SKIP;
        }

        // All three classes are read before the null test, so one warning covers any of them being
        // missing or unparsable.
        ClassNode anvil = readModClassWithCode(overgearedModFile, OVERGEARED_ANVIL_CLASS);
        ClassNode recipe = readModClassWithCode(overgearedModFile, OVERGEARED_RECIPE_CLASS);
        ClassNode ingredient = readModClassWithCode(overgearedModFile, OVERGEARED_INGREDIENT_CLASS);
        if (anvil == null || recipe == null || ingredient == null) {
            AoaCore.LOGGER.warn("[AoA Core] Overgeared transfer_nbt bridge skipped: required class bytecode not readable");
            return Decision.SKIP;
        }

        // A missing base anvil class fails the declaration check below.
        ClassNode baseAnvil = readModClassWithCode(overgearedModFile, OVERGEARED_BASE_ANVIL_CLASS);
        if (!OvergearedTransferNbtContract.hasRequiredDeclarations(anvil, recipe, ingredient, baseAnvil)) {
            AoaCore.LOGGER.warn("[AoA Core] Overgeared transfer_nbt bridge skipped: required field or method descriptor changed");
            return Decision.SKIP;
        }

        // All three counts come from the anvil class. Assemble and merge calls are tested before
        // the result lookup count, so a class that already has its own transfer path is skipped at
        // info level even if its getResultItem count also differs.
        int resultLookups = OvergearedTransferNbtContract.countGetResultItemCalls(anvil);
        int assembleCalls = OvergearedTransferNbtContract.countAssembleCalls(anvil);
        int mergeCalls = OvergearedTransferNbtContract.countMergeComponentsCalls(anvil);
        if (assembleCalls != 0 || mergeCalls != 0) {
            AoaCore.LOGGER.info("[AoA Core] Overgeared transfer_nbt bridge skipped: craftItem already contains an upstream transfer path (assemble calls {}, merge calls {})",
                    assembleCalls, mergeCalls);
            return Decision.SKIP;
        }
        // Exactly one call is accepted; zero or two both skip with the warning that reports the
        // count found.
        if (resultLookups != 1) {
            AoaCore.LOGGER.warn("[AoA Core] Overgeared transfer_nbt bridge skipped: craftItem has {} getResultItem call(s), expected exactly 1",
                    resultLookups);
            return Decision.SKIP;
        }

        AoaCore.LOGGER.info("[AoA Core] Overgeared transfer_nbt bridge armed: one getResultItem call, no upstream assemble/merge path");
        return Decision.APPLY;
    }

	/**
	 * Reads TFMGDataComponents without method bodies and looks for the SPOOL_AMOUNT field with the
	 * DataComponentType descriptor; a missing entry, a directory, an I/O failure or bytes ASM
	 * cannot parse all give false, which the caller reports as the field not being found.
	 */
	private static boolean hasTfmgSpoolAmountComponent(ModFileInfo tfmgModFile) {
		Path classPath = tfmgModFile.getFile().findResource(TFMG_DATA_COMPONENTS_CLASS);
		if (classPath == null || !Files.isRegularFile(classPath)) {
			return false;
		}
		// ClassReader signals malformed or unsupported class bytes with runtime exceptions, which
		// is why RuntimeException is caught alongside IOException.
		try (InputStream input = Files.newInputStream(classPath)) {
			ClassNode classNode = readClassNode(input);
			return hasField(classNode, WindingMachineSpoolAmount.SPOOL_AMOUNT_FIELD, WindingMachineSpoolAmount.DATA_COMPONENT_TYPE_DESC);
		} catch (IOException | RuntimeException exception) {
			return false;
		}
	}

	/**
	 * Same read-and-check pattern as hasTfmgSpoolAmountComponent, but the target is AE2's
	 * MenuTypeBuilder and the member is the buildUnregistered method with the ResourceLocation
	 * descriptor.
	 */
	private static boolean hasAe2BuildUnregistered(ModFileInfo ae2ModFile) {
		Path classPath = ae2ModFile.getFile().findResource(AE2_MENU_TYPE_BUILDER_CLASS);
		if (classPath == null || !Files.isRegularFile(classPath)) {
			return false;
		}
		try (InputStream input = Files.newInputStream(classPath)) {
			ClassNode classNode = readClassNode(input);
			return hasMethod(classNode, Ae2MenuBuildRedirector.BUILD_UNREGISTERED,
					Ae2MenuBuildRedirector.BUILD_RESOURCE_LOCATION_DESC);
		} catch (IOException | RuntimeException exception) {
			return false;
		}
	}

	// Keeps method bodies (unlike readClassNode) so call sites can be counted.
	private static ClassNode readModClassWithCode(ModFileInfo modFile, String[] classPath) {
		// Returns null for a missing entry, a path that is not a regular file, or bytes that
		// cannot be read or parsed, and every caller treats null as a reason to skip. SKIP_DEBUG
		// and SKIP_FRAMES drop line numbers, local variable names and stack map frames but keep
		// every instruction, so call counts are unaffected.
		Path path = modFile.getFile().findResource(classPath);
		if (path == null || !Files.isRegularFile(path)) {
			return null;
		}
		try (InputStream input = Files.newInputStream(path)) {
			ClassReader reader = new ClassReader(input);
			ClassNode classNode = new ClassNode();
			reader.accept(classNode, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
			return classNode;
		} catch (IOException | RuntimeException exception) {
			return null;
		}
	}

    /**
     * Walks every version-shaped match in order; the first one with major 6 and minor 0 decides,
     * and later matches are never looked at. The range is from 6.0.10 up to but excluding 6.0.11,
     * so only patch 10 passes. Example: "1.21.1-6.0.10" first matches 1.21.1, moves on, then
     * matches 6.0.10 and returns true; "6.0.9" returns false.
     */
    private static boolean isAffectedCreateVersion(String version) {
        Matcher matcher = VERSION_PATTERN.matcher(version);
        while (matcher.find()) {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            int patch = Integer.parseInt(matcher.group(3));
            if (major == 6 && minor == 0) {
                return compareVersion(major, minor, patch, 6, 0, 10) >= 0
                        && compareVersion(major, minor, patch, 6, 0, 11) < 0;
            }
        }
        return false;
    }

    /**
     * Only the first match counts, and any patch is accepted when major is 1 and minor is 22.
     * Example: "1.22.9" gives true, while "1.21.1-1.22.9" gives false because its first match is
     * 1.21.1; a string with no match gives false.
     */
    private static boolean isAffectedAlexsMobsVersion(String version) {
        Matcher matcher = VERSION_PATTERN.matcher(version);
        if (!matcher.find()) {
            return false;
        }
        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        return major == 1 && minor == 22;
    }

    /**
     * Compares major, then minor, then patch, returning the sign of the first that differs.
     * Example: 6.0.10 against 6.0.11 has equal majors and minors, so it returns
     * Integer.compare(10, 11), which is negative.
     */
    private static int compareVersion(int major, int minor, int patch, int otherMajor, int otherMinor, int otherPatch) {
        if (major != otherMajor) {
            return Integer.compare(major, otherMajor);
        }
        if (minor != otherMinor) {
            return Integer.compare(minor, otherMinor);
        }
        return Integer.compare(patch, otherPatch);
    }

    /**
     * Reads the nested manifold class without method bodies; both methods and all seven fields
     * must exist with these exact names and descriptors, and any one missing, or any read failure,
     * returns false so the caller skips with a warning.
     */
    private static boolean hasExpectedCreateSignature(ModFileInfo createModFile) {
        Path classPath = createModFile.getFile().findResource(CREATE_MANIFOLD_CLASS);
        if (classPath == null || !Files.isRegularFile(classPath)) {
            return false;
        }
        try (InputStream input = Files.newInputStream(classPath)) {
            ClassReader reader = new ClassReader(input);
            ClassNode classNode = new ClassNode();
            reader.accept(classNode, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return hasMethod(classNode, "separate", "(Lnet/minecraft/world/phys/Vec3;DDDDZ)Z")
                    && hasMethod(classNode, "reset", "()V")
                    && hasField(classNode, "axis", "Lnet/minecraft/world/phys/Vec3;")
                    && hasField(classNode, "normalAxis", "Lnet/minecraft/world/phys/Vec3;")
                    && hasField(classNode, "separation", "D")
                    && hasField(classNode, "normalSeparation", "D")
                    && hasField(classNode, "collisionX", "D")
                    && hasField(classNode, "collisionY", "D")
                    && hasField(classNode, "collisionZ", "D");
        } catch (IOException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Checks declarations only: both the fog handler and the star brightness handler must be
     * declared with their exact event-parameter descriptors.
     */
    private static boolean hasExpectedAlexsMobsSignature(ModFileInfo alexsmobsModFile) {
        Path classPath = alexsmobsModFile.getFile().findResource(ALEXSMOBS_CLIENT_EVENTS_CLASS);
        if (classPath == null || !Files.isRegularFile(classPath)) {
            return false;
        }
        try (InputStream input = Files.newInputStream(classPath)) {
            ClassReader reader = new ClassReader(input);
            ClassNode classNode = new ClassNode();
            reader.accept(classNode, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return hasMethod(classNode, "onFogDensity", ALEXSMOBS_FOG_DESC)
                    && hasMethod(classNode, "onGetStarBrightness", ALEXSMOBS_STAR_DESC);
        } catch (IOException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Reads declarations only, skipping method bodies, for callers that just test for fields or
     * methods; I/O errors propagate to those callers, which catch them.
     */
    private static ClassNode readClassNode(InputStream input) throws IOException {
        ClassReader reader = new ClassReader(input);
        ClassNode classNode = new ClassNode();
        reader.accept(classNode, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return classNode;
    }

    /**
     * Linear scan of declared methods; name and descriptor must both match, so overloads are told
     * apart by descriptor, while access flags and static-ness are not checked.
     */
    private static boolean hasMethod(ClassNode classNode, String name, String descriptor) {
        for (MethodNode method : classNode.methods) {
            if (name.equals(method.name) && descriptor.equals(method.desc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of declared fields; the name and the type descriptor must both match, so a field
     * whose type changed counts as missing.
     */
    private static boolean hasField(ClassNode classNode, String name, String descriptor) {
        for (FieldNode field : classNode.fields) {
            if (name.equals(field.name) && descriptor.equals(field.desc)) {
                return true;
            }
        }
        return false;
    }
}
