/*
 * Checks, by inspecting an ASM class tree, whether a class has the exact shape this module
 * expects. That shape is the TARGET class with one static server-tick handler of the given
 * descriptor, which reads the boolean static field on of the POUCH_TEST class exactly once.
 * supportsVersion limits the check to a single listed version string.
 */
package com.obvonia.core.compat.macabre;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class MacabreDevTickContract {
    public static final String TARGET = "com/curseforge/macabrefix/MacabreDevCheck";
    public static final String METHOD = "onServerTick";
    public static final String METHOD_DESC = "(Lnet/neoforged/neoforge/event/tick/ServerTickEvent$Post;)V";
    public static final String POUCH_TEST = "com/curseforge/macabrefix/eye/PouchTabDevTest";

    private MacabreDevTickContract() {
    }

    /**
     * Only an exact string match passes; any other version, including null, is unsupported.
     */
    public static boolean supportsVersion(String macabreVersion) {
        return "1.0.1".equals(macabreVersion);
    }

    /**
     * A second read of the field anywhere in the handler makes pouchTests 2 and the result false.
     * A non-static method with the matching name and descriptor returns false at once.
     */
    public static boolean matchesCrashSite(final ClassNode classNode) {
        if (classNode == null || !TARGET.equals(classNode.name)) {
            return false;
        }
        int pouchTests = 0;
        int tickMethods = 0;
        for (MethodNode method : classNode.methods) {
            if (!METHOD.equals(method.name) || !METHOD_DESC.equals(method.desc)) {
                continue;
            }
            if ((method.access & Opcodes.ACC_STATIC) == 0) {
                return false;
            }
            tickMethods++;
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof FieldInsnNode field
                        && field.getOpcode() == Opcodes.GETSTATIC
                        && POUCH_TEST.equals(field.owner)
                        && "on".equals(field.name)
                        && "Z".equals(field.desc)) {
                    pouchTests++;
                }
            }
        }
        return tickMethods == 1 && pouchTests == 1;
    }
}
