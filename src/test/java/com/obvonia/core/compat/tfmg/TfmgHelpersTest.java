/*
 * Tests two TFMG helpers. SteelTankControllerFallback grants one report claim per site.
 * WindingMachineSpoolAmount extracts the fresh spool amount from SpoolItem's crafting bytecode,
 * replaces an amount of 0 with a fallback and grants its substitution report once.
 */
package com.obvonia.core.compat.tfmg;

import static com.obvonia.core.compat.tfmg.WindingMachineSpoolAmount.*;
import static com.obvonia.core.mixin.TestClasses.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.objectweb.asm.Opcodes.*;

import java.util.OptionalInt;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;

class TfmgHelpersTest {
    @Test
    void controllerFallbackIsReportedOncePerSite() {
        assertTrue(SteelTankControllerFallback.claimReport(SteelTankControllerFallback.Site.GOGGLE_TOOLTIP));
        assertFalse(SteelTankControllerFallback.claimReport(SteelTankControllerFallback.Site.GOGGLE_TOOLTIP));
        assertTrue(SteelTankControllerFallback.claimReport(SteelTankControllerFallback.Site.TOWER_STATE));
    }

    @Test
    void freshSpoolAmountIsTheOneUnambiguousPositiveConstant() {
        ClassNode spool = cls("com/drmangotea/tfmg/content/machinery/misc/winding_machine/SpoolItem");
        MethodNode crafted = method(spool, ON_CRAFTED_BY, ON_CRAFTED_BY_DESC);
        // Stores of 750, an interrupted 100 and 750 again still yield 750, so the NOP-broken store
        // does not count against the two that agree.
        setSpoolAmount(crafted, new LdcInsnNode(750), false);
        setSpoolAmount(crafted, new IntInsnNode(BIPUSH, 100), true);
        setSpoolAmount(crafted, new LdcInsnNode(750), false);
        assertEquals(OptionalInt.of(750), extractFreshAmount(spool));
        // A further clean store of 5 leaves two different amounts, and extraction gives up with
        // empty.
        setSpoolAmount(crafted, new InsnNode(ICONST_5), false);
        assertEquals(OptionalInt.empty(), extractFreshAmount(spool));

        // An extracted 0 is replaced by FALLBACK_FRESH_AMOUNT, while 750 is kept as is.
        assertEquals(FALLBACK_FRESH_AMOUNT, adoptFreshAmount(OptionalInt.of(0)));
        assertEquals(750, adoptFreshAmount(OptionalInt.of(750)));
        assertTrue(claimSubstitutionReport());
        assertFalse(claimSubstitutionReport());
    }
}
