/*
 * A single static list of positions shared by every caller. resetGhosts empties it in place, so
 * any held reference stays valid and sees it empty.
 */
package org.seltanix.rhinitee.client.render;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * The target ESP's ghost trail; the ESP drawing itself is not part of this code.
 */
@Environment(EnvType.CLIENT)
public class TargetESPRenderer {
    public static final List<class_243> ghosts = new ArrayList<>();

    public static void resetGhosts() {
        ghosts.clear();
    }
}
