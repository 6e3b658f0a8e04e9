/*
 * Predicts a projectile's flight by stepping a simple per-tick model of drag and gravity for up to
 * 400 ticks, stopping at the first block or entity the path crosses. calculatePath builds the
 * starting velocity from a player's interpolated look, an extra yaw offset and speed and gravity
 * chosen by the held item's class. calculateEntityPath starts instead from a projectile already in
 * flight, using its interpolated position and velocity. Both feed simulate, which returns a Result
 * holding the sampled points, the hit and the step count.
 */
package org.seltanix.rhinitee.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1683;
import net.minecraft.class_1686;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1771;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1823;
import net.minecraft.class_1835;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4537;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class TrajectoryCalculator {

    /**
     * points starts with the start position and, on a hit, ends with the hit point; finalHit is
     * null when nothing was hit, and hitEntity is null unless isEntityHit is true.
     */
    @Environment(EnvType.CLIENT)
    public static class Result {
        public List<class_243> points;
        public class_239 finalHit;
        public boolean isEntityHit;
        public class_1297 hitEntity;
        public int tickCount;

        public Result(List<class_243> points, class_239 finalHit, boolean isEntityHit, class_1297 hitEntity, int tickCount) {
            this.points = points;
            this.finalHit = finalHit;
            this.isEntityHit = isEntityHit;
            this.hitEntity = hitEntity;
            this.tickCount = tickCount;
        }
    }

    public static Result calculatePath(class_1657 player, class_1799 stack, float offsetDegrees, float tickDelta) {

        class_243 pos = player.method_5836(tickDelta);

        float yaw = player.method_5705(tickDelta);
        float pitch = player.method_5695(tickDelta);

        class_1792 item = stack.method_7909();

        // Fixed at zero, so the pitch rotation uses the player's pitch unchanged.
        float pitchOffset = 0f;

        // Yaw turns about Y, then pitch about X, then offsetDegrees about the already-turned Y
        // axis; rotating (0,0,1) with yaw 90 gives (-1,0,0), and pitch 90 gives (0,-1,0), straight
        // down.
        Quaternionf rotation = new Quaternionf()
                .rotationY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(pitch + pitchOffset))
                .rotateY((float) Math.toRadians(-offsetDegrees));

        Vector3f dir = new Vector3f(0f, 0f, 1f).rotate(rotation);

        float initialSpeed = getInitialSpeed(player, stack);
        // The speed gives blocks moved per tick: a class_1753 item at full pull, pullProgress 1,
        // starts at 3.0 per tick.
        class_243 velocity = new class_243(dir).method_1029().method_1021(initialSpeed);

        // Thrown items inherit the player's motion
        if (isThrowable(item)) {
            class_243 pVel = player.method_18798();
            double pvX = pVel.field_1352;
            // Vertical player motion is dropped while method_24828 is true, so standing still does
            // not pull the throw downward.
            double pvY = player.method_24828() ? 0 : pVel.field_1351;
            double pvZ = pVel.field_1350;
            velocity = velocity.method_1031(pvX, pvY, pvZ);
        }

        // Passing null as the projectile makes simulate choose water drag from the stack alone.
        return simulate(player.method_37908(), player, pos, velocity, getGravity(stack), stack, null);
    }

    public static Result calculateEntityPath(class_1297 projectile, float tickDelta) {

        // Returns null for projectiles with method_24828 true or squared speed below 0.001, which
        // is speed under about 0.032 per tick.
        if (projectile.method_24828() || projectile.method_18798().method_1027() < 0.001)
            return null;

        class_243 pos = projectile.method_30950(tickDelta);

        class_243 prevPos = new class_243(projectile.field_6014, projectile.field_6036, projectile.field_5969);
        class_243 currPos = new class_243(projectile.method_23317(), projectile.method_23318(), projectile.method_23321());
        class_243 prevVelocity = currPos.method_1020(prevPos);

        class_243 currVelocity = projectile.method_18798();
        // Blends last tick's displacement with the current velocity by tickDelta: 0 gives the
        // displacement, 1 gives method_18798.
        class_243 velocity = prevVelocity.method_35590(currVelocity, tickDelta);

        double gravity = 0.03;

        if (projectile instanceof class_1686
                || projectile instanceof class_1665) {
            gravity = 0.05;
        }
        // Experience bottles fall at 0.07, as their held-item path does.
        if (projectile instanceof class_1683)
            gravity = 0.07;

        // The projectile is both the raycast owner, so it cannot hit itself, and the argument that
        // picks water drag by its type.
        return simulate(projectile.method_37908(), projectile, pos, velocity, gravity, class_1799.field_8037, projectile);
    }

    private static Result simulate(class_1937 world, class_1297 owner, class_243 pos, class_243 velocity, double gravity,
            class_1799 stack, class_1297 projectile) {

        List<class_243> points = new ArrayList<>();
        points.add(pos);

        int ticks = 0;
        double waterDrag = getWaterDrag(stack, projectile);
        double airDrag = getAirDrag(stack, projectile);

        // Each pass moves one tick along the velocity from the start of that tick; drag and
        // gravity only affect the next step. In air with gravity 0.03, (0,0,1.5) moves 1.5 this
        // tick, then becomes (0,-0.03,1.485).
        for (int i = 0; i < 400; i++) {
            ticks++;
            class_243 nextPos = pos.method_1019(velocity);

            class_2338 nextBlockPos = class_2338.method_49637(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350);
            // Water is judged by whether the fluid state at the next position's block is
            // non-empty, and that sets the drag for the whole step.
            boolean inWater = !world.method_8316(nextBlockPos).method_15769();

            velocity = velocity.method_1021(inWater ? waterDrag : airDrag);
            velocity = velocity.method_1023(0, gravity, 0);

            class_3959 context = new class_3959(pos, nextPos, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, owner);
            class_3965 blockHit = world.method_17742(context);

            // Blocks are tested before entities, so a block crossed in a step wins even when an
            // entity lies closer on the same segment.
            if (blockHit.method_17783() != class_239.class_240.field_1333) {
                points.add(blockHit.method_17784());
                return new Result(points, blockHit, false, null, ticks);
            }

            double stepDistSq = pos.method_1025(nextPos);
            class_1297 targetEntity = null;
            class_243 hitPos = null;

            // Steps of squared length at or below 0.0001, under 0.01 blocks, skip the entity
            // search.
            if (stepDistSq > 0.0001) {

                // Entities are gathered from the step's box grown by 0.25, leaving out the owner,
                // then each entity box is grown by 0.1 and clipped against the segment.
                class_238 stepBox = new class_238(pos, nextPos).method_1014(0.25);
                List<class_1297> nearbyEntities = world.method_8335(owner, stepBox);

                // Starting at the step's own squared length keeps only entry points within this
                // step, and the nearest one wins.
                double minDist = stepDistSq;

                // Pick the closest entity crossed during this step
                for (class_1297 entity : nearbyEntities) {

                    if (entity.method_7325() || !entity.method_5863())
                        continue;

                    class_238 entityBox = entity.method_5829().method_1014(0.1D);
                    Optional<class_243> hit = entityBox.method_992(pos, nextPos);

                    if (hit.isPresent()) {
                        double d = pos.method_1025(hit.get());
                        if (d < minDist) {
                            minDist = d;
                            targetEntity = entity;
                            hitPos = hit.get();
                        }
                    }
                }
            }

            if (targetEntity != null) {
                points.add(hitPos);
                return new Result(points, new class_3966(targetEntity, hitPos), true, targetEntity, ticks);
            }

            pos = nextPos;
            points.add(pos);

            // Stops early once squared speed drops under 0.0001; ticks still counts every step
            // taken.
            if (velocity.method_1027() < 0.0001)
                break;
        }

        // Reached with no hit: finalHit is null and ticks is at most 400.
        return new Result(points, null, false, null, ticks);
    }

    private static double getWaterDrag(class_1799 stack, class_1297 projectile) {

        // For a projectile of type class_1665 this wins over the stack; otherwise the item class
        // decides, and any item not listed gets 0.8.
        if (projectile instanceof class_1665)
            return 0.6;

        class_1792 item = stack.method_7909();

        if (item instanceof class_1753
                || item instanceof class_1764
                || item instanceof class_1835) {
            return 0.6;
        }

        return 0.8;
    }

    private static double getAirDrag(class_1799 stack, class_1297 projectile) {
        // Constant 0.99 whatever the arguments, so air always removes 1% of velocity per tick.
        return 0.99;
    }

    private static boolean isThrowable(class_1792 item) {
        return item instanceof class_1823 ||
                item instanceof class_1776 ||
                item instanceof class_1771 ||
                item instanceof class_1779 ||
                item instanceof class_4537;
    }

    private static float getInitialSpeed(class_1657 player, class_1799 stack) {
        class_1792 item = stack.method_7909();

        if (item instanceof class_1753) {

            int useTime = player.method_6048();

            // Speed grows with how long the item has been in use: pullProgress from method_7722
            // times 3.0.
            float pullProgress = class_1753.method_7722(useTime);
            return pullProgress * 3.0f;

        }
        if (item instanceof class_1764)
            return 3.15f;
        if (item instanceof class_1835)
            return 2.5f;

        if (item instanceof class_1823 ||
                item instanceof class_1776 ||
                item instanceof class_1771)
            return 1.5f;
        if (item instanceof class_1779)
            return 0.7f;

        if (item instanceof class_4537)
            return 0.5f;

        // Item classes not listed above fall back to 1.5.
        return 1.5f;
    }

    /**
     * Chosen from the stack only: 0.05 for four item classes, 0.07 for class_1779 and 0.03 for
     * everything else.
     */
    private static double getGravity(class_1799 stack) {
        class_1792 item = stack.method_7909();
        if (item instanceof class_1753 ||
                item instanceof class_1764 ||
                item instanceof class_1835 ||
                item instanceof class_4537)
            return 0.05;
        if (item instanceof class_1779)
            return 0.07;

        // Default (throwables, etc)
        return 0.03;
    }
}
