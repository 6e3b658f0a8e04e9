/*
 * Holds the HUD info bar's data: a public switch, a list of timed notifications and the box bounds
 * the drawing code writes back. Only tick drops notifications here. Each one expires 1500 ms after
 * its constructor ran, not after it was added to the list or first drawn.
 */
package org.seltanix.rhinitee.client.modules;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * State of the HUD info bar: its switch, the queued notifications and the bounds of the last box drawn.
 */
@Environment(EnvType.CLIENT)
public class InterfaceModule {
    public static final long NOTIFICATION_LIFE_MS = 1500;

    public boolean enabled = true;
    public final List<Notification> notifications = new ArrayList<>();
    public int lastPlaceholderX, lastPlaceholderY, lastPlaceholderW, lastPlaceholderH;

    public void tick() {
        long now = System.currentTimeMillis();
        // An entry spawned at 10000 ms survives a tick at 11499 and is removed at 11500, because
        // the check is greater-or-equal.
        notifications.removeIf(n -> now - n.spawnTime >= NOTIFICATION_LIFE_MS);
    }

    /**
     * richText may be null, and then text is drawn.
     */
    @Environment(EnvType.CLIENT)
    public static class Notification {
        public final String text;
        public final class_2561 richText;
        public final long spawnTime;

        public Notification(String text, class_2561 richText) {
            this.text = text;
            this.richText = richText;
            this.spawnTime = System.currentTimeMillis();
        }
    }
}
