package com.obvonia.core.mixin;

import static com.obvonia.core.mixin.TestClasses.log;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.MixinConfigInstaller;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import org.junit.jupiter.api.Test;

class MixinConfigInstallerTest {
    @Test
    void eachPluginIsAskedAboutEachMixinOfTheTomlsConfigs() throws Exception {
        Path classes = Path.of(AoaCoreMixinPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ModFileInfo aoacore = new ModFileInfo(new ModFile(classes), List.of(new ModInfo("aoacore", "1.0.0")));
        List<String> configs = Pattern.compile("config = \"(.+)\"").matcher(Files.readString(classes.resolve("META-INF/neoforge.mods.toml")))
                .results().map(match -> match.group(1)).toList();
        assertEquals(4, configs.size());

        String server = log(() -> MixinConfigInstaller.install(aoacore, configs));
        assertEquals(17, server.lines().filter(line -> line.contains("INFO Mixin - ")).count(), server);
        for (String line : List.of(
                "TFMG Winding Machine spool guard skipped: TFMG absent",
                "aoacore.mixins.json: com.obvonia.core.mixin.tfmg.WindingMachineSpoolAmountMixin"
                        + " -> com.drmangotea.tfmg.content.machinery.misc.winding_machine.WindingMachineBlockEntity: skipped",
                "Create ContinuousOBBCollider null-axis workaround skipped: Create absent",
                "level.dat depth-rescue read (NbtIo) applied",
                "com.obvonia.core.mixin.leveldat.NbtIoRescueReadMixin -> net.minecraft.nbt.NbtIo: applied",
                "AStages Entity changed-chunk position safety patch skipped: AStages absent",
                "aoacore.core.mixins.json: com.obvonia.core.mixin.macabre.MacabreDevTickServerMixin"
                        + " -> com.curseforge.macabrefix.MacabreDevCheck: applied")) {
            assertTrue(server.contains(line), line + " in\n" + server);
        }
        assertFalse(server.contains("AlexsMobs"));

        FMLEnvironment.dist = Dist.CLIENT;
        String client = log(() -> MixinConfigInstaller.install(aoacore, configs));
        assertEquals(18, client.lines().filter(line -> line.contains("INFO Mixin - ")).count(), client);
        assertTrue(client.contains("AlexsMobs Power Down fog crash fix skipped: AlexsMobs absent"), client);
    }
}
