/*
 * Mutable state of a single particle, client side only, with public fields that callers read and
 * update directly. The constructor starts the particle at full life, with its current and previous
 * positions the same.
 */
package org.seltanix.rhinitee.client.data;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

import org.seltanix.rhinitee.client.TrajectoryConfig;

/**
 * One world particle: its texture kind, half-size, remaining and full life, and this and last tick's position.
 */
@Environment(EnvType.CLIENT)
public class WorldParticle {
    public TrajectoryConfig.ParticleType type;
    public float size;
    public float life;
    public float maxLife;
    public class_243 pos;
    public class_243 prevPos;

    public WorldParticle(TrajectoryConfig.ParticleType type, float size, float maxLife, class_243 pos) {
        this.type = type;
        this.size = size;
        this.life = maxLife;
        this.maxLife = maxLife;
        this.pos = pos;
        // prevPos and pos refer to the same object here, so the two positions agree until a caller
        // assigns a new pos.
        this.prevPos = pos;
    }
}
