/*
 * Recognises one specific compiled mixin class by its bytecode. Once that mixin is merged into
 * SmithingMenu, this class puts an early client-side return at the start of the mixin's
 * createResult handler. isVulnerableShape inspects the unmerged mixin and requires all of these:
 * the handler method, the player field, exactly one AHolder.serverAndPlayer call, and matching
 * @Mixin and @Inject annotation values. A class of any other shape yields false.
 * patchMergedCreateResultHandler works on the merged target class: it finds the handler and player
 * field by exact name or merged-name suffix, then inserts calls into
 * AStagesSmithingClientFolderGuardRuntime. Two static counters, read through that runtime class,
 * limit how often skips are reported.
 */
package com.obvonia.core.compat.astages;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.RETURN;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class AStagesSmithingClientFolderGuard {
	public static final String ASTAGES_MOD_ID = "astages";
	public static final String[] ASMITHING_MENU_CLASS = {
		"com", "alessandro", "astages", "infrastructure", "mixin", "recipe", "minecraft", "ASmithingMenu.class"
	};
	public static final String SMITHING_MENU_INTERNAL = "net/minecraft/world/inventory/SmithingMenu";
	public static final String CREATE_RESULT = "astages$createResult";
	/**
	 * Handler descriptor takes CallbackInfo then RecipeHolder and returns void, so for an instance
	 * method the recipe sits in local slot 2, which the inserted prefix loads.
	 */
	public static final String CREATE_RESULT_DESC =
		"(Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;Lnet/minecraft/world/item/crafting/RecipeHolder;)V";
	/**
	 * Matched with endsWith, so a merged handler whose name ends in this suffix still counts.
	 */
	public static final String MERGED_HANDLER_SUFFIX = "$astages$createResult";
	public static final String PLAYER_FIELD = "astages$player";
	public static final String PLAYER_DESC = "Lnet/minecraft/world/entity/player/Player;";
	public static final String AHOLDER = "com/alessandro/astages/api/holder/AHolder";
	public static final String SERVER_AND_PLAYER = "serverAndPlayer";
	public static final String SERVER_AND_PLAYER_DESC =
		"(Lnet/minecraft/world/entity/player/Player;)Lcom/alessandro/astages/api/holder/AHolder;";
	public static final String ASSEMBLE_INVOKE_TARGET =
		"Lnet/minecraft/world/item/crafting/SmithingRecipe;assemble("
			+ "Lnet/minecraft/world/item/crafting/RecipeInput;"
			+ "Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;";
	public static final String RUNTIME_INTERNAL =
		"com/obvonia/core/compat/astages/AStagesSmithingClientFolderGuardRuntime";
	public static final String SHOULD_SKIP = "shouldSkip";
	public static final String SHOULD_SKIP_DESC = "(Lnet/minecraft/world/entity/player/Player;)Z";
	public static final String ON_CLIENT_SKIP = "onClientSkip";
	public static final String ON_CLIENT_SKIP_DESC =
		"(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/crafting/RecipeHolder;)V";
	/**
	 * The shape check and the patch both demand exactly this many serverAndPlayer calls in the
	 * handler; zero, or two or more, means the body is not the expected one.
	 */
	public static final int EXPECTED_SERVER_AND_PLAYER_CALLS = 1;
	/**
	 * Priority the mixin must have, whether it is written out as 1000 or left absent.
	 */
	public static final int ASTAGES_DEFAULT_MIXIN_PRIORITY = 1000;
	/**
	 * hasExpectedMixinMetadata also requires the effective priority to exceed this value.
	 */
	public static final int MARKER_PRIORITY = 100;

	private static final String MIXIN_DESC = "Lorg/spongepowered/asm/mixin/Mixin;";
	private static final String INJECT_DESC = "Lorg/spongepowered/asm/mixin/injection/Inject;";
	private static final String AT_DESC = "Lorg/spongepowered/asm/mixin/injection/At;";
	private static final String AT_SHIFT_DESC = "Lorg/spongepowered/asm/mixin/injection/At$Shift;";
	/**
	 * Set by the first claimSkipReport call, so the info message is logged once until
	 * resetSkipReport.
	 */
	private static final AtomicBoolean SKIP_REPORTED = new AtomicBoolean();
	/**
	 * Counts onClientSkip calls; the runtime uses the count to thin out debug writes.
	 */
	private static final AtomicInteger DEBUG_INVOCATIONS = new AtomicInteger();

	private AStagesSmithingClientFolderGuard() {
	}

	/**
	 * The method and field lookups short-circuit before the instruction scan and annotation
	 * parsing. For example, a handler with two serverAndPlayer calls yields false even when its
	 * annotations match.
	 */
	public static boolean isVulnerableShape(ClassNode smithingMixin) {
		if (!declaresCreateResult(smithingMixin) || !declaresPlayerField(smithingMixin)) {
			return false;
		}
		int lookups = countServerAndPlayerCalls(smithingMixin);
		return lookups == EXPECTED_SERVER_AND_PLAYER_CALLS
			&& hasExpectedMixinMetadata(smithingMixin)
			&& hasExpectedInjectMetadata(smithingMixin);
	}

	/**
	 * Returns 0 when the handler is absent, so a missing handler looks the same as one with no
	 * calls; isVulnerableShape checks presence first.
	 */
	public static int countServerAndPlayerCalls(ClassNode smithingMixin) {
		MethodNode handler = findCreateResult(smithingMixin);
		return handler == null ? 0 : countServerAndPlayerCalls(handler);
	}

	public static boolean declaresCreateResult(ClassNode smithingMixin) {
		return findCreateResult(smithingMixin) != null;
	}

	public static boolean declaresPlayerField(ClassNode smithingMixin) {
		return findDeclaredPlayerField(smithingMixin) != null;
	}

	public static boolean hasExpectedMixinMetadata(ClassNode smithingMixin) {
		AnnotationNode mixin = findUniqueAnnotation(
			smithingMixin.visibleAnnotations, smithingMixin.invisibleAnnotations, MIXIN_DESC
		);
		// @Mixin value is a Class array, so ASM supplies a list of Type; only a single entry
		// naming SmithingMenu is accepted.
		if (mixin == null || !isSingleTypeValue(mixin, "value", SMITHING_MENU_INTERNAL)) {
			return false;
		}
		Object priorityValue = annotationValue(mixin, "priority");
		int effectivePriority;
		// An absent priority is taken as 1000; a value that is not an Integer is rejected rather
		// than interpreted.
		if (priorityValue == null) {
			effectivePriority = ASTAGES_DEFAULT_MIXIN_PRIORITY;
		} else if (priorityValue instanceof Integer priority) {
			effectivePriority = priority;
		} else {
			return false;
		}
		// Example: an absent priority gives 1000 and passes, while priority 500 fails the equality
		// even though it exceeds 100.
		return effectivePriority == ASTAGES_DEFAULT_MIXIN_PRIORITY
			&& effectivePriority > MARKER_PRIORITY;
	}

	public static boolean hasExpectedInjectMetadata(ClassNode smithingMixin) {
		MethodNode handler = findCreateResult(smithingMixin);
		if (handler == null) {
			return false;
		}
		AnnotationNode inject = findUniqueAnnotation(
			handler.visibleAnnotations, handler.invisibleAnnotations, INJECT_DESC
		);
		// method is a String array, so it arrives as a list; cancellable must be stored as true,
		// and an absent flag fails.
		if (inject == null
			|| !isSingleStringValue(inject, "method", "createResult")
			|| !Boolean.TRUE.equals(annotationValue(inject, "cancellable"))) {
			return false;
		}
		Object atValue = annotationValue(inject, "at");
		// at is an annotation array, so it must be a list holding exactly one nested @At node
		// whose value is INVOKE and whose target is the assemble call.
		if (!(atValue instanceof List<?> atValues) || atValues.size() != 1
			|| !(atValues.get(0) instanceof AnnotationNode at)
			|| !AT_DESC.equals(at.desc)
			|| !"INVOKE".equals(annotationValue(at, "value"))
			|| !ASSEMBLE_INVOKE_TARGET.equals(annotationValue(at, "target"))) {
			return false;
		}
		// ASM stores an enum value as a two-element String array of descriptor and constant name;
		// an absent shift or NONE passes, and any other shift fails.
		Object shiftValue = annotationValue(at, "shift");
		if (shiftValue != null
			&& (!(shiftValue instanceof String[] shift) || shift.length != 2
				|| !AT_SHIFT_DESC.equals(shift[0])
				|| !"NONE".equals(shift[1]))) {
			return false;
		}
		Object byValue = annotationValue(at, "by");
		// by passes when absent or explicitly 0.
		return byValue == null || Integer.valueOf(0).equals(byValue);
	}

	/**
	 * Returns true when the prefix is inserted now or is already present. Returns false when the
	 * class name, handler, player field or call count does not match. The preconditions run before
	 * alreadyPatched, so a repeat call on the same class returns true without adding a second
	 * prefix.
	 */
	public static boolean patchMergedCreateResultHandler(ClassNode smithingMenu) {
		if (!SMITHING_MENU_INTERNAL.equals(smithingMenu.name)) {
			return false;
		}
		MethodNode handler = findUniqueMergedCreateResult(smithingMenu);
		FieldNode playerField = findMergedPlayerField(smithingMenu);
		if (handler == null || handler.instructions == null || playerField == null) {
			return false;
		}
		if (countServerAndPlayerCalls(handler) != EXPECTED_SERVER_AND_PLAYER_CALLS) {
			return false;
		}
		if (alreadyPatched(handler)) {
			return true;
		}
		// Prepends: if (shouldSkip(this.player)) { onClientSkip(this.player, recipe); return; }
		LabelNode original = new LabelNode();
		InsnList prefix = new InsnList();
		// Slot 0 is this; the field read uses the merged field's actual name, which may carry a
		// prefix.
		prefix.add(new VarInsnNode(ALOAD, 0));
		prefix.add(new FieldInsnNode(
			GETFIELD, smithingMenu.name, playerField.name, PLAYER_DESC
		));
		prefix.add(new MethodInsnNode(
			INVOKESTATIC, RUNTIME_INTERNAL, SHOULD_SKIP, SHOULD_SKIP_DESC, false
		));
		// IFEQ jumps on false to the label placed after RETURN, so the original instructions run
		// unchanged when shouldSkip returns false.
		prefix.add(new JumpInsnNode(IFEQ, original));
		prefix.add(new VarInsnNode(ALOAD, 0));
		prefix.add(new FieldInsnNode(
			GETFIELD, smithingMenu.name, playerField.name, PLAYER_DESC
		));
		// Slot 2 is the RecipeHolder argument, because slot 0 is this and slot 1 is the
		// CallbackInfo.
		prefix.add(new VarInsnNode(ALOAD, 2));
		prefix.add(new MethodInsnNode(
			INVOKESTATIC, RUNTIME_INTERNAL, ON_CLIENT_SKIP, ON_CLIENT_SKIP_DESC, false
		));
		// Returning here keeps the serverAndPlayer lookup in the original body from being reached
		// when shouldSkip is true.
		prefix.add(new InsnNode(RETURN));
		prefix.add(original);
		// Inserting a list with no anchor places it before the current first instruction.
		handler.instructions.insert(prefix);
		// The prefix needs two operand slots, for the player and recipe passed to onClientSkip; a
		// negative maxStack is left as it is.
		if (handler.maxStack >= 0) {
			handler.maxStack = Math.max(handler.maxStack, 2);
		}
		return true;
	}

	/**
	 * Returns null both when no method matches and when two or more do, so an ambiguous merge
	 * makes the patch return false.
	 */
	public static MethodNode findUniqueMergedCreateResult(ClassNode smithingMenu) {
		if (smithingMenu.methods == null) {
			return null;
		}
		MethodNode match = null;
		for (MethodNode method : smithingMenu.methods) {
			if (isMergedCreateResult(method.name) && CREATE_RESULT_DESC.equals(method.desc)) {
				if (match != null) {
					return null;
				}
				match = method;
			}
		}
		return match;
	}

	public static boolean isMergedCreateResult(String methodName) {
		// Example: astages$createResult matches exactly and x$astages$createResult matches by
		// suffix, but createResult alone does not.
		return CREATE_RESULT.equals(methodName) || methodName.endsWith(MERGED_HANDLER_SUFFIX);
	}

	/**
	 * Detects the prefix by a shouldSkip call anywhere in the method, which keeps patching
	 * idempotent.
	 */
	public static boolean alreadyPatched(MethodNode handler) {
		if (handler.instructions == null) {
			return false;
		}
		for (AbstractInsnNode insn = handler.instructions.getFirst(); insn != null; insn = insn.getNext()) {
			if (insn instanceof MethodInsnNode call
				&& call.getOpcode() == INVOKESTATIC
				&& RUNTIME_INTERNAL.equals(call.owner)
				&& SHOULD_SKIP.equals(call.name)
				&& SHOULD_SKIP_DESC.equals(call.desc)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * compareAndSet lets exactly one caller get true until resetSkipReport, even across threads.
	 */
	public static boolean claimSkipReport() {
		return SKIP_REPORTED.compareAndSet(false, true);
	}

	/**
	 * Returns 1 for the first call after a reset.
	 */
	public static int nextDebugInvocation() {
		return DEBUG_INVOCATIONS.incrementAndGet();
	}

	static void resetSkipReport() {
		SKIP_REPORTED.set(false);
	}

	static void resetDebugInvocations() {
		DEBUG_INVOCATIONS.set(0);
	}

	/**
	 * Counts matching calls whatever their opcode; owner, name and descriptor must all match.
	 */
	static int countServerAndPlayerCalls(MethodNode handler) {
		if (handler.instructions == null) {
			return 0;
		}
		int count = 0;
		for (AbstractInsnNode insn = handler.instructions.getFirst(); insn != null; insn = insn.getNext()) {
			if (insn instanceof MethodInsnNode call
				&& AHOLDER.equals(call.owner)
				&& SERVER_AND_PLAYER.equals(call.name)
				&& SERVER_AND_PLAYER_DESC.equals(call.desc)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Exact-name lookup used on the unmerged mixin; returns the first match.
	 */
	private static MethodNode findCreateResult(ClassNode owner) {
		if (owner.methods == null) {
			return null;
		}
		for (MethodNode method : owner.methods) {
			if (CREATE_RESULT.equals(method.name) && CREATE_RESULT_DESC.equals(method.desc)) {
				return method;
			}
		}
		return null;
	}

	private static FieldNode findDeclaredPlayerField(ClassNode owner) {
		if (owner.fields == null) {
			return null;
		}
		for (FieldNode field : owner.fields) {
			if (PLAYER_FIELD.equals(field.name) && PLAYER_DESC.equals(field.desc)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Unlike findDeclaredPlayerField, this accepts merged names and returns null when two or more
	 * fields match.
	 */
	private static FieldNode findMergedPlayerField(ClassNode owner) {
		if (owner.fields == null) {
			return null;
		}
		FieldNode match = null;
		for (FieldNode field : owner.fields) {
			if (PLAYER_DESC.equals(field.desc) && isPlayerFieldName(field.name)) {
				if (match != null) {
					return null;
				}
				match = field;
			}
		}
		return match;
	}

	private static boolean isPlayerFieldName(String name) {
		// Example: astages$player and x$astages$player match, but a field named player does not.
		return PLAYER_FIELD.equals(name) || name.endsWith("$" + PLAYER_FIELD);
	}

	/**
	 * The visible and invisible lists are scanned in turn with the first result carried over, so
	 * one copy in each list also counts as a duplicate and yields null.
	 */
	private static AnnotationNode findUniqueAnnotation(
		List<AnnotationNode> visible, List<AnnotationNode> invisible, String descriptor
	) {
		AnnotationNode match = scanAnnotations(visible, descriptor, null);
		if (match == SENTINEL) {
			return null;
		}
		match = scanAnnotations(invisible, descriptor, match);
		return match == SENTINEL ? null : match;
	}

	// Marks that more than one matching annotation was found.
	private static final AnnotationNode SENTINEL = new AnnotationNode("Lsentinel;");

	/**
	 * Returns current unchanged for a null list, the single match when there is one, or SENTINEL
	 * as soon as a second match appears.
	 */
	private static AnnotationNode scanAnnotations(
		List<AnnotationNode> annotations, String descriptor, AnnotationNode current
	) {
		if (annotations == null) {
			return current;
		}
		for (AnnotationNode annotation : annotations) {
			if (!descriptor.equals(annotation.desc)) {
				continue;
			}
			if (current != null) {
				return SENTINEL;
			}
			current = annotation;
		}
		return current;
	}

	/**
	 * ASM keeps values as a flat list alternating name and value; the i + 1 < size bound stops
	 * before a trailing name with no value.
	 */
	private static Object annotationValue(AnnotationNode annotation, String key) {
		if (annotation.values == null) {
			return null;
		}
		for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
			if (key.equals(annotation.values.get(i))) {
				return annotation.values.get(i + 1);
			}
		}
		return null;
	}

	private static boolean isSingleTypeValue(
		AnnotationNode annotation, String key, String internalName
	) {
		Object value = annotationValue(annotation, key);
		// The sort check excludes array and primitive types before internal names are compared.
		return value instanceof List<?> values && values.size() == 1
			&& values.get(0) instanceof Type type
			&& type.getSort() == Type.OBJECT
			&& internalName.equals(type.getInternalName());
	}

	private static boolean isSingleStringValue(
		AnnotationNode annotation, String key, String expected
	) {
		Object value = annotationValue(annotation, key);
		return value instanceof List<?> values && values.size() == 1 && expected.equals(values.get(0));
	}
}
