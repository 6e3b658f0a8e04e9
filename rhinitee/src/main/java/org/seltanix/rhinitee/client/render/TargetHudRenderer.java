/*
 * One static start time, set when the class loads. resetAnimation moves it to now, so time
 * measured from it starts again at zero.
 */
package org.seltanix.rhinitee.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The target HUD's animation state; the HUD drawing itself is not part of this code.
 */
@Environment(EnvType.CLIENT)
public class TargetHudRenderer {
    public static long animationStart = System.currentTimeMillis();

    public static void resetAnimation() {
        animationStart = System.currentTimeMillis();
    }
}
