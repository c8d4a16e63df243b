package com.obvonia.core.condition;

import com.obvonia.core.AoaCore;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Inert custom-recipe marker. The condition cannot inspect a player, so it always allows
 * the recipe and logs a one-time warning the first time it is tested.
 */
public record StageHeldRecipeCondition(String stage) implements ICondition {
    public static final MapCodec<StageHeldRecipeCondition> CODEC = RecordCodecBuilder.mapCodec(instance ->
        instance.group(
            Codec.STRING.fieldOf("stage").forGetter(StageHeldRecipeCondition::stage)
        ).apply(instance, StageHeldRecipeCondition::new)
    );

    private static boolean warned;

    @Override
    public boolean test(IContext context) {
        if (!warned) {
            warned = true;
            AoaCore.LOGGER.warn("[AoA Core] aoacore:stage_held recipe condition cannot inspect a player in NeoForge 1.21.1; deferring authority and allowing the recipe.");
        }
        return true;
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
