// Stand-in's record of what is drawn (one entry per draw) and of the shader programs asked for, for the start and tests.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_10156;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_5944;
import net.minecraft.class_9801;
import org.joml.Vector2f;
import org.joml.Vector3f;

public final class Draws {
    /** texture: what slot 0 held (class_2960 or Integer GL id); uniforms: name to float[] or Integer (int[] when longer). */
    public record Draw(class_293.class_5596 mode, class_293 format, List<Vector3f> positions, List<Integer> colors,
                       List<Vector2f> uvs, class_2960 shader, Object texture, Map<String, Object> uniforms, String text) {
    }

    public static final List<Draw> draws = new ArrayList<>();
    public static final List<class_10156> shaderRequests = new ArrayList<>();
    public static final List<class_10156> nullShaders = new ArrayList<>();

    public static void clear() {
        draws.clear();
        shaderRequests.clear();
        nullShaders.clear();
    }

    public static void record(class_9801 buffer, class_5944 program, Object texture) {
        Map<String, Object> uniforms = new LinkedHashMap<>();
        program.uniforms.forEach((name, u) -> uniforms.put(name,
                u.floats != null ? u.floats.clone() : u.ints.length == 1 ? (Object) u.ints[0] : u.ints.clone()));
        draws.add(new Draw(buffer.mode, buffer.format, buffer.positions, buffer.colors, buffer.uvs,
                program.key.configId(), texture, uniforms, null));
    }

    public static void text(String text, Vector3f position, int color) {
        draws.add(new Draw(null, null, List.of(position), List.of(color), List.of(), null, null, Map.of(), text));
    }
}
