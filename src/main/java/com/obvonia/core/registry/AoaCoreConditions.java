/*
 * Registers a stage_held condition in two separate registries: once as a recipe condition
 * serializer and once as a loot item condition type. Both use the same path under the mod
 * namespace, which works because each registry has its own key space. register attaches both
 * deferred registers to the mod event bus; skipping either one leaves that condition unknown when
 * data is loaded.
 */
package com.obvonia.core.registry;

import com.obvonia.core.AoaCore;
import com.obvonia.core.condition.StageHeldLootCondition;
import com.obvonia.core.condition.StageHeldRecipeCondition;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class AoaCoreConditions {
    private static final DeferredRegister<MapCodec<? extends ICondition>> RECIPE_CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.CONDITION_SERIALIZERS, AoaCore.MOD_ID);

    private static final DeferredRegister<LootItemConditionType> LOOT_CONDITIONS =
            DeferredRegister.create(BuiltInRegistries.LOOT_CONDITION_TYPE, AoaCore.MOD_ID);

    /**
     * The registered value is the codec itself, because the condition serializer registry stores
     * MapCodecs directly.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<StageHeldRecipeCondition>> STAGE_HELD_RECIPE =
            RECIPE_CONDITIONS.register("stage_held", () -> StageHeldRecipeCondition.CODEC);

    /**
     * Loot conditions need a LootItemConditionType wrapped around the codec, not the bare codec.
     */
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> STAGE_HELD_LOOT =
            LOOT_CONDITIONS.register("stage_held", () -> new LootItemConditionType(StageHeldLootCondition.CODEC));

    private AoaCoreConditions() {
    }

    public static void register(IEventBus modEventBus) {
        RECIPE_CONDITIONS.register(modEventBus);
        LOOT_CONDITIONS.register(modEventBus);
    }
}
