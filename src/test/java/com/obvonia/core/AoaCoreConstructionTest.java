/*
 * Constructs the mod by hand on a new event bus, then checks that registration adds the Soul Pact
 * item, the investiture altar block and both narrative event types. The order matters: the
 * container is listed and made active before the constructor runs, and it is cleared after the
 * constructor. Registration events are posted only once construction is done.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.narrative.NarrativeEventTypes;
import com.obvonia.core.world.InvestitureAltarBlock;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.registries.GameData;
import org.junit.jupiter.api.Test;

class AoaCoreConstructionTest {
    @Test
    void constructionRegistersTheModsEntries() {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(new ModInfo(AoaCore.MOD_ID, "1.0.0"), modBus);
        ModList.get().add(container);
        ModLoadingContext.get().setActiveContainer(container);
        new AoaCore(modBus);
        ModLoadingContext.get().setActiveContainer(null);
        GameData.postRegisterEvents();

        assertTrue(BuiltInRegistries.ITEM.containsKey(AoaCore.id("soul_pact")));
        // The altar must come back as the mod's own block class, not merely exist under its id.
        assertInstanceOf(InvestitureAltarBlock.class, BuiltInRegistries.BLOCK.get(AoaCore.id("investiture_altar")));
        assertTrue(NarrativeEventTypes.REGISTRY.containsKey(AoaCore.id("test_event")));
        assertTrue(NarrativeEventTypes.REGISTRY.containsKey(AoaCore.id("investiture")));
    }
}
