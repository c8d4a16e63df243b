/*
 * Reads a mixin class as an ASM tree, finds its alwaysUpdateVelocity method by exact name and
 * descriptor, and counts the DeferredHolder get and isBound calls inside it. It also recognises a
 * NullPointerException by its message prefix, and keeps one process-wide flag so that only one
 * caller claims the fallback report until the flag is reset.
 */
package com.obvonia.core.compat.spectrum;

import java.util.concurrent.atomic.AtomicBoolean;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** Contract checks for Spectrum's entity velocity handler. */
public final class SpectrumTrackDeltasGuard {
    public static final String SPECTRUM_MOD_ID = "spectrum";
    /**
     * Package path segments, ending with the class file name.
     */
    public static final String[] SPECTRUM_ENTITY_TYPE_MIXIN_CLASS = new String[] {
        "de", "dafuqs", "spectrum", "mixin", "EntityTypeMixin.class"
    };

    public static final String ALWAYS_UPDATE_VELOCITY = "alwaysUpdateVelocity";
    public static final String ALWAYS_UPDATE_VELOCITY_DESC =
        "(Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable;)V";
    public static final String DEFERRED_HOLDER = "net/neoforged/neoforge/registries/DeferredHolder";
    public static final String GET = "get";
    public static final String GET_DESC = "()Ljava/lang/Object;";
    public static final String IS_BOUND = "isBound";
    public static final String IS_BOUND_DESC = "()Z";

    public static final int EXPECTED_UNGUARDED_HOLDER_DEREFS = 3;
    public static final String UNBOUND_VALUE_PREFIX = "Trying to access unbound value:";

    /**
     * Starts false and is shared across threads; set by the first successful claim.
     */
    private static final AtomicBoolean FALLBACK_REPORTED = new AtomicBoolean();

    private SpectrumTrackDeltasGuard() {}

    public static boolean declaresAlwaysUpdateVelocity(ClassNode spectrumMixinClass) {
        return findAlwaysUpdateVelocity(spectrumMixinClass) != null;
    }

    public static int countUnguardedHolderDerefs(ClassNode spectrumMixinClass) {
        return countCalls(spectrumMixinClass, GET, GET_DESC);
    }

    public static int countBoundChecks(ClassNode spectrumMixinClass) {
        return countCalls(spectrumMixinClass, IS_BOUND, IS_BOUND_DESC);
    }

    private static int countCalls(ClassNode owner, String name, String desc) {
        // An absent handler yields 0, the same as a handler with no such calls, so use
        // declaresAlwaysUpdateVelocity to tell the two apart.
        MethodNode handler = findAlwaysUpdateVelocity(owner);
        if (handler == null) {
            return 0;
        }

        int count = 0;
        for (AbstractInsnNode insn = handler.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // Owner, name and descriptor must all match exactly, so a call through any other owner
            // class is not counted.
            if (insn instanceof MethodInsnNode call
                && DEFERRED_HOLDER.equals(call.owner)
                && name.equals(call.name)
                && desc.equals(call.desc)) {
                count++;
            }
        }
        return count;
    }

    private static MethodNode findAlwaysUpdateVelocity(ClassNode owner) {
        // The first method matching both name and descriptor wins.
        for (MethodNode method : owner.methods) {
            if (ALWAYS_UPDATE_VELOCITY.equals(method.name)
                && ALWAYS_UPDATE_VELOCITY_DESC.equals(method.desc)) {
                return method;
            }
        }
        return null;
    }

    public static boolean isUnboundHolderNpe(NullPointerException e) {
        String message = e.getMessage();
        // A null message returns false rather than throwing.
        return message != null && message.startsWith(UNBOUND_VALUE_PREFIX);
    }

    /** Whether the caller should emit the first fallback report. */
    public static boolean claimFallbackReport() {
        // Only one caller sees true per reset; concurrent callers lose the compare-and-set and get
        // false.
        return FALLBACK_REPORTED.compareAndSet(false, true);
    }

    static void resetFallbackReport() {
        // Lets the next claimFallbackReport call return true again.
        FALLBACK_REPORTED.set(false);
    }
}
