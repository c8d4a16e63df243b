/*
 * Checks the two tests MacabreDevTickContract applies to its crash site. supportsVersion accepts
 * 1.0.1 but not 1.0.2. matchesCrashSite accepts the TARGET class when its METHOD is public static
 * and reads POUCH_TEST.on once, and rejects a non-static method, two reads, or an unrelated class.
 */
package com.obvonia.core.compat.macabre;

import static com.obvonia.core.compat.macabre.MacabreDevTickContract.*;
import static com.obvonia.core.mixin.TestClasses.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.objectweb.asm.Opcodes.*;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodNode;

class MacabreDevTickContractTest {
    /**
     * Builds the TARGET class with its METHOD set to the given access flags and that many
     * GETSTATIC reads of the boolean POUCH_TEST.on, so each case changes one property of the site.
     */
    private static ClassNode devCheck(int access, int pouchTestReads) {
        ClassNode c = cls(TARGET);
        MethodNode tick = method(c, METHOD, METHOD_DESC);
        tick.access = access;
        for (int i = 0; i < pouchTestReads; i++) {
            tick.instructions.add(new FieldInsnNode(GETSTATIC, POUCH_TEST, "on", "Z"));
        }
        return c;
    }

    @Test
    void crashSiteIsVersion101sStaticTickReadingThePouchTestOnce() {
        assertTrue(supportsVersion("1.0.1"));
        assertFalse(supportsVersion("1.0.2"));
        assertTrue(matchesCrashSite(devCheck(ACC_PUBLIC | ACC_STATIC, 1)));
        assertFalse(matchesCrashSite(devCheck(ACC_PUBLIC, 1)));
        assertFalse(matchesCrashSite(devCheck(ACC_PUBLIC | ACC_STATIC, 2)));
        assertFalse(matchesCrashSite(cls("com/curseforge/macabrefix/Other")));
    }
}
