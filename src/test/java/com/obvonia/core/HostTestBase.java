package com.obvonia.core;

import com.obvonia.core.team.AoaTeamSavedData;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/**
 * A stand-in server started in-process on a fresh game folder for each test (the mods load once per JVM), with the
 * AStages stand-in restricting iron ore (shown as stone) and raw iron to the stage iron_age.
 */
abstract class HostTestBase {
    @TempDir
    Path dir;
    Host host;

    @BeforeEach
    void start() throws IOException {
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("astages_restrictions.txt"),
                "ore iron_age minecraft:iron_ore minecraft:stone\nitem iron_age minecraft:raw_iron\n");
        host = Host.start(dir, dist(), leftOut());
    }

    /** The client's tests override this (a JVM loads the mods for one dist). */
    Dist dist() {
        return Dist.DEDICATED_SERVER;
    }

    /** Mod ids this test's run leaves out. */
    String[] leftOut() {
        return new String[0];
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    void restart() {
        host.stop();
        host = Host.start(dir, dist(), leftOut());
    }

    /** Runs console lines; returns what they printed. */
    String run(String... lines) {
        return Arrays.stream(lines).map(host::run).collect(Collectors.joining());
    }

    ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    AoaTeamSavedData teams() {
        return AoaTeamSavedData.get(host.server());
    }

    static int count(String text, String part) {
        return (text.length() - text.replace(part, "").length()) / part.length();
    }
}
