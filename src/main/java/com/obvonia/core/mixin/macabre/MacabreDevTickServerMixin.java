package com.obvonia.core.mixin.macabre;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Forces the {@code PouchTabDevTest.on} gate read inside {@code MacabreDevCheck.onServerTick} to {@code false},
 * so the server tick listener never runs the client-only pouch test.
 */
@Mixin(targets = "com.curseforge.macabrefix.MacabreDevCheck", remap = false)
abstract class MacabreDevTickServerMixin {
    /**
     * require = 1 makes loading fail if this GETSTATIC is not found, so a renamed field cannot
     * silently let the test run again.
     */
    @Redirect(
            method = "onServerTick(Lnet/neoforged/neoforge/event/tick/ServerTickEvent$Post;)V",
            at = @At(value = "FIELD", target = "Lcom/curseforge/macabrefix/eye/PouchTabDevTest;on:Z", opcode = Opcodes.GETSTATIC),
            require = 1,
            remap = false
    )
    private static boolean aoa$skipClientOnlyPouchTest() {
        // Only this read sees false; the field itself and its other readers keep their value.
        return false;
    }
}
