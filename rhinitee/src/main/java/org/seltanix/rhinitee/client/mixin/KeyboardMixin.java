/*
 * Mixin into class_309 that republishes each call of method_1466 as a KeyEvent through the
 * EventManager singleton, keeping only the key code and action.
 */
package org.seltanix.rhinitee.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;
import net.minecraft.class_3675;

import org.seltanix.rhinitee.client.events.EventManager;
import org.seltanix.rhinitee.client.events.KeyEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Posts every key action as a KeyEvent before the open screen gets it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public class KeyboardMixin {
    @Inject(method = "method_1466", at = @At("HEAD"))
    private void rhinitee$onKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // Every action value is posted, including presses and releases, and scancode and modifiers
        // are dropped. The field_1668 type tag keeps keyboard codes apart from mouse buttons,
        // which MouseMixin tags with field_1672, so key code 3 and mouse button 3 never trigger
        // the same bind.
        EventManager.getInstance().callEvent(new KeyEvent(key, action, class_3675.class_307.field_1668));
    }
}
