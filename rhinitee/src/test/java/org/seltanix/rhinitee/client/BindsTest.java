/*
 * Tests the GUI key rebind flow and BindManager and EventManager dispatch against the one Host
 * that Game shares. Each test therefore starts from Game.fresh and removes what it registers.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.seltanix.rhinitee.client.events.EventManager;

import standin.Host;

/** Job 4 (rebinding the GUI key), BindManager and EventManager rules. */
class BindsTest {
    @Test
    void middleClickOnBindGuiThenAKeyRebindsAndSaves() throws Exception {
        Host h = Game.fresh();
        SettingsScreenTest.open(h);
        // A middle click (button 2) on the bind row starts waiting for a key. Key 344 then becomes
        // the GUI key in the config, the bind manager and the key binding, and is written to the
        // file at once.
        h.run("click", "355", "229", "2");
        h.run("key", "344");
        assertEquals(344, TrajectoryConfig.get().guiKeyCode);
        assertEquals(344, RhiniteClient.bindManager.getKey("GUI"));
        assertEquals("key.keyboard.right.shift", RhiniteClient.configKey.method_1428());
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("trajectory_mod.json"))
                .contains("\"guiKeyCode\": 344"));
        // Key 256 closes the screen, with 5 frames to finish. Afterwards the old default 297 opens
        // nothing, and 344 opens the settings screen again.
        h.run("key", "256");
        h.run("frames", "5");
        assertNull(h.client.field_1755);
        h.run("key", "297");
        assertNull(h.client.field_1755);
        h.run("key", "344");
        assertInstanceOf(PreviewScreen.class, h.client.field_1755);
    }

    @Test
    void escWhileWaitingCancelsTheRebindOnly() throws Exception {
        Host h = Game.fresh();
        PreviewScreen s = SettingsScreenTest.open(h);
        h.run("click", "355", "229", "2");
        // Key 256 while waiting ends the wait but leaves the screen fully open (guiOpenAnim 1).
        // The next key, 344, is then ordinary input, so the GUI key stays 297.
        h.run("key", "256");
        h.run("frames", "5");
        assertEquals(1f, s.guiOpenAnim);
        h.run("key", "344");
        assertEquals(297, TrajectoryConfig.get().guiKeyCode);
        assertEquals(297, RhiniteClient.bindManager.getKey("GUI"));
    }

    @Test
    void bindsRunByInputTypeOutsideScreensAndSurviveAThrowingAction() throws Exception {
        Host h = Game.fresh();
        BindManager bm = RhiniteClient.bindManager;
        List<String> ran = new ArrayList<>();
        // Boom is registered with true as its third argument and is the bind still run inside a
        // screen below. It throws after recording, to show that Count still runs.
        bm.register("Boom", 3, true, () -> {
            ran.add("boom");
            throw new IllegalStateException("boom");
        });
        bm.register("Count", 3, () -> ran.add("count"));
        try {
            // Keyboard key code 3 runs nothing. Mouse button 3 runs both binds in registration
            // order, and Boom's exception does not stop Count.
            h.run("key", "3");
            assertEquals(List.of(), ran, "key code 3 is a mouse button, not a keyboard key");
            h.run("click", "10", "10", "3");
            assertEquals(List.of("boom", "count"), ran);
            h.run("chat");
            h.run("click", "10", "10", "3");
            assertEquals(List.of("boom", "count", "boom"), ran, "in a screen only binds allowed there");
            h.client.method_1507(null);
            // Moving Count to key 300 makes it a keyboard binding, so afterwards mouse button 3
            // runs only Boom while key 300 runs Count.
            bm.updateKey("Count", 300);
            assertEquals("key.keyboard.f11", bm.getKeyBinding("Count").method_1428());
            h.run("key", "300");
            h.run("click", "10", "10", "3");
            assertEquals(List.of("boom", "count", "boom", "count", "boom"), ran);
        } finally {
            // Unregistering in finally keeps these binds off the shared Host for later tests, even
            // when an assert fails.
            bm.unregister("Boom");
            bm.unregister("Count");
        }
    }

    /**
     * Leaf extends Mid, which extends Base and implements Tag, so Leaf reaches Base and Tag only
     * through Mid.
     */
    static class Base {
    }

    interface Tag {
    }

    static class Mid extends Base implements Tag {
    }

    static class Leaf extends Mid {
    }

    @Test
    void eventsReachTheirClassTheDirectSuperclassAndDirectInterfacesOnly() {
        EventManager em = EventManager.getInstance();
        List<String> got = new ArrayList<>();
        em.register(Leaf.class, e -> got.add("leaf"));
        em.register(Mid.class, e -> got.add("mid"));
        em.register(Base.class, e -> got.add("base"));
        em.register(Tag.class, e -> got.add("tag"));
        em.register(Object.class, e -> got.add("object"));
        // An event reaches listeners of its own class, then its direct superclass, then its direct
        // interfaces, in that order. Mid skips Object, its superclass's superclass, and Leaf skips
        // Base and Tag.
        em.callEvent(new Mid());
        assertEquals(List.of("mid", "base", "tag"), got);
        got.clear();
        em.callEvent(new Leaf());
        assertEquals(List.of("leaf", "mid"), got);
    }
}
