/*
 * An empty client-only final class with no fields, methods or behaviour.
 */
package org.seltanix.rhinitee.client.builder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class TextBuilder {
}
