// Stand-in for TFMG: its data component types, compile-level (only a mixin uses one).
package com.drmangotea.tfmg.registry;

import net.minecraft.core.component.DataComponentType;

public final class TFMGDataComponents {
    public static final DataComponentType<Integer> SPOOL_AMOUNT = new DataComponentType<>("tfmg:spool_amount");

    private TFMGDataComponents() {
    }
}
