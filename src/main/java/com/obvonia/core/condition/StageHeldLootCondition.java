package com.obvonia.core.condition;

import com.obvonia.core.registry.AoaCoreConditions;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * A loot condition that is authored but <strong>intentionally inert</strong>:
 * {@link #test} always returns {@code true}.
 *
 * <p>The {@code stage} field is only carried through the codec; it never filters loot.
 */
public record StageHeldLootCondition(String stage) implements LootItemCondition {
    public static final MapCodec<StageHeldLootCondition> CODEC = RecordCodecBuilder.mapCodec(instance ->
        instance.group(
            Codec.STRING.fieldOf("stage").forGetter(StageHeldLootCondition::stage)
        ).apply(instance, StageHeldLootCondition::new)
    );

    @Override
    public LootItemConditionType getType() {
        return AoaCoreConditions.STAGE_HELD_LOOT.get();
    }

    @Override
    public boolean test(LootContext context) {
        // Intentionally inert: every loot context passes.
        return true;
    }
}
