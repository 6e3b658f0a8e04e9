/*
 * A switch plus a live, mutable particle list. Nothing here adds, ages or removes particles;
 * callers share the list and change it directly.
 */
package org.seltanix.rhinitee.client.modules;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.seltanix.rhinitee.client.data.WorldParticle;

/**
 * The world particles that ParticlesRenderer draws.
 */
@Environment(EnvType.CLIENT)
public class ParticlesModule {
    public boolean enabled = true;
    public final List<WorldParticle> particles = new ArrayList<>();
}
