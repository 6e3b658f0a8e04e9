/*
 * Checks TrajectoryCalculator against worked numbers. hand runs a host command such as hold and
 * computes the path for the held item. step gives the move between two neighbouring points: step 0
 * is the launch speed and step 1 the speed after one tick of drag and gravity. spawned finds an
 * entity by the id the host prints, and InFlightTest reuses it. Each test teleports to its own x
 * so that blocks and water placed elsewhere stay out of the way.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Issue 7: TrajectoryCalculator's physics, away from the floor (x 200 and beyond, y 100) so the blocks stay clear. */
class TrajectoryPhysicsTest {
    private static TrajectoryCalculator.Result hand(Host h, String... hold) throws Exception {
        h.run(hold);
        return TrajectoryCalculator.calculatePath(h.player, h.player.method_6047(), 0, 1);
    }

    private static class_243 step(TrajectoryCalculator.Result r, int i) {
        // Point i+1 minus point i, the move made during tick i.
        return r.points.get(i + 1).method_1020(r.points.get(i));
    }

    private static void assertVec(double x, double y, double z, class_243 v, String what) {
        assertEquals(x, v.field_1352, 1e-5, what);
        assertEquals(y, v.field_1351, 1e-5, what);
        assertEquals(z, v.field_1350, 1e-5, what);
    }

    static class_1297 spawned(Host h, String out) {
        // Everything up to the last "id=" is dropped, leaving the id. If no entity in the world
        // has that id, the whole output goes into the exception.
        int id = Integer.parseInt(out.replaceAll(".*id=", ""));
        for (class_1297 e : h.world.method_18112()) if (e.method_5628() == id) return e;
        throw new IllegalStateException(out);
    }

    @Test
    void eachItemLeavesAtItsSpeedThenDragAndGravityApply() throws Exception {
        Host h = Game.fresh();
        h.run("tp", "200.5", "100", "0.5");
        // Each case is item, use ticks, launch speed and gravity; a bow used 10 ticks leaves at
        // 1.25 and at 20 ticks at 3.0. Step 1 is the speed times 0.99 with gravity taken off the
        // vertical, so a snowball's 1.5 becomes 1.485 with y -0.03.
        Object[][] cases = {{"bow", "10", 1.25, 0.05}, {"bow", "20", 3.0, 0.05}, {"crossbow", "0", 3.15, 0.05},
                {"trident", "0", 2.5, 0.05}, {"pearl", "0", 1.5, 0.03}, {"snowball", "0", 1.5, 0.03},
                {"egg", "0", 1.5, 0.03}, {"xp", "0", 0.7, 0.07}, {"potion", "0", 0.5, 0.05}};
        for (Object[] c : cases) {
            h.run("use", (String) c[1]);
            TrajectoryCalculator.Result r = hand(h, "hold", (String) c[0]);
            double speed = (double) c[2], gravity = (double) c[3];
            assertVec(0, 0, speed, step(r, 0), c[0] + " " + c[1]);
            assertVec(0, -gravity, speed * 0.99, step(r, 1), c[0] + " " + c[1]);
        }
    }

    @Test
    void waterDragStartsAtTheBlockTheStepEndsInAndDependsOnTheProjectile() throws Exception {
        Host h = Game.fresh();
        h.run("tp", "200.5", "100", "0.5");
        // Water at z 2 and 3: the first step ends in it, so the second step is slowed by the water
        // factor with gravity unchanged. Throwables get 0.8 (1.5 to 1.2) and arrows 0.6 (3.0 to
        // 1.8, 1.5 to 0.9).
        h.run("water", "200", "101", "2");
        h.run("water", "200", "101", "3");
        assertVec(0, -0.03, 1.2, step(hand(h, "hold", "snowball"), 1), "snowball");
        h.run("use", "20");
        assertVec(0, -0.05, 1.8, step(hand(h, "hold", "bow"), 1), "bow");
        h.run("water", "210", "101", "2");
        class_1297 arrow = spawned(h, h.run("spawn", "arrow", "210.5", "101.5", "0.5", "0", "0", "1.5"));
        assertVec(0, -0.05, 0.9, step(TrajectoryCalculator.calculateEntityPath(arrow, 1), 1), "arrow");
        class_1297 pearl = spawned(h, h.run("spawn", "pearl", "210.5", "101.5", "0.5", "0", "0", "1.5"));
        assertVec(0, -0.03, 1.2, step(TrajectoryCalculator.calculateEntityPath(pearl, 1), 1), "pearl");
        class_1297 xp = spawned(h, h.run("spawn", "xp", "210.5", "101.5", "0.5", "0", "0", "1.5"));
        assertVec(0, -0.07, 1.2, step(TrajectoryCalculator.calculateEntityPath(xp, 1), 1), "xp falls as it does from the hand");
    }

    @Test
    void aBlockInTheStepWinsOverACloserEntityAndTheClosestEntityWins() throws Exception {
        Host h = Game.fresh();
        h.run("tp", "220.5", "100", "0.5");
        // Players at z 3.2, 1.5 and 2.4 all lie within the crossbow's first step. The one at 1.5
        // is hit, and the point stops at z 1.1, in front of it.
        h.run("player", "220.5", "100", "3.2");
        class_1297 near = spawned(h, h.run("player", "220.5", "100", "1.5"));
        h.run("player", "220.5", "100", "2.4");
        TrajectoryCalculator.Result r = hand(h, "hold", "crossbow");
        assertTrue(r.isEntityHit);
        assertSame(near, r.hitEntity);
        assertEquals(1.1, r.points.get(1).field_1350, 1e-6);
        h.run("tp", "224.5", "100", "0.5");
        h.run("player", "224.5", "100", "1.5");
        // The block spanning z 2 to 3 is hit even though the player at 1.5 is closer. The path
        // ends on the block face after one tick.
        h.run("block", "224", "101", "2");
        r = hand(h, "hold", "crossbow");
        assertFalse(r.isEntityHit);
        assertEquals(2.0, r.points.get(1).field_1350, 1e-6);
        assertEquals(1, r.tickCount);
    }

    @Test
    void throwsInheritThePlayersMotionAndStallsAndTheCapEndThePath() throws Exception {
        Host h = Game.fresh();
        h.run("tp", "230.5", "100", "0.5");
        try {
            TrajectoryCalculator.Result r = hand(h, "hold", "snowball");
            // In open air nothing is hit, so the path runs to the cap of 400 ticks, with 401
            // points counting the start.
            assertEquals(400, r.tickCount);
            assertEquals(401, r.points.size());
            assertNull(r.finalHit);
            // A throw adds the player's velocity. Once on the ground the vertical part is dropped,
            // and a bow ignores the velocity entirely.
            h.player.method_18799(new class_243(0.2, 0.1, 0));
            assertVec(0.2, 0.1, 1.5, step(hand(h, "hold", "snowball"), 0), "in the air");
            h.player.method_24830(true);
            assertVec(0.2, 0, 1.5, step(hand(h, "hold", "snowball"), 0), "on ground");
            h.run("use", "20");
            assertVec(0, 0, 3, step(hand(h, "hold", "bow"), 0), "bow");
            h.player.method_24830(false);
            // At pitch -90, straight up, the potion's 0.5 launch plus the player's -0.45 fall
            // leaves 0.05 upward, and the path stops after one tick with no hit.
            h.player.method_18799(new class_243(0, -0.45, 0));
            h.run("look", "0", "-90");
            r = hand(h, "hold", "potion");
            assertEquals(1, r.tickCount);
            assertEquals(2, r.points.size());
            assertNull(r.finalHit);
        } finally {
            // Velocity and the ground flag are reset in finally, so later tests start with the
            // player at rest.
            h.player.method_18799(new class_243(0, 0, 0));
            h.player.method_24830(false);
        }
    }
}
