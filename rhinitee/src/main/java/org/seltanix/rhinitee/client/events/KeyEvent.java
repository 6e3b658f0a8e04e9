package org.seltanix.rhinitee.client.events;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3675;

/**
 * A key or mouse button event; action 1 is a press.
 */
@Environment(EnvType.CLIENT)
public record KeyEvent(int key, int action, class_3675.class_307 type) {
}
