// Stand-in for Minecraft's BuiltBuffer (class_9801): the ended vertex data of a BufferBuilder.
package net.minecraft;

import java.util.List;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Holds vertices as position, color and UV lists, unlike Minecraft's BuiltBuffer, which holds
 * packed vertex bytes.
 */
public class class_9801 {
    public final class_293.class_5596 mode;
    public final class_293 format;
    public final List<Vector3f> positions;
    public final List<Integer> colors;
    public final List<Vector2f> uvs;

    class_9801(class_293.class_5596 mode, class_293 format, List<Vector3f> positions, List<Integer> colors, List<Vector2f> uvs) {
        this.mode = mode;
        this.format = format;
        this.positions = positions;
        this.colors = colors;
        this.uvs = uvs;
    }
}
