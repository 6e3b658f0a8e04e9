// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): player list and the world-time packet.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.Mixins;

public class class_634 {
    public final Map<UUID, class_640> playerList = new HashMap<>();

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    public void method_11079(class_2761 packet) {
        // Only runs HEAD injections; unlike the game, this handler never applies the packet to the
        // world's time.
        Mixins.head(this, "method_11079", packet);
    }
}
