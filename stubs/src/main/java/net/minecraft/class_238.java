// Stand-in for Minecraft's Box (class_238): only the members the mod and the start call.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    /**
     * Bounds live in package-private x, y, z arrays; Minecraft's Box exposes them as public minX
     * to maxZ fields, which this stub lacks.
     */
    final double[] min;
    final double[] max;

    public class_238(class_243 a, class_243 b) {
        min = new double[] {Math.min(a.field_1352, b.field_1352), Math.min(a.field_1351, b.field_1351), Math.min(a.field_1350, b.field_1350)};
        max = new double[] {Math.max(a.field_1352, b.field_1352), Math.max(a.field_1351, b.field_1351), Math.max(a.field_1350, b.field_1350)};
    }

    public class_238 method_1014(double d) {
        return new class_238(new class_243(min[0] - d, min[1] - d, min[2] - d), new class_243(max[0] + d, max[1] + d, max[2] + d));
    }

    public boolean method_994(class_238 o) {
        for (int i = 0; i < 3; i++) {
            if (min[i] >= o.max[i] || max[i] <= o.min[i]) return false;
        }
        return true;
    }

    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double t = clip(from, to, new class_2350[1]);
        return t < 0 ? Optional.empty() : Optional.of(from.method_35590(to, t));
    }

    // Fraction of from→to where the segment enters the box, or -1 (also when it starts inside); side[0] is the face entered.
    double clip(class_243 from, class_243 to, class_2350[] side) {
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < min[i] || o[i] > max[i]) return -1;
                continue;
            }
            double t1 = ((d[i] > 0 ? min[i] : max[i]) - o[i]) / d[i];
            double t2 = ((d[i] > 0 ? max[i] : min[i]) - o[i]) / d[i];
            if (t1 > enter) {
                enter = t1;
                side[0] = class_2350.facing(i, d[i] < 0);
            }
            exit = Math.min(exit, t2);
        }
        return enter >= 0 && enter <= 1 && enter <= exit ? enter : -1;
    }
}
