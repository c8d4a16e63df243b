package com.obvonia.core.mixin.astages;

import net.minecraft.world.inventory.SmithingMenu;

import org.spongepowered.asm.mixin.Mixin;

// Low-priority marker mixin on SmithingMenu with no injections.
@Mixin(value = SmithingMenu.class, priority = 100)
public abstract class AStagesSmithingClientFolderGuardMixin {
}
