/*
 * Tracks the entity under the crosshair as the current target and lets the player drag the target
 * HUD box with the left mouse button. tick resets the HUD animation and ESP ghosts whenever the
 * target changes. A drag runs as press, drag, release: the press stores the grab offset, each drag
 * writes a clamped position into the shared TrajectoryConfig, and the release saves it once.
 */
package org.seltanix.rhinitee.client.modules;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3966;

import org.seltanix.rhinitee.client.TrajectoryConfig;
import org.seltanix.rhinitee.client.render.TargetESPRenderer;
import org.seltanix.rhinitee.client.render.TargetHudRenderer;
import org.seltanix.rhinitee.client.util.FunTimeMode;

@Environment(EnvType.CLIENT)
public class TargetHudModule {

    public boolean enabled;

    private class_1309 currentTarget;
    private boolean dragging;
    private int dragOffsetX, dragOffsetY;

    public void onServerJoin(String address) {
        FunTimeMode.onServerJoin(address);
    }

    public void tick(class_310 mc) {
        // A miss, a non-class_1309 entity or mc.field_1724 itself clears the target, so it lasts
        // only while the crosshair stays on it.
        if (mc.field_1765 instanceof class_3966 entityHit) {
            var entity = entityHit.method_17782();
            if (entity instanceof class_1309 living && entity != mc.field_1724) {
                if (currentTarget != living) {
                    TargetHudRenderer.resetAnimation();
                    TargetESPRenderer.resetGhosts();
                }
                currentTarget = living;
            } else {
                currentTarget = null;
            }
        } else {
            currentTarget = null;
        }
    }

    public class_1309 getTarget() {
        return currentTarget;
    }

    public boolean isFunTimeMode() {
        return FunTimeMode.isFunTime();
    }

    public int getHudWidth() {
        return 130;
    }

    public int getHudHeight() {
        return 41;
    }

    public void onMousePressed(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        var cfg = TrajectoryConfig.get();
        int hx = cfg.targetHudX, hy = cfg.targetHudY;
        if (mouseX >= hx && mouseX <= hx + getHudWidth()
                && mouseY >= hy && mouseY <= hy + getHudHeight()) {
            dragging = true;
            // The offset keeps the grabbed point under the cursor: with the box at x 10, a press
            // at 30 gives an offset of 20.
            dragOffsetX = (int) mouseX - hx;
            dragOffsetY = (int) mouseY - hy;
        }
    }

    public void onMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!dragging) return;
        var window = class_310.method_1551().method_22683();
        int screenW = window.method_4486();
        int screenH = window.method_4502();
        int newX = (int) mouseX - dragOffsetX;
        int newY = (int) mouseY - dragOffsetY;
        // Keeps the box on screen: with a width of 480 and newX 480, it is cut to 480 - 130 = 350;
        // a window narrower than the box pins it at 0.
        newX = Math.max(0, Math.min(newX, screenW - getHudWidth()));
        newY = Math.max(0, Math.min(newY, screenH - getHudHeight()));
        var cfg = TrajectoryConfig.get();
        cfg.targetHudX = newX;
        cfg.targetHudY = newY;
    }

    public void onMouseReleased(double mouseX, double mouseY, int button) {
        if (!dragging) return;
        dragging = false;
        // Saving here, not in onMouseDragged, writes the config once per drag instead of on every
        // move.
        TrajectoryConfig.save();
    }
}
