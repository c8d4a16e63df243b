/*
 * Drives AoaCoreMixinPlugin.shouldApplyMixin through each mixin's skip reasons in turn, using mod
 * files built by TestClasses. Each test re-registers the mod with a version or class shape one
 * step closer to what the gate wants, and asserts both the decision and the logged reason, ending
 * on the armed case. For the AE2 menu mixins, postApply is also run on a built class, and the
 * rewritten instructions and the log are inspected. Mod files added during a test are unregistered
 * and deleted after it.
 */
package com.obvonia.core.mixin;

import static com.obvonia.core.compat.overgeared.OvergearedTransferNbtContract.*;
import static com.obvonia.core.compat.tfmg.WindingMachineSpoolAmount.*;
import static com.obvonia.core.mixin.TestClasses.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.objectweb.asm.Opcodes.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

class AoaCoreMixinPluginTest {
    private static final String VEC3 = "Lnet/minecraft/world/phys/Vec3;";
    private static final String BUILDER = "appeng/menu/implementations/MenuTypeBuilder";
    private static final String MENU = "Lnet/minecraft/world/inventory/MenuType;";
    private static final String BY_LOCATION = "(Lnet/minecraft/resources/ResourceLocation;)" + MENU;
    private static final String BY_NAME = "(Ljava/lang/String;)" + MENU;
    private static final String TANKS = "com/drmangotea/tfmg/content/decoration/tanks/steel/";

    /**
     * Unregisters and deletes every mod file registered through TestClasses.mod, so the next test
     * starts with none of these mods present.
     */
    @AfterEach
    void clear() throws IOException {
        clearMods();
    }

    /** A new plugin each time, since decisions are cached per instance. */
    private static void gate(String mixin, boolean apply, String reason) {
        // Mixin names are given relative to the com.obvonia.core.mixin package.
        TestClasses.gate(new AoaCoreMixinPlugin(), "com.obvonia.core.mixin." + mixin, apply, reason);
    }

    /**
     * The ContinuousSeparationManifold shape: separate and reset methods, the axis field and five
     * double fields, and normalAxis only when complete; leaving it out drives the
     * signature-mismatch case.
     */
    private static ClassNode manifold(boolean complete) {
        ClassNode c = cls("com/simibubi/create/foundation/collision/ContinuousOBBCollider$ContinuousSeparationManifold");
        method(c, "separate", "(" + VEC3 + "DDDDZ)Z");
        method(c, "reset", "()V");
        field(c, "axis", VEC3);
        if (complete) {
            field(c, "normalAxis", VEC3);
        }
        for (String name : List.of("separation", "normalSeparation", "collisionX", "collisionY", "collisionZ")) {
            field(c, name, "D");
        }
        return c;
    }

    @Test
    void createGateWantsVersion6010AndTheManifoldShape() {
        String m = "create.Create6010ContinuousSeparationManifoldMixin";
        gate(m, false, "null-axis workaround skipped: Create absent");
        // 6.0.11 with the full shape is refused on version. Both the bare 6.0.10 and 1.21.1-6.0.10
        // pass the version check, and the first then fails only because normalAxis is missing.
        mod("create", "1.21.1-6.0.11", manifold(true));
        gate(m, false, "skipped: Create version not affected");
        mod("create", "6.0.10", manifold(false));
        gate(m, false, "skipped: signature mismatch");
        mod("create", "1.21.1-6.0.10", manifold(true));
        gate(m, true, "null-axis workaround applied");
    }

    @Test
    void alexsMobsGateReadsTheFirstVersionAndBothHandlers() {
        String m = "alexsmobs.AlexsMobsPowerDownClientEventsMixin";
        ClassNode events = cls("com/github/alexthe666/alexsmobs/client/event/ClientEvents");
        method(events, "onFogDensity", "(Lnet/neoforged/neoforge/client/event/ViewportEvent$RenderFog;)V");
        // '1.21.1-1.22.9' is refused as unaffected, while bare '1.22.9' passes on to the shape
        // check, which still lacks the star-brightness handler.
        mod("alexsmobs", "1.21.1-1.22.9", events);
        gate(m, false, "skipped: AlexsMobs version not affected");
        mod("alexsmobs", "1.22.9", events);
        gate(m, false, "skipped: signature mismatch");
        // Adding onGetStarBrightness gives the class both handlers, after which the gate applies
        // the mixin.
        method(events, "onGetStarBrightness", "(Lcom/github/alexthe666/citadel/client/event/EventGetStarBrightness;)V");
        // The mod is registered again because mod writes the node's bytes when called, so the
        // method added to events is only seen after this.
        mod("alexsmobs", "1.22.9", events);
        gate(m, true, "fog crash fix applied");
    }

    @Test
    void offlineStageCacheFollowsAStagesAndUnlistedMixinsAreSkipped() {
        AoaCoreMixinPlugin plugin = new AoaCoreMixinPlugin();
        String cache = "com.obvonia.core.mixin.astages.AStagesOfflinePlayerStageCacheWarmMixin";
        // The same plugin instance refuses the cache mixin without astages and accepts it once
        // astages 1.0 is registered. A mixin name the plugin does not list is refused.
        assertFalse(plugin.shouldApplyMixin("target", cache));
        mod("astages", "1.0");
        assertTrue(plugin.shouldApplyMixin("target", cache));
        assertFalse(plugin.shouldApplyMixin("target", "com.obvonia.core.mixin.UnlistedMixin"));
    }

    /**
     * AE2's MenuTypeBuilder, declaring buildUnregistered(ResourceLocation) only when asked; both
     * menu gates look that method up.
     */
    private static ClassNode menuTypeBuilder(boolean unregistered) {
        ClassNode c = cls(BUILDER);
        if (unregistered) {
            method(c, "buildUnregistered", BY_LOCATION);
        }
        return c;
    }

    /** Menu registrations: {@code builder.build(id)} by ResourceLocation, then by String. */
    private static ClassNode menus(String name, int byLocation, int byName) {
        ClassNode c = cls(name);
        MethodNode init = method(c, "<clinit>", "()V");
        // Each registration is ALOAD 0, an LDC name and a build call; the first byLocation calls
        // use the ResourceLocation overload and the rest use the String overload.
        for (int i = 0; i < byLocation + byName; i++) {
            init.instructions.add(new VarInsnNode(ALOAD, 0));
            init.instructions.add(new LdcInsnNode("menu" + i));
            init.instructions.add(call(INVOKEVIRTUAL, BUILDER, "build", i < byLocation ? BY_LOCATION : BY_NAME));
        }
        return c;
    }

    @Test
    void appliedPneumaticsGateAndItsRedirects() {
        String m = "ae2menus.AppliedPneumaticsMenusMixin";
        String ap = "com/wintercogs/appliedpneumatics/common/init/APMenus";
        // Each step removes the previous skip reason in turn: appliedpneumatics present, AE2
        // present, buildUnregistered declared, APMenus readable, then registrations present.
        gate(m, false, "patch skipped: appliedpneumatics absent");
        mod("appliedpneumatics", "1.0");
        gate(m, false, "patch skipped: AE2 absent");
        mod("ae2", "19.0", menuTypeBuilder(false));
        gate(m, false, "MenuTypeBuilder.buildUnregistered(ResourceLocation) not found");
        mod("ae2", "19.0", menuTypeBuilder(true));
        gate(m, false, "patch skipped: APMenus not readable");
        mod("appliedpneumatics", "1.0", menus(ap, 0, 1));
        // With no ResourceLocation builds there is nothing to redirect; 3 and 1 is reported
        // against the expected 4 and 1, and only 4 and 1 arms.
        gate(m, false, "upstream no longer registers these menus");
        mod("appliedpneumatics", "1.0", menus(ap, 3, 1));
        gate(m, false, "signature mismatch (found 3 build(ResourceLocation) and 1 build(String), expected 4 and 1)");
        mod("appliedpneumatics", "1.0", menus(ap, 4, 1));
        gate(m, true, "patch armed: 4 menu(s) to redirect");

        // A fresh copy of the armed shape, which postApply rewrites in place.
        ClassNode target = menus(ap, 4, 1);
        String mixin = "com.obvonia.core.mixin." + m;
        String log = log(() -> new AoaCoreMixinPlugin().postApply(ap, target, mixin, null));
        // The 4 ResourceLocation builds become buildUnregistered calls, and the String build stays
        // on AE2's queue.
        assertTrue(log.contains("4 menu(s) redirected to buildUnregistered, 1 left on AE2's queue"), log);
        assertEquals(4, count(target.methods.get(0), "buildUnregistered"));
        // Running postApply again on the already rewritten node finds 0 builds to redirect and
        // logs the count mismatch, so the counts come from the instructions as they are at that
        // moment.
        log = log(() -> new AoaCoreMixinPlugin().postApply(ap, target, mixin, null));
        assertTrue(log.contains("patch count mismatch: redirected 0 (expected 4), queued 1 (expected 1)"), log);
    }

    @Test
    void mineColoniesGateAndItsNamespacedRedirect() {
        String m = "ae2menus.MineColoniesCompatibilityMenuTypesMixin";
        String types = "steve_gall/minecolonies_compatibility/module/common/ae2/init/ModuleMenuTypes";
        mod("ae2", "19.0", menuTypeBuilder(true));
        mod("minecolonies_compatibility", "1.0", menus(types, 0, 2));
        // Two String builds are refused; this mixin expects exactly one String build and no
        // ResourceLocation builds.
        gate(m, false, "signature mismatch (found 2 build(String), expected 1)");
        mod("minecolonies_compatibility", "1.0", menus(types, 0, 1));
        gate(m, true, "patch armed: 1 menu(s) to redirect");

        ClassNode target = menus(types, 0, 1);
        String log = log(() -> new AoaCoreMixinPlugin().postApply(types, target, "com.obvonia.core.mixin." + m, null));
        assertTrue(log.contains("1 menu(s) redirected to buildUnregistered under minecolonies_compatibility:"), log);
        // After the rewrite the order is ALOAD 0, LDC name, LDC mod id, SWAP,
        // fromNamespaceAndPath, buildUnregistered. The stack goes builder, name, namespace, then
        // after SWAP builder, namespace, name, so the String path becomes a namespaced
        // ResourceLocation before the call.
        AbstractInsnNode[] code = target.methods.get(0).instructions.toArray();
        assertEquals("minecolonies_compatibility", ((LdcInsnNode) code[2]).cst);
        assertEquals(SWAP, code[3].getOpcode());
        assertEquals("fromNamespaceAndPath", ((MethodInsnNode) code[4]).name);
        assertEquals("buildUnregistered" + BY_LOCATION, ((MethodInsnNode) code[5]).name + ((MethodInsnNode) code[5]).desc);
        // The node starts with maxStack 0, so an expected 1 shows one slot was added for the extra
        // namespace constant.
        assertEquals(1, target.methods.get(0).maxStack);
    }

    /** performRecipe with bare {@code ((Integer) stack.get(SPOOL_AMOUNT)).intValue()} reads and other component reads. */
    private static ClassNode windingMachine(int bareReads, int otherReads) {
        ClassNode c = cls("com/drmangotea/tfmg/content/machinery/misc/winding_machine/WindingMachineBlockEntity");
        MethodNode perform = method(c, PERFORM_RECIPE, PERFORM_RECIPE_DESC);
        // Bare reads take SPOOL_AMOUNT from TFMG_DATA_COMPONENTS. The others read a same-named
        // field of another owner, so they count as ItemStack.get calls but not as spool_amount
        // reads.
        for (int i = 0; i < bareReads + otherReads; i++) {
            perform.instructions.add(new VarInsnNode(ALOAD, 1));
            String owner = i < bareReads ? TFMG_DATA_COMPONENTS : "a/Other";
            perform.instructions.add(new FieldInsnNode(GETSTATIC, owner, SPOOL_AMOUNT_FIELD, DATA_COMPONENT_TYPE_DESC));
            perform.instructions.add(call(INVOKEVIRTUAL, ITEM_STACK, GET, GET_DESC));
            perform.instructions.add(new TypeInsnNode(CHECKCAST, "java/lang/Integer"));
            perform.instructions.add(call(INVOKEVIRTUAL, "java/lang/Integer", "intValue", "()I"));
        }
        return c;
    }

    @Test
    void tfmgWindingGateCountsBareSpoolAmountReads() {
        String m = "tfmg.WindingMachineSpoolAmountMixin";
        ClassNode components = cls(TFMG_DATA_COMPONENTS);
        field(components, SPOOL_AMOUNT_FIELD, DATA_COMPONENT_TYPE_DESC);
        ClassNode spoolItem = cls("com/drmangotea/tfmg/content/machinery/misc/winding_machine/SpoolItem");
        // SpoolItem stores 500 with SIPUSH, so the last step can tell an amount read from bytecode
        // apart from the 1000 fallback.
        setSpoolAmount(method(spoolItem, ON_CRAFTED_BY, ON_CRAFTED_BY_DESC), new IntInsnNode(SIPUSH, 500), false);
        // A TFMG_DATA_COMPONENTS class without the SPOOL_AMOUNT field comes first, so the field
        // lookup is the first check to fail.
        mod("tfmg", "1.0", cls(TFMG_DATA_COMPONENTS));
        gate(m, false, "skipped: TFMGDataComponents.SPOOL_AMOUNT not found");
        mod("tfmg", "1.0", components);
        gate(m, false, "skipped: WindingMachineBlockEntity not readable");
        mod("tfmg", "1.0", components, windingMachine(0, 1));
        gate(m, false, "performRecipe no longer unboxes a bare spool_amount read");
        // Two bare reads plus one other get are found as 2 spool reads against 3 gets, which is a
        // mismatch; two bare reads alone arm with the fallback, since no SpoolItem class is
        // present.
        mod("tfmg", "1.0", components, windingMachine(2, 1));
        gate(m, false, "signature mismatch (found 2 unguarded spool_amount read(s) and 3 ItemStack.get");
        mod("tfmg", "1.0", components, windingMachine(2, 0));
        gate(m, true, "substituting 1000 (fallback constant;");
        mod("tfmg", "1.0", components, windingMachine(2, 0), spoolItem);
        gate(m, true, "substituting 500 (read from SpoolItem.onCraftedBy)");
        // freshAmount reports the amount the gate adopted, 500 read from SpoolItem.
        assertEquals(500, freshAmount());
    }

    /** A steel tank class whose method makes the given number of getControllerBE() calls; none declared below 0. */
    private static ClassNode tank(String name, String method, String desc, int lookups) {
        ClassNode c = cls(TANKS + name);
        if (lookups >= 0) {
            MethodNode m = method(c, method, desc);
            for (int i = 0; i < lookups; i++) {
                m.instructions.add(call(INVOKEVIRTUAL, TANKS + "SteelTankBlockEntity", "getControllerBE", "()L" + TANKS + "SteelTankBlockEntity;"));
            }
        }
        return c;
    }

    @Test
    void tfmgSteelTankGatesCountControllerLookups() {
        String m = "tfmg.SteelTankGoggleTooltipControllerMixin";
        String desc = "(Ljava/util/List;Z)Z";
        // The goggle gate is walked through TFMG absent, the class missing, the method missing,
        // and then 0, 3 and 4 getControllerBE() calls; only 4 arms.
        gate(m, false, "goggle tooltip guard skipped: TFMG absent");
        mod("tfmg", "1.0");
        gate(m, false, "skipped: SteelTankBlockEntity not readable");
        mod("tfmg", "1.0", tank("SteelTankBlockEntity", "addToGoggleTooltip", desc, -1));
        gate(m, false, "SteelTankBlockEntity.addToGoggleTooltip(Ljava/util/List;Z)Z no longer declared");
        mod("tfmg", "1.0", tank("SteelTankBlockEntity", "addToGoggleTooltip", desc, 0));
        gate(m, false, "no longer looks up a controller block entity");
        mod("tfmg", "1.0", tank("SteelTankBlockEntity", "addToGoggleTooltip", desc, 3));
        gate(m, false, "signature mismatch (found 3 getControllerBE() call site(s) in SteelTankBlockEntity.addToGoggleTooltip, expected 4)");
        mod("tfmg", "1.0", tank("SteelTankBlockEntity", "addToGoggleTooltip", desc, 4));
        gate(m, true, "goggle tooltip guard armed: 4 getControllerBE()");
        // Registering tfmg again replaces the previous file, so here only SteelTankBlock is
        // present, and the tower-state mixin arms on 4 call sites in updateTowerState.
        mod("tfmg", "1.0", tank("SteelTankBlock", "updateTowerState", "(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZZ)Z", 4));
        gate("tfmg.SteelTankTowerStateControllerMixin", true, "tower-state guard armed: 4 getControllerBE() call site(s) in SteelTankBlock.updateTowerState");
    }

    /** Spectrum's EntityTypeMixin with DeferredHolder get() and isBound() calls in alwaysUpdateVelocity; none below 0. */
    private static ClassNode spectrumMixin(int gets, int boundChecks) {
        ClassNode c = cls("de/dafuqs/spectrum/mixin/EntityTypeMixin");
        if (gets >= 0) {
            MethodNode m = method(c, "alwaysUpdateVelocity", "(Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable;)V");
            for (int i = 0; i < gets + boundChecks; i++) {
                m.instructions.add(call(INVOKEVIRTUAL, "net/neoforged/neoforge/registries/DeferredHolder",
                        i < gets ? "get" : "isBound", i < gets ? "()Ljava/lang/Object;" : "()Z"));
            }
        }
        return c;
    }

    @Test
    void spectrumGateCountsUnguardedHolderDerefs() {
        String m = "spectrum.EntityTypeTrackDeltasGuardMixin";
        gate(m, false, "trackDeltas guard skipped: Spectrum absent");
        mod("spectrum", "1.11.9");
        gate(m, false, "EntityTypeMixin not present in this Spectrum build");
        mod("spectrum", "1.11.9", spectrumMixin(-1, 0));
        gate(m, false, "EntityTypeMixin no longer declares alwaysUpdateVelocity");
        mod("spectrum", "1.11.9", spectrumMixin(0, 0));
        gate(m, false, "no holder deref in alwaysUpdateVelocity");
        // A single isBound() call alongside 3 gets is refused as upstream having added checks,
        // even though the get count is the one that arms below.
        mod("spectrum", "1.11.9", spectrumMixin(3, 1));
        gate(m, false, "upstream added isBound() checks");
        // 2 unguarded gets are reported as a mismatch, and 3 arm the guard.
        mod("spectrum", "1.11.9", spectrumMixin(2, 0));
        gate(m, false, "signature mismatch (found 2 unguarded holder deref(s)");
        mod("spectrum", "1.11.9", spectrumMixin(3, 0));
        gate(m, true, "trackDeltas guard armed: 3 unguarded holder deref(s)");
    }

    /** Overgeared's anvil, recipe, and (when asked) ingredient and base anvil classes; craftItem's result and merge calls. */
    private static ClassNode[] overgeared(boolean ingredient, boolean base, int resultCalls, boolean merges) {
        ClassNode anvil = cls(ANVIL_OWNER);
        // The anvil extends BASE_ANVIL_OWNER, whose class, with its item-handler field and getter,
        // is written only when base is true.
        anvil.superName = BASE_ANVIL_OWNER;
        MethodNode craft = method(anvil, CRAFT_ITEM, CRAFT_ITEM_DESC);
        for (int i = 0; i < resultCalls; i++) {
            craft.instructions.add(call(INVOKEVIRTUAL, RECIPE_OWNER, GET_RESULT_ITEM, GET_RESULT_ITEM_DESC));
        }
        // A static MERGE_COMPONENTS call in craftItem is what the gate reports as an existing
        // upstream transfer path.
        if (merges) {
            craft.instructions.add(call(INVOKESTATIC, RECIPE_OWNER, MERGE_COMPONENTS, MERGE_COMPONENTS_DESC));
        }
        ClassNode recipe = cls(RECIPE_OWNER);
        method(recipe, GET_RESULT_ITEM, GET_RESULT_ITEM_DESC);
        method(recipe, GET_FORGING_INGREDIENTS, GET_FORGING_INGREDIENTS_DESC);
        method(recipe, MERGE_COMPONENTS, MERGE_COMPONENTS_DESC);
        List<ClassNode> classes = new ArrayList<>(List.of(anvil, recipe));
        if (ingredient) {
            ClassNode c = cls(INGREDIENT_OWNER);
            method(c, TRANSFER_NBT, TRANSFER_NBT_DESC);
            method(c, TEST, TEST_DESC);
            classes.add(c);
        }
        if (base) {
            ClassNode c = cls(BASE_ANVIL_OWNER);
            field(c, ITEM_HANDLER_FIELD, ITEM_HANDLER_DESC);
            method(c, "getItemHandler", "()Lnet/neoforged/neoforge/items/IItemHandlerModifiable;");
            classes.add(c);
        }
        return classes.toArray(ClassNode[]::new);
    }

    @Test
    void overgearedGateWantsTheExactBuildAndOneResultLookup() {
        String m = "overgeared.OvergearedForgingTransferNbtMixin";
        String version = "1.21.1-1.6.16";
        gate(m, false, "transfer_nbt bridge skipped: Overgeared absent");
        // 1.21.1-1.6.17 is not the one accepted build, so even the full shape is refused on
        // version alone.
        mod("overgeared", "1.21.1-1.6.17", overgeared(true, true, 1, false));
        gate(m, false, "version is not exact supported build 1.21.1-1.6.16");
        // Without the ingredient class the gate reports unreadable bytecode. Without the base
        // anvil class it reports a changed field or method descriptor.
        mod("overgeared", version, overgeared(false, true, 1, false));
        gate(m, false, "required class bytecode not readable");
        mod("overgeared", version, overgeared(true, false, 1, false));
        gate(m, false, "required field or method descriptor changed");
        // A merge call is reported as 0 assemble and 1 merge calls and refused. Two getResultItem
        // calls are refused too. The shape with one call and no merge arms.
        mod("overgeared", version, overgeared(true, true, 1, true));
        gate(m, false, "already contains an upstream transfer path (assemble calls 0, merge calls 1)");
        mod("overgeared", version, overgeared(true, true, 2, false));
        gate(m, false, "craftItem has 2 getResultItem call(s), expected exactly 1");
        mod("overgeared", version, overgeared(true, true, 1, false));
        gate(m, true, "transfer_nbt bridge armed");
    }
}
