package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Jobs 3, 22 and 4 in a run that leaves the AStages mod out and has no loading error. */
class WithoutAStagesTest {
    @TempDir
    Path dir;

    @Test
    void bridgeWarnsStatusFailsAndCrashWritesNoReport() {
        Host host = Host.start(dir, Dist.DEDICATED_SERVER, "astages");
        assertFalse(ModList.get().isLoaded("astages"));
        assertTrue(host.logged().contains("WARN com.obvonia.core.AoaCore - [AoA Core] AStages bridge status: loaded=false holder_api=false"));
        String status = host.run("aoacore astages status");
        assertTrue(status.startsWith("AoA Core AStages bridge: loaded=false holder_api=false stage_possession_read=false ore_lookup=false"));
        assertTrue(status.contains("\n  AStages loaded=false\n  holder_api=false reason=\"AStages mod is not loaded\"\n"));
        assertTrue(status.endsWith("Result: 0\n"));
        host.run("join A");
        assertTrue(host.run("aoacore astages test-resource A minecraft:raw_iron").contains("item minecraft:raw_iron: astages_restricts=false"));
        host.run("crash");
        assertTrue(host.logged().contains("uncaught exception on Console crash with 0 pending mod-loading error(s) and 0 pending warning(s)"));
        assertFalse(Files.exists(dir.resolve("crash-reports")));
        host.stop();
    }
}
