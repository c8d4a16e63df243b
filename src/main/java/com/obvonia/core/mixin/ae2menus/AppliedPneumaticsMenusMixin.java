/*
 * Targets APMenus with no members, so it adds nothing; @Pseudo lets that class be absent at load.
 */
package com.obvonia.core.mixin.ae2menus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.wintercogs.appliedpneumatics.common.init.APMenus", remap = false)
public abstract class AppliedPneumaticsMenusMixin {
}
