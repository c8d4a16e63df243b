/*
 * Checks two mixin plugins that guard AStages code. For each plugin, the gate test builds fake
 * AStages mixin classes with ASM and expects the plugin to arm or skip with a given log text. The
 * patch test builds a merged handler in the target class, runs postApply and inspects the
 * rewritten instructions. The statically imported TestClasses helpers build the nodes and register
 * fake mods, and clear() drops those mods after every test so one test's mods don't reach the
 * next.
 */
package com.obvonia.core.mixin.astages;

import static com.obvonia.core.mixin.TestClasses.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.objectweb.asm.Opcodes.*;

import com.obvonia.core.compat.astages.AStagesSmithingClientFolderGuard;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

class AStagesMixinPluginsTest {
    /**
     * Annotation descriptors use the L...; form and type constants use slash-separated internal
     * names, while the two *_MIXIN constants are dotted because they are passed as the mixin class
     * name to the gates and to postApply.
     */
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String AT = "Lorg/spongepowered/asm/mixin/injection/At;";
    private static final String ENTITY = "net/minecraft/world/entity/Entity";
    private static final String CHUNK_POS = "net/minecraft/world/level/ChunkPos";
    private static final String EVENT = "com/alessandro/astages/api/event/world/EntityChangedChunkEvent";
    private static final String CHUNK_MIXIN = "com.obvonia.core.mixin.astages.AStagesEntityChangedChunkSafetyMixin";
    private static final String SMITHING = "net/minecraft/world/inventory/SmithingMenu";
    private static final String SMITHING_MIXIN = "com.obvonia.core.mixin.astages.AStagesSmithingClientFolderGuardMixin";
    private static final String PLAYER = "Lnet/minecraft/world/entity/player/Player;";

    @AfterEach
    void clear() throws IOException {
        clearMods();
    }

    /** AStages' handler: {@code EVENT_BUS.post(new EntityChangedChunkEvent(this, new ChunkPos(blockPosition())))}. */
    private static MethodNode changedChunkHandler(ClassNode owner, String name) {
        // The instructions follow the expression's evaluation order, with slot 0 as this. The
        // blockPosition() call lands at index 7 (GETSTATIC, NEW, DUP, ALOAD, NEW, DUP, ALOAD, then
        // the call), which is the index the patch test reads back.
        String bus = "com/alessandro/astages/api/ALoader$EventBus";
        return method(owner, name, "(DDDLorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V",
                new FieldInsnNode(GETSTATIC, "com/alessandro/astages/api/ALoader", "EVENT_BUS", "L" + bus + ";"),
                new TypeInsnNode(NEW, EVENT), new InsnNode(DUP), new VarInsnNode(ALOAD, 0),
                new TypeInsnNode(NEW, CHUNK_POS), new InsnNode(DUP), new VarInsnNode(ALOAD, 0),
                call(INVOKEVIRTUAL, owner.name, "blockPosition", "()Lnet/minecraft/core/BlockPos;"),
                call(INVOKESPECIAL, CHUNK_POS, "<init>", "(Lnet/minecraft/core/BlockPos;)V"),
                call(INVOKESPECIAL, EVENT, "<init>", "(L" + ENTITY + ";L" + CHUNK_POS + ";)V"),
                call(INVOKEVIRTUAL, bus, "post", "(Lnet/neoforged/bus/api/Event;)V"),
                new InsnNode(RETURN));
    }

    private static ClassNode aEntity(int priority) {
        ClassNode c = cls("com/alessandro/astages/infrastructure/mixin/structure/AEntity");
        c.invisibleAnnotations = new ArrayList<>(List.of(ann(MIXIN, "value", List.of(Type.getObjectType(ENTITY)), "priority", priority)));
        changedChunkHandler(c, "astages$onPlayerChangedChunk").visibleAnnotations = new ArrayList<>(List.of(ann(INJECT,
                "method", List.of("setPosRaw"),
                "at", List.of(ann(AT, "value", "INVOKE", "target", "L" + CHUNK_POS + ";<init>(Lnet/minecraft/core/BlockPos;)V")))));
        return c;
    }

    @Test
    void changedChunkGateChecksAStagesHandler() {
        // With no astages mod the gate skips. With AEntity at priority 900 it reports a signature
        // mismatch, and only at 1000 does it arm, so the priority is part of what the gate checks.
        gate(new AStagesEntityChangedChunkSafetyMixinPlugin(), CHUNK_MIXIN, false, "safety patch skipped: AStages absent");
        mod("astages", "1.0", aEntity(900));
        gate(new AStagesEntityChangedChunkSafetyMixinPlugin(), CHUNK_MIXIN, false, "safety patch skipped: AStages signature mismatch");
        mod("astages", "1.0", aEntity(1000));
        gate(new AStagesEntityChangedChunkSafetyMixinPlugin(), CHUNK_MIXIN, true, "safety patch armed");
    }

    @Test
    void changedChunkPatchReadsTheFieldOrRefusesAMismatchedHandler() {
        // The target class needs a blockPosition field because the patch swaps the handler's
        // blockPosition() call for a GETFIELD of that field on Entity.
        ClassNode entity = cls(ENTITY);
        field(entity, "blockPosition", "Lnet/minecraft/core/BlockPos;");
        // The name follows the merged-handler form, handler$<id>$ followed by the original method
        // name.
        MethodNode merged = changedChunkHandler(entity, "handler$zza000$astages$onPlayerChangedChunk");
        String log = log(() -> new AStagesEntityChangedChunkSafetyMixinPlugin().postApply(ENTITY, entity, CHUNK_MIXIN, null));
        assertTrue(log.contains("changed-chunk position safety patch applied"), log);
        // Index 7 held INVOKEVIRTUAL blockPosition and must now be GETFIELD Entity.blockPosition.
        // Opcode number, owner and name are joined into one string so a failure shows all three.
        FieldInsnNode read = (FieldInsnNode) merged.instructions.get(7);
        assertEquals(GETFIELD + ENTITY + ".blockPosition", read.getOpcode() + read.owner + "." + read.name);

        // A second merged handler is added after the first was already patched; postApply then
        // throws instead of patching, with the mismatch text at the end of its message.
        changedChunkHandler(entity, "handler$zzb000$astages$onPlayerChangedChunk");
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> new AStagesEntityChangedChunkSafetyMixinPlugin().postApply(ENTITY, entity, CHUNK_MIXIN, null));
        assertTrue(refused.getMessage().endsWith("merged handler signature mismatch"));
    }

    /** astages$createResult making the given number of {@code AHolder.serverAndPlayer(this.player)} lookups. */
    private static MethodNode createResult(ClassNode owner, String name, int lookups) {
        MethodNode m = method(owner, name, AStagesSmithingClientFolderGuard.CREATE_RESULT_DESC);
        for (int i = 0; i < lookups; i++) {
            m.instructions.add(new VarInsnNode(ALOAD, 0));
            m.instructions.add(new FieldInsnNode(GETFIELD, owner.name, "astages$player", PLAYER));
            m.instructions.add(call(INVOKESTATIC, AStagesSmithingClientFolderGuard.AHOLDER, "serverAndPlayer",
                    AStagesSmithingClientFolderGuard.SERVER_AND_PLAYER_DESC));
            m.instructions.add(new InsnNode(POP));
        }
        m.instructions.add(new InsnNode(RETURN));
        return m;
    }

    private static ClassNode aSmithingMenu(boolean playerField, int lookups, boolean cancellable) {
        ClassNode c = cls("com/alessandro/astages/infrastructure/mixin/recipe/minecraft/ASmithingMenu");
        c.invisibleAnnotations = new ArrayList<>(List.of(ann(MIXIN, "value", List.of(Type.getObjectType(SMITHING)))));
        if (playerField) {
            field(c, "astages$player", PLAYER);
        }
        createResult(c, "astages$createResult", lookups).visibleAnnotations = new ArrayList<>(List.of(ann(INJECT,
                "method", List.of("createResult"), "cancellable", cancellable,
                "at", List.of(ann(AT, "value", "INVOKE", "target", AStagesSmithingClientFolderGuard.ASSEMBLE_INVOKE_TARGET)))));
        return c;
    }

    @Test
    void smithingGateChecksASmithingMenu() {
        // The cases run from furthest to valid: no mod, a mod without ASmithingMenu, no player
        // field, no lookup, then cancellable=false. The gate reports that last bad case as
        // lookups=1, mixinMetadata=true, injectMetadata=false, and only the fully matching class
        // arms it.
        gate(new AStagesSmithingClientFolderGuardMixinPlugin(), SMITHING_MIXIN, false, "client-folder guard skipped: AStages absent");
        mod("astages", "1.0");
        gate(new AStagesSmithingClientFolderGuardMixinPlugin(), SMITHING_MIXIN, false, "skipped: ASmithingMenu not readable");
        mod("astages", "1.0", aSmithingMenu(false, 1, true));
        gate(new AStagesSmithingClientFolderGuardMixinPlugin(), SMITHING_MIXIN, false, "no longer declares astages$createResult or astages$player");
        mod("astages", "1.0", aSmithingMenu(true, 0, true));
        gate(new AStagesSmithingClientFolderGuardMixinPlugin(), SMITHING_MIXIN, false, "no longer calls AHolder.serverAndPlayer");
        mod("astages", "1.0", aSmithingMenu(true, 1, false));
        gate(new AStagesSmithingClientFolderGuardMixinPlugin(), SMITHING_MIXIN, false,
                "signature mismatch (lookups=1, mixinMetadata=true, injectMetadata=false)");
        mod("astages", "1.0", aSmithingMenu(true, 1, true));
        gate(new AStagesSmithingClientFolderGuardMixinPlugin(), SMITHING_MIXIN, true, "client-folder guard armed");
    }

    @Test
    void smithingPatchPrependsTheClientSkipOnceOrRefusesAMismatchedHandler() {
        ClassNode menu = cls(SMITHING);
        field(menu, "astages$player", PLAYER);
        MethodNode handler = createResult(menu, "handler$zzc000$astages$createResult", 1);
        AStagesSmithingClientFolderGuardMixinPlugin plugin = new AStagesSmithingClientFolderGuardMixinPlugin();
        String log = log(() -> plugin.postApply(SMITHING, menu, SMITHING_MIXIN, null));
        assertTrue(log.contains("smithing client-folder guard applied"), log);
        // A second postApply on the already guarded class must not add another skip block.
        plugin.postApply(SMITHING, menu, SMITHING_MIXIN, null);
        // The prepended block puts shouldSkip at index 2 and onClientSkip at index 7, ahead of the
        // handler's own lookup.
        assertEquals("shouldSkip", ((MethodInsnNode) handler.instructions.get(2)).name);
        assertEquals("onClientSkip", ((MethodInsnNode) handler.instructions.get(7)).name);
        assertEquals(1, count(handler, "shouldSkip"), "prepended once");

        // A target without astages$player is refused with the same mismatch message even though
        // its handler has the expected single lookup.
        ClassNode withoutPlayer = cls(SMITHING);
        createResult(withoutPlayer, "handler$zzc000$astages$createResult", 1);
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> plugin.postApply(SMITHING, withoutPlayer, SMITHING_MIXIN, null));
        assertTrue(refused.getMessage().endsWith("merged handler signature mismatch"));
    }
}
