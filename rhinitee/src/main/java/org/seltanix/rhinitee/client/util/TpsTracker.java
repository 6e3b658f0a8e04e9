/*
 * Turns the gap between consecutive onWorldTimeUpdate calls into ticks per second, capped at 20.
 * Only the latest gap counts; there is no averaging.
 */
package org.seltanix.rhinitee.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Server ticks per second, from the world-time updates the server sends every 20 ticks.
 */
@Environment(EnvType.CLIENT)
public final class TpsTracker {
    /**
     * -1 marks that no update has come yet.
     */
    private static long lastUpdate = -1;
    private static float tps = -1;

    public static void onWorldTimeUpdate() {
        long now = System.currentTimeMillis();
        if (lastUpdate >= 0 && now > lastUpdate) {
            // Updates 1250 ms apart give 20 / 1.25 = 16, and 900 ms gives 22.2, capped to 20. Two
            // calls in the same millisecond keep the previous value instead of dividing by zero.
            tps = Math.min(20.0f, 20.0f / ((now - lastUpdate) / 1000.0f));
        }
        lastUpdate = now;
    }

    /**
     * Negative until two updates have come.
     */
    public static float getTps() {
        return tps;
    }
}
