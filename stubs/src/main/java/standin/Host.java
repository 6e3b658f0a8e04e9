// The start: plays the game's part for the stand-in host. It sets up the client (1920x1080, GUI scale 2), a world
// with a floor and the local player, loads the mod through fabric.mod.json, then reads host commands from standard
// input, one a line, and answers each in one line.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import org.joml.Matrix4f;

public class Host {
    public static final long WINDOW = 1L;
    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    public final class_310 client = new class_310(1920, 1080, 2.0);
    public final class_638 world = new class_638();
    public final class_746 player = new class_746(world, "Player");
    private long frame;
    private long nextFrame = System.nanoTime();

    public Host() throws Exception {
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) world.setBlock(new class_2338(x, 63, z));
        }
        player.method_5814(0.5, 64, 0.5);
        world.addEntity(player);
        client.field_1687 = world;
        client.field_1724 = player;
        FabricLoader.getInstance().launch();
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("ready: " + host.status());
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                System.out.println(host.run(line.trim().split("\\s+")));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    public String status() {
        return "screen=" + (client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName());
    }

    public String run(String... a) throws Exception {
        switch (a[0]) {
            case "key" -> {
                int code = Integer.parseInt(a[1]);
                // Press and release are sent back to back, so no frame or client tick runs while
                // the key is down, unlike a key held in the game.
                client.field_1774.method_1466(WINDOW, code, 0, 1, 0);
                client.field_1774.method_1466(WINDOW, code, 0, 0, 0);
            }
            case "click" -> {
                int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                moveMouse(d(a[1]), d(a[2]));
                client.field_1729.method_1601(WINDOW, button, 1, 0);
                client.field_1729.method_1601(WINDOW, button, 0, 0);
            }
            case "drag" -> {
                moveMouse(d(a[1]), d(a[2]));
                client.field_1729.method_1601(WINDOW, 0, 1, 0);
                for (int i = 1; i <= 4; i++) {
                    moveMouse(d(a[1]) + (d(a[3]) - d(a[1])) * i / 4, d(a[2]) + (d(a[4]) - d(a[2])) * i / 4);
                }
                client.field_1729.method_1601(WINDOW, 0, 0, 0);
            }
            case "frames" -> {
                int n = Integer.parseInt(a[1]);
                for (int i = 0; i < n; i++) frame();
                return status() + " " + drawn();
            }
            case "hold" -> player.setMainHand(item(a));
            case "use" -> {
                player.itemUseTime = Integer.parseInt(a[1]);
                player.usingItem = player.itemUseTime > 0;
            }
            case "look" -> {
                player.method_36456(Float.parseFloat(a[1]));
                player.method_36457(Float.parseFloat(a[2]));
            }
            case "tp" -> player.method_5814(d(a[1]), d(a[2]), d(a[3]));
            case "spawn" -> {
                class_1297 e = projectile(a[1]);
                e.method_5814(d(a[2]), d(a[3]), d(a[4]));
                e.method_18799(new class_243(d(a[5]), d(a[6]), d(a[7])));
                if (a.length > 8 && a[8].equals("mine")) ((class_1676) e).method_7432(player);
                addEntity(e);
                return status() + " spawned id=" + e.method_5628();
            }
            case "despawn" -> {
                int id = Integer.parseInt(a[1]);
                for (class_1297 e : world.method_18112()) {
                    if (e.method_5628() != id) continue;
                    world.removeEntity(e);
                    ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, world);
                    return status() + " despawned id=" + id;
                }
                return "error: no entity id=" + id;
            }
            case "player" -> {
                class_746 other = new class_746(world, "Other" + (world.method_18456().size()));
                other.method_5814(d(a[1]), d(a[2]), d(a[3]));
                addEntity(other);
                return status() + " player id=" + other.method_5628();
            }
            case "block" -> world.setBlock(class_2338.method_49637(d(a[1]), d(a[2]), d(a[3])));
            case "water" -> world.setFluid(class_2338.method_49637(d(a[1]), d(a[2]), d(a[3])));
            case "time" -> {
                if (client.method_1562() == null) join("localhost");
                // Both time values are the frame count, where a server sends the world's time and
                // its time of day.
                client.method_1562().method_11079(new class_2761(frame, frame, true));
            }
            case "join" -> join(a[1]);
            case "chat" -> client.method_1507(new class_408(""));
            default -> {
                return "usage: key <code> | click <x> <y> [button] | drag <x1> <y1> <x2> <y2> | frames <n> | hold <item> [charged] [multishot]"
                        + " | use <ticks> | look <yaw> <pitch> | tp <x y z> | spawn <projectile> <x y z> <vx vy vz> [mine]"
                        + " | despawn <id> | player <x y z> | block <x y z> | water <x y z> | time | join <address> | chat";
            }
        }
        return status();
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private void moveMouse(double guiX, double guiY) {
        double scale = client.method_22683().method_4495();
        client.field_1729.method_1600(WINDOW, guiX * scale, guiY * scale);
    }

    private void join(String address) {
        class_634 handler = new class_634();
        // Only the local player gets a list entry, at a fixed latency of 42; players added with
        // the player command get none, while a server lists every player.
        handler.playerList.put(player.method_5667(), new class_640(42));
        client.connect(handler, new class_642("server", address));
        // Fabric hands this event a packet sender; here it gets null.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, client);
    }

    public void addEntity(class_1297 e) {
        world.addEntity(e);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(e, world);
    }

    private class_1799 item(String[] a) {
        class_1792 item = switch (a[1]) {
            case "bow" -> new class_1753();
            case "crossbow" -> new class_1764();
            case "trident" -> new class_1835();
            case "pearl" -> new class_1776();
            case "snowball" -> new class_1823();
            case "egg" -> new class_1771();
            case "potion" -> new class_4537();
            case "xp" -> new class_1779();
            default -> null;
        };
        if (item == null) return class_1799.field_8037;
        class_1799 stack = new class_1799(item);
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("charged")) stack.charged = true;
            if (a[i].equals("multishot")) stack.addEnchantment(class_1893.field_9108, 1);
        }
        return stack;
    }

    private class_1297 projectile(String kind) {
        return switch (kind) {
            case "arrow" -> new class_1667(world);
            case "trident" -> new class_1685(world);
            case "pearl" -> new class_1684(world);
            case "snowball" -> new class_1680(world);
            case "egg" -> new class_1681(world);
            case "potion" -> new class_1686(world);
            case "xp" -> new class_1683(world);
            default -> throw new IllegalArgumentException("unknown projectile " + kind);
        };
    }

    /** One frame at 60 FPS: a client tick every third frame, then world, HUD and screen rendering. */
    public void frame() {
        frame++;
        // A tick comes every third frame whatever the wall time, a fixed 20 per 60 frames, while
        // the game schedules ticks by elapsed time.
        if (frame % 3 == 0) client.method_1574();
        class_9779 counter = client.method_61966();
        // Example: frames 4, 5 and 6 give deltas 1/3, 2/3 and 0, the last right after the tick at
        // frame 6.
        counter.tickDelta = (frame % 3) / 3.0f;
        counter.lastFrameDuration = 1.0f / 3.0f;
        client.currentFps = 60;
        Draws.clear();
        class_4184 camera = client.field_1773.method_19418();
        camera.update(player, counter.tickDelta);
        class_4587 matrices = new class_4587();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 1024f);
        // Only Fabric's LAST world render event fires; the other WorldRenderEvents stages never
        // run here.
        WorldRenderEvents.LAST.invoker().onLast(new WorldRenderContext(matrices, camera, projection, counter));
        class_332 context = new class_332(client.method_22940().method_23000());
        HudRenderCallback.EVENT.invoker().onHudRender(context, counter);
        context.method_51452();
        if (client.field_1755 != null) {
            double scale = client.method_22683().method_4495();
            // Window pixels become GUI units: at scale 2, pixel 960,540 gives 480,270.
            int mx = (int) (client.field_1729.method_1603() / scale), my = (int) (client.field_1729.method_1604() / scale);
            client.field_1755.method_25394(context, mx, my, counter.lastFrameDuration);
            context.method_51452();
        }
        nextFrame += FRAME_NANOS;
        long wait = nextFrame - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            nextFrame = System.nanoTime();
        }
    }

    /** What the last frame drew: the number of draws, the shaders and textures used, and the texts. */
    public String drawn() {
        return "draws=" + Draws.draws.size()
                + " shaders=" + Draws.draws.stream().map(d -> String.valueOf(d.shader())).distinct().collect(Collectors.joining(","))
                + " textures=" + Draws.draws.stream().filter(d -> d.texture() != null).map(d -> String.valueOf(d.texture())).distinct().collect(Collectors.joining(","))
                + " texts=" + Draws.draws.stream().filter(d -> d.text() != null).map(Draws.Draw::text).collect(Collectors.joining("|"));
    }
}
