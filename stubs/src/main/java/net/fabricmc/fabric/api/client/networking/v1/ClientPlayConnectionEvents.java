// Stand-in for Fabric API's ClientPlayConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(list -> (h, s, c) -> list.forEach(l -> l.onPlayReady(h, s, c)));

    public interface Join {
        /**
         * sender is a plain Object here, not Fabric's PacketSender.
         */
        void onPlayReady(class_634 handler, Object sender, class_310 client);
    }
}
