// Stand-in for Fabric API's ClientEntityEvents.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_638;

public final class ClientEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(list -> (e, w) -> list.forEach(l -> l.onLoad(e, w)));
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(list -> (e, w) -> list.forEach(l -> l.onUnload(e, w)));

    public interface Load {
        void onLoad(class_1297 entity, class_638 world);
    }

    public interface Unload {
        void onUnload(class_1297 entity, class_638 world);
    }
}
