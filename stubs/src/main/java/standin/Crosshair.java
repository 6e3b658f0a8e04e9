// The game's crosshair target update for the stand-in: the nearest entity within 3 blocks along the look,
// else the block within 4.5 blocks, else a miss.
package standin;

import net.minecraft.*;

public final class Crosshair {
    public static class_239 target(class_746 player) {
        class_243 eye = player.method_5836(1.0f);
        double yaw = Math.toRadians(player.method_5705(1.0f)), pitch = Math.toRadians(player.method_5695(1.0f));
        class_243 look = new class_243(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        class_239 block = player.method_37908().method_17742(new class_3959(eye, eye.method_1019(look.method_1021(4.5)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        double best = Math.min(9.0, eye.method_1025(block.method_17784()));
        class_239 result = block;
        class_243 end = eye.method_1019(look.method_1021(3.0));
        // Every entity in the box except the player counts here, while the game's crosshair
        // raycast skips spectators and entities that cannot be hit.
        for (class_1297 e : player.method_37908().method_8335(player, new class_238(eye, end).method_1014(1.0))) {
            var hit = e.method_5829().method_992(eye, end);
            if (hit.isPresent() && eye.method_1025(hit.get()) < best) {
                best = eye.method_1025(hit.get());
                result = new class_3966(e, hit.get());
            }
        }
        return result;
    }
}
