/*
 * Declares the mod's common entry point, whose initializer does nothing.
 */
package org.seltanix.rhinitee;

import net.fabricmc.api.ModInitializer;

public class Rhinitee implements ModInitializer {
    @Override
    public void onInitialize() {
    }
}
