/*
 * Starts one dedicated server for the whole class in a temporary folder. Before starting, it
 * writes a mods/broken folder whose toml declares a mod with no class. The tests then check the
 * mod's registrations, its creative-tab entries, its start-up log lines and its crash rescue.
 * Every test shares the host and its log, so strings and counts read from the log cover all lines
 * since start.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.narrative.NarrativeEventTypes;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** A dedicated server with AStages and a mod in mods/ that fails to load (no @Mod class). */
class StartJobsTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws IOException {
        // Only META-INF/neoforge.mods.toml is written, as a mod jar would lay it out, and the
        // pending loading error checked in the crash test comes from it.
        Path toml = Files.createDirectories(dir.resolve("mods/broken/META-INF")).resolve("neoforge.mods.toml");
        Files.writeString(toml, "[[mods]]\nmodId = \"broken\"\n");
        // Started once before any test, so every test sees the same registries and the same log.
        host = Host.start(dir, Dist.DEDICATED_SERVER);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void modConstruction() {
        assertNotNull(BuiltInRegistries.MENU.get(AoaCore.id("soul_pact")));
        assertNotNull(NeoForgeRegistries.ATTACHMENT_TYPES.get(AoaCore.id("player_ledger")));
        assertNotNull(NeoForgeRegistries.CONDITION_SERIALIZERS.get(AoaCore.id("stage_held")));
        assertNotNull(BuiltInRegistries.LOOT_CONDITION_TYPE.get(AoaCore.id("stage_held")));
        // Exactly two narrative event types are registered after construction.
        assertEquals(2, NarrativeEventTypes.list().size());
        Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new HashMap<>();
        // Posting the event by hand gathers into the map whatever screen constructors the
        // listeners register.
        ModLoader.postEvent(new RegisterMenuScreensEvent(screens));
        assertTrue(screens.isEmpty(), "the screen is registered on the client only");
    }

    @Test
    void creativeTabs() {
        // The tools and ingredients tabs list the same three items in this order, and
        // building_blocks gets none.
        String entries = "aoacore:soul_pact (Soul Pact), aoacore:unidentified_mineral (Unidentified Mineral), "
                + "aoacore:investiture_altar (Investiture Altar)\n";
        assertEquals("Tab tools_and_utilities: " + entries, host.run("tab tools_and_utilities"));
        assertEquals("Tab ingredients: " + entries, host.run("tab ingredients"));
        assertEquals("Tab building_blocks: empty\n", host.run("tab building_blocks"));
    }

    @Test
    void bridgeStatusLoggedAtInfo() {
        // The INFO form appears when AStages is present; stage_possession_read stays false even
        // though the other lookups are true.
        assertTrue(host.logged().contains("INFO com.obvonia.core.AoaCore - [AoA Core] AStages bridge status: loaded=true "
                + "holder_api=true stage_possession_read=false ore_lookup=true item_lookup=true\n"));
    }

    @Test
    void rescueReportWrittenOncePerRun() throws IOException {
        // Two crash commands produce two logged exceptions but only one report file.
        host.run("crash");
        host.run("crash");
        String log = host.logged();
        // The one pending error is the broken mod, which has no mod class.
        assertTrue(log.contains("[AoA Core] uncaught exception on Console crash with 1 pending mod-loading error(s) and 0 pending warning(s)"));
        assertTrue(log.contains("[AoA Core] pending loading error: ERROR: standin.modloading.missing_mod_class [broken] (mod: broken)"));
        assertEquals(2, HostTestBase.count(log, "Exception in thread \"Console crash\""), "the previous handler still reports");
        // Reports are written under the server folder's crash-reports directory with the
        // aoacore-loading-rescue- prefix.
        try (Stream<Path> reports = Files.list(dir.resolve("crash-reports"))) {
            List<String> names = reports.map(report -> report.getFileName().toString()).toList();
            assertEquals(1, names.size());
            assertTrue(names.get(0).startsWith("aoacore-loading-rescue-"));
        }
    }

    @Test
    void mixinPluginsAnsweredAtStart() {
        String log = host.logged();
        // The whole log is passed as the message, so a wrong count shows every Mixin line.
        assertEquals(17, HostTestBase.count(log, "INFO Mixin - "), log);
        // Each plugin logs whether it applied or was skipped; TFMG is absent here, so its spool
        // guard is skipped.
        for (String line : List.of("[AoA Core] TFMG Winding Machine spool guard skipped: TFMG absent\n",
                "[AoA Core] level.dat lithostitched noise settings save normalization applied\n", "[AoA Core] level.dat depth-rescue read applied\n",
                "[AoA Core] level.dat depth-rescue read (NbtIo) applied\n",
                "INFO Mixin - aoacore.mixins.json: com.obvonia.core.mixin.leveldat.NbtIoRescueReadMixin -> net.minecraft.nbt.NbtIo: applied\n")) {
            assertTrue(log.contains(line), line);
        }
    }
}
