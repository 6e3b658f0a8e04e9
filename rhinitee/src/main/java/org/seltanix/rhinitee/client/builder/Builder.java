/*
 * Holds one TextBuilder, created when the class loads, and text() hands that same instance to
 * every caller.
 */
package org.seltanix.rhinitee.client.builder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class Builder {
    private static final TextBuilder TEXT_BUILDER = new TextBuilder();

    public static TextBuilder text() {
        return TEXT_BUILDER;
    }
}
