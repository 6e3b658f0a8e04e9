// Stand-in for Minecraft's World (class_1937): the blocks, water and entities the host puts in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_1937 {
    private final Set<class_2338> blocks = new HashSet<>();
    private final Set<class_2338> fluids = new HashSet<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_5455 registries = new class_5455();

    public void setBlock(class_2338 pos) {
        blocks.add(pos);
    }

    public void setFluid(class_2338 pos) {
        fluids.add(pos);
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    public class_3610 method_8316(class_2338 pos) {
        return new class_3610(!fluids.contains(pos));
    }

    /**
     * Only the context's start and end are read, and every set block counts as a full cube, unlike
     * Minecraft, which uses block shapes and the context's fluid mode.
     */
    public class_3965 method_17742(class_3959 context) {
        class_243 a = context.start, b = context.end;
        class_2338 lo = class_2338.method_49637(Math.min(a.field_1352, b.field_1352), Math.min(a.field_1351, b.field_1351), Math.min(a.field_1350, b.field_1350));
        class_2338 hi = class_2338.method_49637(Math.max(a.field_1352, b.field_1352), Math.max(a.field_1351, b.field_1351), Math.max(a.field_1350, b.field_1350));
        double best = 2;
        class_2350 bestSide = null;
        class_2350[] side = new class_2350[1];
        for (int x = lo.x; x <= hi.x; x++) {
            for (int y = lo.y; y <= hi.y; y++) {
                for (int z = lo.z; z <= hi.z; z++) {
                    if (!blocks.contains(new class_2338(x, y, z))) continue;
                    double t = new class_238(new class_243(x, y, z), new class_243(x + 1, y + 1, z + 1)).clip(a, b, side);
                    if (t >= 0 && t < best) {
                        best = t;
                        bestSide = side[0];
                    }
                }
            }
        }
        return bestSide == null ? new class_3965(b, null, true) : new class_3965(a.method_35590(b, best), bestSide, false);
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && e.method_5829().method_994(box)) found.add(e);
        }
        return found;
    }

    public List<class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_1657 p) players.add(p);
        }
        return players;
    }

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public class_5455 method_30349() {
        return registries;
    }
}
