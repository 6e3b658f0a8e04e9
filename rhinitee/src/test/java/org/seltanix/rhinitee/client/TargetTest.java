/*
 * Checks three things about the target HUD module. It targets the player under the crosshair and
 * drops the target when the view turns away or a projectile is in front. Its box moves only when
 * dragged in chat, is clamped to the screen and is saved to the config. Its mode flag follows the
 * server that was joined.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 11: the target under the crosshair each tick, the target HUD box dragged in chat, FunTime detection on join. */
class TargetTest {
    @Test
    void lookingAtAPlayerTargetsItTheBoxDragsInChatAndFunTimeFollowsTheServer() throws Exception {
        Host h = Game.fresh();
        String out = h.run("player", "0.5", "64", "2.5");
        h.run("frames", "3");
        // The host prints the new player's id after "id=", and it must match the module's target.
        assertEquals(Integer.parseInt(out.replaceAll(".*id=", "")), RhiniteClient.targetHudModule.getTarget().method_5628());
        h.run("look", "180", "0");
        h.run("frames", "3");
        assertNull(RhiniteClient.targetHudModule.getTarget());

        h.run("chat");
        // The box moves by the drag delta of 100,100, from 10,40 to 110,140, and the new place is
        // written to the config file.
        h.run("drag", "20", "50", "120", "150");
        assertEquals(110, TrajectoryConfig.get().targetHudX);
        assertEquals(140, TrajectoryConfig.get().targetHudY);
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json"));
        assertTrue(saved.contains("\"targetHudX\": 110") && saved.contains("\"targetHudY\": 140"));

        h.run("join", "mc.funtime.su");
        assertTrue(RhiniteClient.targetHudModule.isFunTimeMode());
        h.run("join", "localhost");
        assertFalse(RhiniteClient.targetHudModule.isFunTimeMode());
    }

    @Test
    void aProjectileInFrontClearsTheTargetAndOnlyAPressInsideTheBoxInChatDragsIt() throws Exception {
        Host h = Game.fresh();
        h.run("player", "0.5", "64", "2.5");
        h.run("frames", "3");
        assertNotNull(RhiniteClient.targetHudModule.getTarget());
        // A snowball between the eye and the other player clears the target.
        h.run("spawn", "snowball", "0.5", "65.5", "1.5", "0", "0", "0");
        h.run("frames", "3");
        assertNull(RhiniteClient.targetHudModule.getTarget());
        // Outside chat this drag does nothing. In chat, a press at x 5 lies left of the box at x
        // 10, so the box stays at 10,40.
        h.run("drag", "20", "50", "120", "150");
        h.run("chat");
        h.run("drag", "5", "50", "120", "150");
        assertEquals(10, TrajectoryConfig.get().targetHudX);
        assertEquals(40, TrajectoryConfig.get().targetHudY);
        // A drag far off screen is clamped so the whole box stays visible: 960 by 540, less the
        // box's 130 by 41.
        h.run("drag", "20", "50", "2000", "2000");
        assertEquals(960 - 130, TrajectoryConfig.get().targetHudX);
        assertEquals(540 - 41, TrajectoryConfig.get().targetHudY);
    }
}
