package com.obvonia.core;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** A stand-in server started in-process on a fresh game folder for each test (the mods load once per JVM). */
abstract class HostTestBase {
    @TempDir
    Path dir;
    Host host;

    @BeforeEach
    void start() {
        host = Host.start(dir, Dist.DEDICATED_SERVER);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    void restart() {
        host.stop();
        host = Host.start(dir, Dist.DEDICATED_SERVER);
    }

    /** Runs console lines; returns what they printed. */
    String run(String... lines) {
        return Arrays.stream(lines).map(host::run).collect(Collectors.joining());
    }

    ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }
}
