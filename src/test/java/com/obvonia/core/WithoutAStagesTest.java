/*
 * Starts the host without the astages mod and checks what happens when the bridge cannot load. The
 * start-up status is logged at WARN. The status command fails with Result 0, and a resource test
 * reports no restriction. A crash is logged with zero pending errors, and no crash-reports folder
 * is created.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The bridge status and the rescue report in a run that leaves the AStages mod out and has no loading error. */
class WithoutAStagesTest extends HostTestBase {
    @Override
    String[] leftOut() {
        return new String[] {"astages"};
    }

    @Test
    void bridgeWarnsStatusFailsAndCrashWritesNoReport() {
        assertTrue(host.logged().contains("WARN com.obvonia.core.AoaCore - [AoA Core] AStages bridge status: loaded=false holder_api=false"));
        String status = run("aoacore astages status");
        assertTrue(status.startsWith("AoA Core AStages bridge: loaded=false holder_api=false stage_possession_read=false ore_lookup=false"));
        // The holder reason line states that AStages is not loaded.
        assertTrue(status.contains("\n  AStages loaded=false\n  holder_api=false reason=\"AStages mod is not loaded\"\n"));
        assertTrue(status.endsWith("Result: 0\n"));
        // With the bridge down, raw_iron is reported as not restricted.
        assertTrue(run("join A", "aoacore astages test-resource A minecraft:raw_iron").contains("item minecraft:raw_iron: astages_restricts=false"));
        run("crash");
        assertTrue(host.logged().contains("uncaught exception on Console crash with 0 pending mod-loading error(s) and 0 pending warning(s)"));
        assertFalse(Files.exists(dir.resolve("crash-reports")));
    }
}
