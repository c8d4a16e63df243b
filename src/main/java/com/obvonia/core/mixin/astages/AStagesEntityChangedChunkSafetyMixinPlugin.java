/*
 * Reads AStages' own mixin class from its jar with ASM, once, to decide whether the marker mixin
 * on Entity may apply, and then rewrites the merged handler in Entity once that mixin is applied.
 * shouldApplyMixin caches the outcome in decision. The jar check passes only when the @Mixin
 * metadata, the @Inject/@At metadata and the handler's bytecode all match one exact shape.
 * postApply runs the same instruction check on the merged copy, swaps its single blockPosition()
 * call for a read of the blockPosition field, and throws if it cannot.
 */
package com.obvonia.core.mixin.astages;

import com.obvonia.core.AoaCore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Skips {@link AStagesEntityChangedChunkSafetyMixin} when the AStages mod jar is
 * absent or its changed-chunk handler does not have the expected shape. Otherwise
 * replaces the merged handler's {@code blockPosition()} call in
 * {@link net.minecraft.world.entity.Entity} with a direct field read.
 */
public final class AStagesEntityChangedChunkSafetyMixinPlugin implements IMixinConfigPlugin {
    private static final String ASTAGES_MOD_ID = "astages";
    private static final String ASTAGES_ENTITY_CHANGED_CHUNK_SAFETY_MIXIN =
            "com.obvonia.core.mixin.astages.AStagesEntityChangedChunkSafetyMixin";
    /**
     * Path segments given to findResource, naming AStages' compiled mixin class inside its jar.
     */
    private static final String[] ASTAGES_ENTITY_MIXIN_CLASS = {
            "com", "alessandro", "astages", "infrastructure", "mixin", "structure", "AEntity.class"
    };

    private static final String MIXIN_ANNOTATION_DESC = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT_ANNOTATION_DESC = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String AT_ANNOTATION_DESC = "Lorg/spongepowered/asm/mixin/injection/At;";
    private static final String AT_SHIFT_DESC = "Lorg/spongepowered/asm/mixin/injection/At$Shift;";
    private static final String CHUNK_POS_CONSTRUCTOR_TARGET =
            "Lnet/minecraft/world/level/ChunkPos;<init>(Lnet/minecraft/core/BlockPos;)V";
    private static final int ASTAGES_DEFAULT_MIXIN_PRIORITY = 1000;
    private static final int SAFETY_MARKER_PRIORITY = 100;
    /**
     * The handler descriptor: three doubles followed by CallbackInfo, returning void.
     */
    private static final String ASTAGES_ENTITY_CHANGED_CHUNK_DESC =
            "(DDDLorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V";
    private static final String BLOCK_POSITION_DESC = "()Lnet/minecraft/core/BlockPos;";
    private static final String BLOCK_POS_DESC = "Lnet/minecraft/core/BlockPos;";
    private static final String ENTITY_CLASS = "net/minecraft/world/entity/Entity";
    private static final String CHUNK_POS_CLASS = "net/minecraft/world/level/ChunkPos";
    private static final String ENTITY_CHANGED_CHUNK_EVENT_CLASS =
            "com/alessandro/astages/api/event/world/EntityChangedChunkEvent";
    private static final String ENTITY_CHANGED_CHUNK_EVENT_DESC =
            "(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/ChunkPos;)V";
    private static final String ASTAGES_EVENT_BUS_CLASS = "com/alessandro/astages/api/ALoader$EventBus";
    private static final String ASTAGES_EVENT_POST_DESC = "(Lnet/neoforged/bus/api/Event;)V";

    /**
     * Stays UNKNOWN until the first shouldApplyMixin call for the marker, then holds APPLY or
     * SKIP, so the jar is read at most once per plugin instance.
     */
    private Decision decision = Decision.UNKNOWN;

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // This plugin governs only the marker, and any other mixin name is refused.
        if (!ASTAGES_ENTITY_CHANGED_CHUNK_SAFETY_MIXIN.equals(mixinClassName)) return false;
        if (decision == Decision.UNKNOWN) decision = decideAStagesEntityChangedChunkSafety();
        return decision == Decision.APPLY;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        if (!ASTAGES_ENTITY_CHANGED_CHUNK_SAFETY_MIXIN.equals(mixinClassName)) return;
        // A true result means exactly one merged handler was found and its call was replaced.
        if (patchAStagesEntityChangedChunkPositionRead(targetClass)) {
            AoaCore.LOGGER.info("[AoA Core] AStages Entity changed-chunk position safety patch applied");
            return;
        }

        String message = "[AoA Core] AStages Entity changed-chunk position safety patch failed: merged handler signature mismatch";
        AoaCore.LOGGER.error(message);
        // Throwing, rather than only logging, stops Entity from loading with the marker applied
        // but its handler left unpatched.
        throw new IllegalStateException(message);
    }

    /**
     * Each failed step returns SKIP, so APPLY needs a mod list, a loaded AStages mod file and a
     * matching class.
     */
    private static Decision decideAStagesEntityChangedChunkSafety() {
        LoadingModList modList = LoadingModList.get();
        if (modList == null) {
            AoaCore.LOGGER.info("[AoA Core] AStages Entity changed-chunk position safety patch skipped: mod list unavailable");
            return Decision.SKIP;
        }

        ModFileInfo astagesModFile = modList.getModFileById(ASTAGES_MOD_ID);
        if (astagesModFile == null) {
            AoaCore.LOGGER.info("[AoA Core] AStages Entity changed-chunk position safety patch skipped: AStages absent");
            return Decision.SKIP;
        }

        if (!hasExpectedAStagesEntityChangedChunkSignature(astagesModFile)) {
            AoaCore.LOGGER.warn("[AoA Core] AStages Entity changed-chunk position safety patch skipped: AStages signature mismatch");
            return Decision.SKIP;
        }

        AoaCore.LOGGER.info("[AoA Core] AStages Entity changed-chunk position safety patch armed");
        return Decision.APPLY;
    }

    private static boolean hasExpectedAStagesEntityChangedChunkSignature(ModFileInfo astagesModFile) {
        Path classPath = astagesModFile.getFile().findResource(ASTAGES_ENTITY_MIXIN_CLASS);
        // A missing path or one that is not a regular file means the shape cannot be checked.
        if (classPath == null || !Files.isRegularFile(classPath)) return false;

        try (InputStream input = Files.newInputStream(classPath)) {
            ClassNode classNode = readClassNodeWithCode(input);
            MethodNode handler = findMethod(
                    classNode,
                    "astages$onPlayerChangedChunk",
                    ASTAGES_ENTITY_CHANGED_CHUNK_DESC
            );
            // The bytecode check gets classNode.name as owner, so here the blockPosition() call
            // must belong to the AStages class itself; in postApply the owner is Entity.
            return handler != null
                    && hasExpectedAStagesMixinMetadata(classNode)
                    && hasExpectedAStagesInjectMetadata(handler)
                    && hasExpectedChangedChunkEventInstructions(handler, classNode.name);
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    private static boolean hasExpectedAStagesMixinMetadata(ClassNode classNode) {
        // @Mixin must appear once across visible and invisible annotations and list only Entity in
        // value, so a targets string alone fails.
        AnnotationNode mixin = findUniqueAnnotation(classNode.visibleAnnotations, classNode.invisibleAnnotations, MIXIN_ANNOTATION_DESC);
        if (mixin == null
                || !isSingleTypeValue(mixin, "value", ENTITY_CLASS)) {
            return false;
        }

        // A class file holds no entry for an attribute left at its default, so a missing priority
        // means the Mixin default; a value that is not an Integer is a mismatch.
        Object priorityValue = getAnnotationValue(mixin, "priority");
        int effectivePriority;
        if (priorityValue == null) {
            effectivePriority = ASTAGES_DEFAULT_MIXIN_PRIORITY;
        } else if (priorityValue instanceof Integer priority) {
            effectivePriority = priority;
        } else {
            return false;
        }

        // AStages must keep the default priority, which lies above the safety marker's.
        return effectivePriority == ASTAGES_DEFAULT_MIXIN_PRIORITY
                && effectivePriority > SAFETY_MARKER_PRIORITY;
    }

    private static boolean hasExpectedAStagesInjectMetadata(MethodNode handler) {
        AnnotationNode inject = findUniqueAnnotation(handler.visibleAnnotations, handler.invisibleAnnotations, INJECT_ANNOTATION_DESC);
        // Array attributes come back from ASM as Lists even with one element, so method must be
        // exactly the list [setPosRaw].
        if (inject == null || !isSingleStringValue(inject, "method", "setPosRaw")) return false;

        Object atValue = getAnnotationValue(inject, "at");
        // at must hold exactly one nested annotation node.
        if (!(atValue instanceof List<?> atValues) || atValues.size() != 1 || !(atValues.get(0) instanceof AnnotationNode at)) {
            return false;
        }

        if (!AT_ANNOTATION_DESC.equals(at.desc)
                || !"INVOKE".equals(getAnnotationValue(at, "value"))
                || !CHUNK_POS_CONSTRUCTOR_TARGET.equals(getAnnotationValue(at, "target"))) {
            return false;
        }

        // ASM reads enum attributes as a two-element String array of descriptor and constant name;
        // a missing shift means the default, and an explicit one must be NONE.
        Object shiftValue = getAnnotationValue(at, "shift");
        if (shiftValue != null
                && (!(shiftValue instanceof String[] shift)
                || shift.length != 2
                || !AT_SHIFT_DESC.equals(shift[0])
                || !"NONE".equals(shift[1]))) {
            return false;
        }

        Object byValue = getAnnotationValue(at, "by");
        // A missing by, or one equal to 0, passes.
        return byValue == null || Integer.valueOf(0).equals(byValue);
    }

    private static AnnotationNode findUniqueAnnotation(List<AnnotationNode> visibleAnnotations,
                                                       List<AnnotationNode> invisibleAnnotations,
                                                       String descriptor) {
        AnnotationNode match = null;
        if (visibleAnnotations != null) {
            for (AnnotationNode annotation : visibleAnnotations) {
                if (!descriptor.equals(annotation.desc)) continue;
                if (match != null) return null;
                match = annotation;
            }
        }
        if (invisibleAnnotations != null) {
            for (AnnotationNode annotation : invisibleAnnotations) {
                if (!descriptor.equals(annotation.desc)) continue;
                if (match != null) return null;
                match = annotation;
            }
        }
        return match;
    }

    private static Object getAnnotationValue(AnnotationNode annotation, String key) {
        if (annotation.values == null) return null;
        // values alternates name and value, so stepping by two pairs each name with the entry
        // after it, and the bound skips a trailing unpaired entry. For example, [method,
        // [setPosRaw], at, [...]] returns index 3 for key at.
        for (int index = 0; index + 1 < annotation.values.size(); index += 2) {
            if (key.equals(annotation.values.get(index))) {
                return annotation.values.get(index + 1);
            }
        }
        return null;
    }

    /**
     * True only for a one-element list holding an object Type with that internal name, which is
     * how ASM stores a class array such as value = Entity.class.
     */
    private static boolean isSingleTypeValue(AnnotationNode annotation, String key, String internalName) {
        Object value = getAnnotationValue(annotation, key);
        return value instanceof List<?> values
                && values.size() == 1
                && values.get(0) instanceof Type type
                && type.getSort() == Type.OBJECT
                && internalName.equals(type.getInternalName());
    }

    private static boolean isSingleStringValue(AnnotationNode annotation, String key, String expected) {
        Object value = getAnnotationValue(annotation, key);
        return value instanceof List<?> values
                && values.size() == 1
                && expected.equals(values.get(0));
    }

    /**
     * Makes no change unless all guards pass: the target is Entity, it declares a BlockPos field
     * named blockPosition, and it has exactly one merged handler that passes the same shape check
     * as the jar class.
     */
    private static boolean patchAStagesEntityChangedChunkPositionRead(ClassNode targetClass) {
        if (!ENTITY_CLASS.equals(targetClass.name)) return false;
        if (!hasField(targetClass, "blockPosition", BLOCK_POS_DESC)) return false;

        MethodNode mergedHandler = null;
        for (MethodNode method : targetClass.methods) {
            // The merged copy's name carries an added prefix, so only the $-led suffix is matched,
            // together with the descriptor.
            if (!method.name.endsWith("$astages$onPlayerChangedChunk")
                    || !ASTAGES_ENTITY_CHANGED_CHUNK_DESC.equals(method.desc)) {
                continue;
            }
            // Two candidates make the target ambiguous, so nothing is changed.
            if (mergedHandler != null) return false;
            mergedHandler = method;
        }

        if (mergedHandler == null
                || !hasExpectedChangedChunkEventInstructions(mergedHandler, targetClass.name)) {
            return false;
        }

        MethodInsnNode virtualRead = findUniqueBlockPositionRead(mergedHandler, targetClass.name);
        if (virtualRead == null) return false;

        // INVOKEVIRTUAL and GETFIELD both pop the receiver loaded by ALOAD 0 and push one
        // BlockPos, so the stack stays balanced and the ChunkPos constructor that follows still
        // gets its argument.
        mergedHandler.instructions.set(virtualRead, new FieldInsnNode(
                Opcodes.GETFIELD,
                targetClass.name,
                "blockPosition",
                BLOCK_POS_DESC
        ));
        return true;
    }

    /**
     * Needs exactly one blockPosition() call on owner, with ALOAD 0 directly before it and the
     * ChunkPos(BlockPos) constructor directly after it; label, frame and line nodes between them
     * are ignored.
     */
    private static boolean hasExpectedChangedChunkEventInstructions(MethodNode method, String blockPositionOwner) {
        MethodInsnNode blockPositionRead = findUniqueBlockPositionRead(method, blockPositionOwner);
        if (blockPositionRead == null) return false;

        AbstractInsnNode previous = previousMeaningfulInstruction(blockPositionRead.getPrevious());
        AbstractInsnNode next = nextMeaningfulInstruction(blockPositionRead.getNext());
        if (!(previous instanceof VarInsnNode variableRead)
                || variableRead.getOpcode() != Opcodes.ALOAD
                || variableRead.var != 0
                || !(next instanceof MethodInsnNode chunkPosConstructor)
                || next.getOpcode() != Opcodes.INVOKESPECIAL
                || !CHUNK_POS_CLASS.equals(chunkPosConstructor.owner)
                || !"<init>".equals(chunkPosConstructor.name)
                || !"(Lnet/minecraft/core/BlockPos;)V".equals(chunkPosConstructor.desc)) {
            return false;
        }

        // The replacement is valid only for AStages' exact event-post shape:
        // this.blockPosition() -> new ChunkPos(BlockPos) ->
        // new EntityChangedChunkEvent(entity, ChunkPos) -> EventBus.post(Event).
        return countTypeInstructions(method, Opcodes.NEW, CHUNK_POS_CLASS) == 1
                && countTypeInstructions(method, Opcodes.NEW, ENTITY_CHANGED_CHUNK_EVENT_CLASS) == 1
                && countMethodInstructions(method, Opcodes.INVOKESPECIAL, ENTITY_CHANGED_CHUNK_EVENT_CLASS,
                "<init>", ENTITY_CHANGED_CHUNK_EVENT_DESC) == 1
                && countMethodInstructions(method, Opcodes.INVOKEVIRTUAL, ASTAGES_EVENT_BUS_CLASS,
                "post", ASTAGES_EVENT_POST_DESC) == 1;
    }

    /**
     * Returns null for zero matching calls and also for two or more, so callers treat both cases
     * as a mismatch.
     */
    private static MethodInsnNode findUniqueBlockPositionRead(MethodNode method, String owner) {
        MethodInsnNode match = null;
        for (AbstractInsnNode instruction = method.instructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
            if (!(instruction instanceof MethodInsnNode methodInsn)
                    || instruction.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !owner.equals(methodInsn.owner)
                    || !"blockPosition".equals(methodInsn.name)
                    || !BLOCK_POSITION_DESC.equals(methodInsn.desc)) {
                continue;
            }
            if (match != null) return null;
            match = methodInsn;
        }
        return match;
    }

    /**
     * Counts type instructions with the given opcode, here NEW, whose desc is the internal name.
     */
    private static int countTypeInstructions(MethodNode method, int opcode, String internalName) {
        int count = 0;
        for (AbstractInsnNode instruction = method.instructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
            if (instruction instanceof TypeInsnNode typeInsn
                    && instruction.getOpcode() == opcode
                    && internalName.equals(typeInsn.desc)) {
                count++;
            }
        }
        return count;
    }

    private static int countMethodInstructions(MethodNode method, int opcode, String owner, String name, String descriptor) {
        int count = 0;
        for (AbstractInsnNode instruction = method.instructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
            if (!(instruction instanceof MethodInsnNode methodInsn)
                    || instruction.getOpcode() != opcode
                    || !owner.equals(methodInsn.owner)
                    || !name.equals(methodInsn.name)
                    || !descriptor.equals(methodInsn.desc)) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Label, frame and line-number nodes emit no bytecode, so stepping back past them finds the
     * real neighbour, or null at the start of the list.
     */
    private static AbstractInsnNode previousMeaningfulInstruction(AbstractInsnNode instruction) {
        while (instruction != null
                && (instruction.getType() == AbstractInsnNode.LABEL
                || instruction.getType() == AbstractInsnNode.FRAME
                || instruction.getType() == AbstractInsnNode.LINE)) {
            instruction = instruction.getPrevious();
        }
        return instruction;
    }

    /**
     * Steps forward past the same pseudo-instructions, or returns null at the end of the list.
     */
    private static AbstractInsnNode nextMeaningfulInstruction(AbstractInsnNode instruction) {
        while (instruction != null
                && (instruction.getType() == AbstractInsnNode.LABEL
                || instruction.getType() == AbstractInsnNode.FRAME
                || instruction.getType() == AbstractInsnNode.LINE)) {
            instruction = instruction.getNext();
        }
        return instruction;
    }

    private static ClassNode readClassNodeWithCode(InputStream input) throws IOException {
        ClassReader reader = new ClassReader(input);
        ClassNode classNode = new ClassNode();
        // SKIP_FRAMES and SKIP_DEBUG drop stack map frames, line numbers and local variable
        // tables, while the instructions and annotations the checks need remain.
        reader.accept(classNode, ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);
        return classNode;
    }

    /**
     * Returns the first method whose name and descriptor both match, or null.
     */
    private static MethodNode findMethod(ClassNode classNode, String name, String descriptor) {
        for (MethodNode method : classNode.methods) {
            if (name.equals(method.name) && descriptor.equals(method.desc)) return method;
        }
        return null;
    }

    private static boolean hasField(ClassNode classNode, String name, String descriptor) {
        for (FieldNode field : classNode.fields) {
            if (name.equals(field.name) && descriptor.equals(field.desc)) return true;
        }
        return false;
    }

    /**
     * UNKNOWN marks a decision not yet made; only APPLY lets the marker apply.
     */
    private enum Decision {
        UNKNOWN,
        APPLY,
        SKIP
    }
}
