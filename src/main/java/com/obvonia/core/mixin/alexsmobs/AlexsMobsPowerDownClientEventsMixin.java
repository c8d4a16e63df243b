/*
 * Takes over two Alex's Mobs client handlers while the local player has the Power Down effect, by
 * injecting at their head and cancelling them. Each injector checks for a player, the effect, a
 * non-null instance and an EffectPowerDown value, and returns early otherwise so the original
 * handler runs. The star handler sets brightness to zero, and the fog handler pulls the far plane
 * in over the effect's first twenty ticks and out again over its last ones.
 */
package com.obvonia.core.mixin.alexsmobs;

import com.github.alexthe666.alexsmobs.effect.AMEffectRegistry;
import com.github.alexthe666.alexsmobs.effect.EffectPowerDown;
import com.github.alexthe666.citadel.client.event.EventGetStarBrightness;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.github.alexthe666.alexsmobs.client.event.ClientEvents", remap = false)
public abstract class AlexsMobsPowerDownClientEventsMixin {

    @Inject(method = "onGetStarBrightness(Lcom/github/alexthe666/citadel/client/event/EventGetStarBrightness;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void aoa$fixGetStarBrightness(EventGetStarBrightness event, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !player.hasEffect(AMEffectRegistry.POWER_DOWN)) {
            return;
        }

        MobEffectInstance instance = player.getEffect(AMEffectRegistry.POWER_DOWN);
        if (instance == null) {
            return;
        }

        Holder<MobEffect> effectHolder = instance.getEffect();
        if (!(effectHolder.value() instanceof EffectPowerDown)) {
            return;
        }

        // Cancel the original handler and replicate with TriState fix
        event.setBrightness(0.0F);
        // A TRUE result goes with the zero brightness, and ci.cancel() keeps the original body
        // from running.
        event.setResult(TriState.TRUE);
        ci.cancel();
    }

    @Inject(method = "onFogDensity(Lnet/neoforged/neoforge/client/event/ViewportEvent$RenderFog;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void aoa$fixFogDensity(ViewportEvent.RenderFog event, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !player.hasEffect(AMEffectRegistry.POWER_DOWN)) {
            return;
        }

        FogType fogType = event.getCamera().getFluidInCamera();
        // Any fog type other than NONE, such as fluid fog, leaves the original handler to run.
        if (fogType != FogType.NONE) {
            return;
        }

        MobEffectInstance instance = player.getEffect(AMEffectRegistry.POWER_DOWN);
        if (instance == null) {
            return;
        }

        Holder<MobEffect> effectHolder = instance.getEffect();
        if (!(effectHolder.value() instanceof EffectPowerDown effect)) {
            return;
        }

        // Cancel the original handler and replicate its fog adjustment
        float farPlane = event.getFarPlaneDistance();
        int duration = instance.getDuration();
        float partialTick = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        // Takes the smaller of active ticks and remaining ticks, each plus the partial tick, caps
        // it at 20 and scales it to 0..1. For example, active 10, partial 0.5 and duration 300
        // give 10.5 * 0.05 = 0.525, while 4 ticks left with partial 0 give 0.2.
        float t = Math.min(20.0F, Math.min(effect.getActiveTime() + partialTick, duration + partialTick)) * 0.05F;
        event.setNearPlaneDistance(-8.0F);
        // Moves from the current far plane at t = 0 to 8 at t = 1, so farPlane 200 with t 0.525
        // gives 8 + 0.475 * 192 = 99.2; a far plane below 8 gives exactly 8.
        float newFar = 8.0F + (1 - t) * Math.max(0, farPlane - 8.0F);
        event.setFarPlaneDistance(newFar);
        // The fog event applies the new distances only when cancelled, and ci.cancel() then skips
        // the original handler.
        event.setCanceled(true);
        ci.cancel();
    }
}
