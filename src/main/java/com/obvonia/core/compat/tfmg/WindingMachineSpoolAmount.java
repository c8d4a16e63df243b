package com.obvonia.core.compat.tfmg;

import java.util.OptionalInt;
import java.util.concurrent.atomic.AtomicBoolean;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

/**
 * Support for TFMG's {@code SPOOL_AMOUNT} data component as read by the winding machine.
 *
 * <p>Holds the fresh spool amount (extracted from the spool item's {@code onCraftedBy} or a
 * fallback), a once-per-process report latch, and bytecode scans over the winding machine's
 * {@code performRecipe}.
 */
public final class WindingMachineSpoolAmount {
	/**
	 * Internal (slash-separated) names, compared against class-file owners and descriptors.
	 */
	public static final String TFMG_DATA_COMPONENTS = "com/drmangotea/tfmg/registry/TFMGDataComponents";

	public static final String SPOOL_AMOUNT_FIELD = "SPOOL_AMOUNT";

	public static final String DATA_COMPONENT_TYPE_DESC = "Lnet/minecraft/core/component/DataComponentType;";

	public static final String ITEM_STACK = "net/minecraft/world/item/ItemStack";

	public static final String GET = "get";

	public static final String GET_DESC = "(" + DATA_COMPONENT_TYPE_DESC + ")Ljava/lang/Object;";

	public static final String SET = "set";

	public static final String SET_DESC = "(" + DATA_COMPONENT_TYPE_DESC + "Ljava/lang/Object;)Ljava/lang/Object;";

	public static final String PERFORM_RECIPE = "performRecipe";

	public static final String PERFORM_RECIPE_DESC = "()V";

	public static final String ON_CRAFTED_BY = "onCraftedBy";

	public static final String ON_CRAFTED_BY_DESC = "(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;)V";

	private static final String INTEGER = "java/lang/Integer";

	private static final String VALUE_OF = "valueOf";

	private static final String VALUE_OF_DESC = "(I)Ljava/lang/Integer;";

	private static final String INT_VALUE = "intValue";

	private static final String INT_VALUE_DESC = "()I";

	/**
	 * The fresh amount used when no positive constant could be extracted.
	 */
	public static final int FALLBACK_FRESH_AMOUNT = 1000;

	/**
	 * Volatile so that an amount adopted on one thread is seen by readers on other threads.
	 */
	private static volatile int freshAmount = FALLBACK_FRESH_AMOUNT;

	private static volatile boolean freshAmountExtracted;

	/**
	 * One latch for the whole process, unlike the per-site latches of the steel tank fallback.
	 */
	private static final AtomicBoolean SUBSTITUTION_REPORTED =
			new AtomicBoolean();

	private WindingMachineSpoolAmount() {
	}

	/**
	 * Mixin target string for {@code ItemStack.get(DataComponentType)}.
	 */
	public static String itemStackGetInjectionTarget() {
		return "L" + ITEM_STACK + ";" + GET + GET_DESC;
	}

	/**
	 * The currently published fresh spool amount; {@link #FALLBACK_FRESH_AMOUNT} until an
	 * amount has been adopted.
	 */
	public static int freshAmount() {
		return freshAmount;
	}

	/** @return whether {@link #freshAmount} is the extracted constant rather than the fallback. */
	public static boolean isFreshAmountExtracted() {
		return freshAmountExtracted;
	}

	/**
	 * Publishes the amount chosen by {@link #chooseFreshAmount} and records whether it is the
	 * extracted constant.
	 *
	 * @return the published amount.
	 */
	public static int adoptFreshAmount(OptionalInt extracted) {
		int chosen = chooseFreshAmount(extracted);
		freshAmount = chosen;
		// True only when the extracted constant was actually chosen. An extracted 0 publishes 1000
		// with the flag false, and an empty input always gives false.
		freshAmountExtracted = extracted.isPresent() && extracted.getAsInt() == chosen;
		return chosen;
	}

	/**
	 * The extracted constant when present and positive, otherwise
	 * {@link #FALLBACK_FRESH_AMOUNT}.
	 */
	public static int chooseFreshAmount(OptionalInt extracted) {
		// Zero and negative constants are rejected, so an ICONST_M1 (-1) or ICONST_0 also falls
		// back to 1000.
		if (extracted.isPresent() && extracted.getAsInt() > 0) {
			return extracted.getAsInt();
		}
		return FALLBACK_FRESH_AMOUNT;
	}

	/**
	 * @return true the first time it is called, until the latch is re-armed.
	 */
	public static boolean claimSubstitutionReport() {
		return SUBSTITUTION_REPORTED.compareAndSet(false, true);
	}

	/** Re-arms the once-per-process report latch. */
	static void resetSubstitutionReport() {
		SUBSTITUTION_REPORTED.set(false);
	}

	/**
	 * Recovers the constant of {@code stack.set(SPOOL_AMOUNT, Integer.valueOf(<const>))} in
	 * the spool item's {@code onCraftedBy}.
	 *
	 * @return {@link OptionalInt#empty} when the method or the idiom is absent, or when it
	 *     occurs several times with differing amounts.
	 */
	public static OptionalInt extractFreshAmount(ClassNode spoolItem) {
		MethodNode onCraftedBy = findMethod(spoolItem, ON_CRAFTED_BY, ON_CRAFTED_BY_DESC);
		if (onCraftedBy == null) {
			return OptionalInt.empty();
		}

		OptionalInt found = OptionalInt.empty();
		for (AbstractInsnNode instruction = onCraftedBy.instructions.getFirst();
				instruction != null;
				instruction = instruction.getNext()) {
			if (!isSpoolAmountGetstatic(instruction)) {
				continue;
			}
			// The idiom must be contiguous apart from labels, line numbers and frames: GETSTATIC
			// SPOOL_AMOUNT, an int constant, Integer.valueOf, then ItemStack.set. Any other
			// instruction in between makes this occurrence be skipped.
			AbstractInsnNode constant = nextRealInstruction(instruction);
			OptionalInt value = intConstant(constant);
			if (value.isEmpty()) {
				continue;
			}
			AbstractInsnNode boxing = nextRealInstruction(constant);
			if (!isInvocation(boxing, Opcodes.INVOKESTATIC, INTEGER, VALUE_OF, VALUE_OF_DESC)) {
				continue;
			}
			AbstractInsnNode write = nextRealInstruction(boxing);
			if (!isInvocation(write, Opcodes.INVOKEVIRTUAL, ITEM_STACK, SET, SET_DESC)) {
				continue;
			}
			// Repeated occurrences with the same amount are accepted. Two different amounts make
			// the result ambiguous, so nothing is returned.
			if (found.isPresent() && found.getAsInt() != value.getAsInt()) {
				return OptionalInt.empty();
			}
			found = value;
		}
		return found;
	}

	/**
	 * Counts reads of the component in {@code performRecipe} that are directly cast to
	 * {@code Integer} and unboxed with {@code intValue()}.
	 */
	public static int countUnguardedSpoolAmountReads(ClassNode windingMachineBlockEntity) {
		MethodNode performRecipe = findMethod(windingMachineBlockEntity, PERFORM_RECIPE, PERFORM_RECIPE_DESC);
		if (performRecipe == null) {
			return 0;
		}

		int count = 0;
		for (AbstractInsnNode instruction = performRecipe.instructions.getFirst();
				instruction != null;
				instruction = instruction.getNext()) {
			if (!isSpoolAmountGetstatic(instruction)) {
				continue;
			}
			// Matches GETSTATIC SPOOL_AMOUNT, ItemStack.get, CHECKCAST Integer, intValue() in
			// sequence. A read followed by a null check or by anything else is not counted.
			AbstractInsnNode read = nextRealInstruction(instruction);
			if (!isInvocation(read, Opcodes.INVOKEVIRTUAL, ITEM_STACK, GET, GET_DESC)) {
				continue;
			}
			AbstractInsnNode cast = nextRealInstruction(read);
			// The null check comes first because getOpcode would otherwise be called on a missing
			// instruction at the end of the method.
			if (cast == null || cast.getOpcode() != Opcodes.CHECKCAST
					|| !(cast instanceof TypeInsnNode typeInsn)
					|| !INTEGER.equals(typeInsn.desc)) {
				continue;
			}
			AbstractInsnNode unbox = nextRealInstruction(cast);
			if (!isInvocation(unbox, Opcodes.INVOKEVIRTUAL, INTEGER, INT_VALUE, INT_VALUE_DESC)) {
				continue;
			}
			count++;
		}
		return count;
	}

	/**
	 * Counts every {@code ItemStack.get(DataComponentType)} invocation in
	 * {@code performRecipe}, whatever follows it.
	 */
	public static int countComponentReads(ClassNode windingMachineBlockEntity) {
		MethodNode performRecipe = findMethod(windingMachineBlockEntity, PERFORM_RECIPE, PERFORM_RECIPE_DESC);
		if (performRecipe == null) {
			return 0;
		}

		int count = 0;
		for (AbstractInsnNode instruction = performRecipe.instructions.getFirst();
				instruction != null;
				instruction = instruction.getNext()) {
			// Counts reads of any component, not only SPOOL_AMOUNT, so for the same class the
			// result is never less than countUnguardedSpoolAmountReads.
			if (isInvocation(instruction, Opcodes.INVOKEVIRTUAL, ITEM_STACK, GET, GET_DESC)) {
				count++;
			}
		}
		return count;
	}

	private static boolean isSpoolAmountGetstatic(AbstractInsnNode instruction) {
		return instruction.getOpcode() == Opcodes.GETSTATIC
				&& instruction instanceof FieldInsnNode field
				&& TFMG_DATA_COMPONENTS.equals(field.owner)
				&& SPOOL_AMOUNT_FIELD.equals(field.name)
				&& DATA_COMPONENT_TYPE_DESC.equals(field.desc);
	}

	private static boolean isInvocation(
			AbstractInsnNode instruction,
			int opcode,
			String owner,
			String name,
			String descriptor) {
		return instruction != null
				&& instruction.getOpcode() == opcode
				&& instruction instanceof MethodInsnNode invocation
				&& owner.equals(invocation.owner)
				&& name.equals(invocation.name)
				&& descriptor.equals(invocation.desc);
	}

	/** The next instruction that is not a label, line number or frame node. */
	private static AbstractInsnNode nextRealInstruction(AbstractInsnNode instruction) {
		if (instruction == null) {
			return null;
		}
		AbstractInsnNode next = instruction.getNext();
		// Labels, line numbers and frames report opcode -1 and are skipped. A null result means
		// the method ends here.
		while (next != null && next.getOpcode() < 0) {
			next = next.getNext();
		}
		return next;
	}

	/** Int constants: iconst_* by opcode, bipush/sipush/ldc by operand. */
	private static OptionalInt intConstant(AbstractInsnNode instruction) {
		if (instruction == null) {
			return OptionalInt.empty();
		}
		int opcode = instruction.getOpcode();
		if (opcode >= Opcodes.ICONST_M1 && opcode <= Opcodes.ICONST_5) {
			// ICONST_M1 through ICONST_5 are consecutive opcodes, so subtracting ICONST_0 gives
			// -1..5; e.g. ICONST_3 yields 3.
			return OptionalInt.of(opcode - Opcodes.ICONST_0);
		}
		if ((opcode == Opcodes.BIPUSH || opcode == Opcodes.SIPUSH)
				&& instruction instanceof IntInsnNode push) {
			// The operand already holds the signed value: -128..127 for BIPUSH and -32768..32767
			// for SIPUSH.
			return OptionalInt.of(push.operand);
		}
		// Only Integer LDC constants count; constants of any other type are ignored.
		if (opcode == Opcodes.LDC && instruction instanceof LdcInsnNode ldc
				&& ldc.cst instanceof Integer value) {
			return OptionalInt.of(value.intValue());
		}
		return OptionalInt.empty();
	}

	private static MethodNode findMethod(ClassNode classNode, String name, String descriptor) {
		// Returns the first method with a matching name and descriptor; inherited methods are not
		// searched.
		for (MethodNode method : classNode.methods) {
			if (name.equals(method.name) && descriptor.equals(method.desc)) {
				return method;
			}
		}
		return null;
	}
}
