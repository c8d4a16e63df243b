// Stand-in for the AStages mod: its mod class; restrictions are (re)read when a server is about to start.
package com.alessandro.astages;

import com.alessandro.astages.engine.ARestrictionManager;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

@Mod("astages")
public final class AStages {
    public AStages() {
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class,
                event -> ARestrictionManager.load(FMLPaths.CONFIGDIR.get().resolve("astages_restrictions.txt")));
    }
}
