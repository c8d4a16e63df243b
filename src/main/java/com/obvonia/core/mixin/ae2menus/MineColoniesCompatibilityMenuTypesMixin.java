/*
 * Targets ModuleMenuTypes with no members, so it changes nothing; @Pseudo lets that class be
 * absent at load.
 */
package com.obvonia.core.mixin.ae2menus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "steve_gall.minecolonies_compatibility.module.common.ae2.init.ModuleMenuTypes", remap = false)
public abstract class MineColoniesCompatibilityMenuTypesMixin {
}
