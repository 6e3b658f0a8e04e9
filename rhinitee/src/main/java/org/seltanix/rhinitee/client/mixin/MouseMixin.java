/*
 * Mixin into class_312 with two HEAD hooks. The button hook posts a KeyEvent tagged field_1672
 * and, while a class_408 screen is open, passes the cursor position to targetHudModule as a press
 * or release. The cursor hook passes every move as a drag under the same condition. Both divide
 * window positions by the method_4495 factor before handing them over.
 */
package org.seltanix.rhinitee.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3675;
import net.minecraft.class_408;

import org.seltanix.rhinitee.client.RhiniteClient;
import org.seltanix.rhinitee.client.events.EventManager;
import org.seltanix.rhinitee.client.events.KeyEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Posts every mouse button action as a KeyEvent before the open screen gets it, and hands presses,
 * drags and releases to the target HUD while the chat screen is open.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "method_1601", at = @At("HEAD"))
    private void rhinitee$onMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        EventManager.getInstance().callEvent(new KeyEvent(button, action, class_3675.class_307.field_1672));
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof class_408) {
            double scale = mc.method_22683().method_4495();
            double x = mc.field_1729.method_1603() / scale, y = mc.field_1729.method_1604() / scale;
            // Only action 1 counts as a press; every other action value goes to onMouseReleased.
            // With a factor of 2, a cursor at (600, 400) reaches the HUD as (300, 200).
            if (action == 1) RhiniteClient.targetHudModule.onMousePressed(x, y, button);
            else RhiniteClient.targetHudModule.onMouseReleased(x, y, button);
        }
    }

    @Inject(method = "method_1600", at = @At("HEAD"))
    private void rhinitee$onCursorPos(long window, double x, double y, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof class_408) {
            double scale = mc.method_22683().method_4495();
            // method_1603 and method_1604 are read before this method's body runs, so the delta is
            // the movement since the position stored last. For example, old x 380, new x 400 and
            // factor 2 give a delta of 10. The button is always 0, and the call is made whether or
            // not any button is held.
            RhiniteClient.targetHudModule.onMouseDragged(x / scale, y / scale, 0,
                    (x - mc.field_1729.method_1603()) / scale, (y - mc.field_1729.method_1604()) / scale);
        }
    }
}
