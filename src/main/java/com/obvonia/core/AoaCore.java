/*
 * Sets up the mod when the loader constructs it. It installs the loading-failure rescue, registers
 * the common and client configs, and hooks the block, item, menu, attachment, condition and
 * narrative registries onto the mod event bus. It then attaches command, team, ore, machine-guard
 * and narrative listeners to the game event bus. Screen registration runs only on the client
 * distribution. The id helper gives other classes this mod's namespace for resource locations.
 */
package com.obvonia.core;

import com.obvonia.core.client.AoaCoreClientEvents;
import com.obvonia.core.command.AoaCoreCommands;
import com.obvonia.core.compat.astages.AStagesBridge;
import com.obvonia.core.diag.LoadingFailureRescue;
import com.obvonia.core.guard.MachineGuardEvents;
import com.obvonia.core.narrative.NarrativeDebugListener;
import com.obvonia.core.narrative.NarrativeEventTypes;
import com.obvonia.core.ore.OreVisionEvents;
import com.obvonia.core.registry.AoaCoreAttachments;
import com.obvonia.core.registry.AoaCoreBlocks;
import com.obvonia.core.registry.AoaCoreConditions;
import com.obvonia.core.registry.AoaCoreItems;
import com.obvonia.core.registry.AoaCoreMenuTypes;
import com.obvonia.core.team.AoaTeamEvents;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

@Mod(AoaCore.MOD_ID)
public final class AoaCore {
    public static final String MOD_ID = "aoacore";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once, at mod construction. LoadingFailureRescue.install() comes first so it is in place
     * before any of the later registration steps run.
     */
    public AoaCore(IEventBus modEventBus) {
        LoadingFailureRescue.install();
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, AoaCoreConfig.COMMON_SPEC);
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.CLIENT, AoaCoreConfig.CLIENT_SPEC);

        AoaCoreBlocks.register(modEventBus);
        AoaCoreItems.register(modEventBus);
        AoaCoreMenuTypes.register(modEventBus);
        AoaCoreAttachments.register(modEventBus);
        AoaCoreConditions.register(modEventBus);
        NarrativeEventTypes.register(modEventBus);
        // Screen classes exist only on the client, so this step is skipped on a dedicated server
        // by checking the running distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            AoaCoreClientEvents.register(modEventBus);
        }

        // These listeners go on NeoForge.EVENT_BUS, the game bus, rather than the mod bus passed
        // in, because commands, logins, drops, respawns and block breaks are game events.
        NeoForge.EVENT_BUS.addListener(AoaCoreCommands::register);
        NeoForge.EVENT_BUS.addListener(AoaCore::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(AoaTeamEvents::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(AoaTeamEvents::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(AoaTeamEvents::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(OreVisionEvents::onBlockDrops);
        NeoForge.EVENT_BUS.addListener(MachineGuardEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(MachineGuardEvents::onBlockDrops);
        NeoForge.EVENT_BUS.addListener(NarrativeDebugListener::onPost);
    }

    /**
     * Example: id("soul_pact") gives aoacore:soul_pact.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Logs the stage bridge's status once, just before the server starts.
     */
    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        AStagesBridge.logStartupStatus();
    }
}
