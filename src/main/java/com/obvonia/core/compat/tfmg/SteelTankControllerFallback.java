package com.obvonia.core.compat.tfmg;

import java.util.concurrent.atomic.AtomicBoolean;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Support for the null fallback around TFMG's steel tank {@code getControllerBE()} lookups.
 *
 * <p>Provides the injection target string, once-per-site report latches, and bytecode
 * scans that count the controller lookups inside the affected methods.
 */
public final class SteelTankControllerFallback {
	public static final String STEEL_TANK_BLOCK_ENTITY =
			"com/drmangotea/tfmg/content/decoration/tanks/steel/SteelTankBlockEntity";

	public static final String STEEL_TANK_BLOCK =
			"com/drmangotea/tfmg/content/decoration/tanks/steel/SteelTankBlock";

	public static final String GET_CONTROLLER_BE = "getControllerBE";

	public static final String GET_CONTROLLER_BE_DESC =
			"()Lcom/drmangotea/tfmg/content/decoration/tanks/steel/SteelTankBlockEntity;";

	public static final String ADD_TO_GOGGLE_TOOLTIP = "addToGoggleTooltip";

	public static final String ADD_TO_GOGGLE_TOOLTIP_DESC = "(Ljava/util/List;Z)Z";

	public static final String UPDATE_TOWER_STATE = "updateTowerState";

	public static final String UPDATE_TOWER_STATE_DESC =
			"(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZZ)Z";

	public static final int EXPECTED_GOGGLE_TOOLTIP_LOOKUPS = 4;

	public static final int EXPECTED_TOWER_STATE_LOOKUPS = 4;

	/**
	 * Once-per-site report latches, lock-free via {@link AtomicBoolean}.
	 */
	public enum Site {
		GOGGLE_TOOLTIP,
		TOWER_STATE;

		/**
		 * Each constant holds its own latch, and since enum constants are single instances, every
		 * caller in the process shares that latch.
		 */
		private final AtomicBoolean reported = new AtomicBoolean();
	}

	private SteelTankControllerFallback() {
	}

	/**
	 * Mixin target string for the {@code getControllerBE()} invocation on the steel tank
	 * block entity.
	 */
	public static String controllerLookupInjectionTarget() {
		// Builds the owner-qualified form "L<owner>;<name><descriptor>", e.g.
		// "Lcom/.../SteelTankBlockEntity;getControllerBE()Lcom/.../SteelTankBlockEntity;".
		return "L" + STEEL_TANK_BLOCK_ENTITY + ";" + GET_CONTROLLER_BE + GET_CONTROLLER_BE_DESC;
	}

	/**
	 * @return true the first time it is called for a site, until the site is re-armed.
	 */
	public static boolean claimReport(Site site) {
		// Of several concurrent callers only one sees the flag flip from false to true, so a site
		// is reported once until resetReport re-arms it.
		return site.reported.compareAndSet(false, true);
	}

	/** Re-arms the report latch of a site. */
	static void resetReport(Site site) {
		site.reported.set(false);
	}

	/**
	 * Counts the {@code getControllerBE()} invocations in a method; 0 when the class does
	 * not declare the method.
	 */
	public static int countControllerLookups(ClassNode owner, String methodName, String methodDesc) {
		MethodNode method = findMethod(owner, methodName, methodDesc);
		if (method == null) {
			return 0;
		}
		int count = 0;
		// Labels and line number nodes in the list never match, because isControllerLookup
		// requires a method invocation.
		for (AbstractInsnNode instruction = method.instructions.getFirst();
				instruction != null;
				instruction = instruction.getNext()) {
			if (isControllerLookup(instruction)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Whether the class itself declares a method with the given name and descriptor.
	 */
	public static boolean declaresMethod(ClassNode owner, String methodName, String methodDesc) {
		return findMethod(owner, methodName, methodDesc) != null;
	}

	private static boolean isControllerLookup(AbstractInsnNode instruction) {
		// Only an INVOKEVIRTUAL with exactly this owner, name and descriptor counts; a call made
		// through another owner class is not counted.
		return instruction.getOpcode() == Opcodes.INVOKEVIRTUAL
				&& instruction instanceof MethodInsnNode invocation
				&& STEEL_TANK_BLOCK_ENTITY.equals(invocation.owner)
				&& GET_CONTROLLER_BE.equals(invocation.name)
				&& GET_CONTROLLER_BE_DESC.equals(invocation.desc);
	}

	private static MethodNode findMethod(ClassNode classNode, String name, String descriptor) {
		for (MethodNode method : classNode.methods) {
			// Both name and descriptor must match because overloads share a name; the first
			// declared match wins.
			if (name.equals(method.name) && descriptor.equals(method.desc)) {
				return method;
			}
		}
		return null;
	}
}
