/*
 * Checks which projectiles get a live path drawn each frame. A path appears only for projectiles
 * the client counts as the player's own, and only while the item toggles, the master switches, the
 * on-ground flag and a minimum speed all allow it. Each test turns off
 * RhiniteClient.interfaceModule and always turns it back on in finally, because that field is
 * static and outlives the test.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.seltanix.rhinitee.client.TrajectoryPhysicsTest.spawned;

import net.minecraft.class_1297;
import net.minecraft.class_1671;
import net.minecraft.class_243;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import standin.Draws;
import standin.Host;

/** Job 8: the paths of the player's own projectiles in flight, and the filters on them (issue 7). */
class InFlightTest {
    /**
     * Renders one frame through the host and reports whether any neon vertices were recorded.
     * Every assertion here uses that as the sign that a path is on screen.
     */
    private static boolean drawn(Host h) {
        h.frame();
        return TrajectoryTest.neonVertices() > 0;
    }

    @Test
    void ownProjectilesAreTrackedAndDrawnOthersAreNot() throws Exception {
        Host h = Game.fresh();
        RhiniteClient.interfaceModule.enabled = false;
        try {
            // The trailing "mine" argument makes this snowball the player's. Both snowballs fly
            // along z, from x 0.5 and from x 6.5, so any vertex with |x| of 3 or more would belong
            // to the other one.
            class_1297 mine = spawned(h, h.run("spawn", "snowball", "0.5", "66", "3", "0", "0", "1", "mine"));
            class_1297 other = spawned(h, h.run("spawn", "snowball", "6.5", "66", "3", "0", "0", "1"));
            assertTrue(RhiniteClient.isMyProjectile(mine.method_5628()));
            assertFalse(RhiniteClient.isMyProjectile(other.method_5628()));
            assertTrue(drawn(h));
            for (Draws.Draw d : TrajectoryTest.neon()) {
                for (Vector3f p : d.positions()) assertTrue(Math.abs(p.x) < 3, "only the own snowball's path");
            }
            // Despawning drops the id from the own set, and with no own projectile left nothing is
            // drawn.
            h.run("despawn", String.valueOf(mine.method_5628()));
            assertFalse(RhiniteClient.isMyProjectile(mine.method_5628()));
            assertFalse(drawn(h));
        } finally {
            RhiniteClient.interfaceModule.enabled = true;
        }
    }

    @Test
    void togglesRestingProjectilesAndFireworksKeepPathsOff() throws Exception {
        Host h = Game.fresh();
        RhiniteClient.interfaceModule.enabled = false;
        try {
            TrajectoryConfig c = TrajectoryConfig.get();
            // A rocket owned by the player counts as its own projectile, yet it never gets a path.
            class_1671 rocket = new class_1671(h.world);
            rocket.method_5814(0.5, 66, 3);
            rocket.method_18799(new class_243(0, 0, 1));
            rocket.method_7432(h.player);
            h.addEntity(rocket);
            assertTrue(RhiniteClient.isMyProjectile(rocket.method_5628()));
            assertFalse(drawn(h));
            class_1297 arrow = spawned(h, h.run("spawn", "arrow", "0.5", "66", "3", "0", "0", "1", "mine"));
            assertTrue(drawn(h));
            // With bow off the arrow is still drawn while crossbow is on; only once both are off
            // does it vanish. Either toggle therefore keeps an arrow's path.
            c.trajectoryInWorld.bow = false;
            assertTrue(drawn(h));
            c.trajectoryInWorld.crossbow = false;
            assertFalse(drawn(h));
            c.trajectoryInWorld.bow = true;
            c.trajectoryInWorld.enabled = false;
            assertFalse(drawn(h));
            c.trajectoryInWorld.enabled = true;
            c.enabled = false;
            assertFalse(drawn(h));
            c.enabled = true;
            // A projectile flagged as on the ground has no path. After that, a speed of 0.03 along
            // z is still too slow while 0.04 draws again, so the cutoff lies between them.
            arrow.method_24830(true);
            assertFalse(drawn(h));
            arrow.method_24830(false);
            arrow.method_18799(new class_243(0, 0, 0.03));
            assertFalse(drawn(h));
            arrow.method_18799(new class_243(0, 0, 0.04));
            assertTrue(drawn(h));
        } finally {
            RhiniteClient.interfaceModule.enabled = true;
        }
    }
}
