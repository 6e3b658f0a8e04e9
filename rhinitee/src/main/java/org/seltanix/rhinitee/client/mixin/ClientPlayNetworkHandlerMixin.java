/*
 * Mixin into class_634 that turns each call of method_11079 into a TpsTracker.onWorldTimeUpdate
 * call. The packet's contents are never read; only the moment of the call matters.
 */
package org.seltanix.rhinitee.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2761;
import net.minecraft.class_634;

import org.seltanix.rhinitee.client.util.TpsTracker;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds TpsTracker with each world-time update, which the server sends every 20 ticks.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {
    /**
     * At HEAD the hook runs before the handler's own body, so the time is taken as the update
     * arrives, whatever the body then does.
     */
    @Inject(method = "method_11079", at = @At("HEAD"))
    private void rhinitee$onWorldTimeUpdate(class_2761 packet, CallbackInfo ci) {
        TpsTracker.onWorldTimeUpdate();
    }
}
