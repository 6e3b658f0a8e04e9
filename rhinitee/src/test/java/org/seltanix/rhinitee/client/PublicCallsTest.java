/*
 * Exercises the calls other code makes into the mod: key events and named binds,
 * ResourceProvider's lookup chain and its error messages, MsdfGenerator's Java2D fallback,
 * external process and PNG cache, the diagnostics printout, and Builder's text builder. The tests
 * change process-wide state: the context class loader, System.out, the msdfgen path, and files
 * under the game directory. The first two are put back in finally blocks.
 */
package org.seltanix.rhinitee.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;
import org.seltanix.rhinitee.client.builder.Builder;
import org.seltanix.rhinitee.client.events.EventManager;
import org.seltanix.rhinitee.client.events.KeyEvent;
import org.seltanix.rhinitee.client.provider.ResourceProvider;

import standin.Host;

/** Job 14: the mod's public calls. */
class PublicCallsTest {
    @Test
    void hostKeyPressPostsKeyEventsAndABindIsNamedFromItsName() throws Exception {
        Host h = Game.fresh();
        List<KeyEvent> events = new ArrayList<>();
        // The listener keeps only events for key 290, so other key traffic does not end up in the
        // list.
        EventManager.getInstance().register(KeyEvent.class, e -> {
            if (e.key() == 290) events.add(e);
        });
        BindManager binds = BindManager.getInstance();
        assertSame(RhiniteClient.bindManager, binds);
        // Registered once BindManager is confirmed to be RhiniteClient's instance, and removed in
        // finally so the bind does not leak into later tests.
        binds.register("Test Toggle", 290, () -> { });
        try {
            h.run("key", "290");
            // One host key press posts two events in order, action 1 then action 0, for the same
            // key and input type.
            assertEquals(List.of(new KeyEvent(290, 1, class_3675.class_307.field_1668), new KeyEvent(290, 0, class_3675.class_307.field_1668)), events);
            // The translation key is built from the bind's name: "Test Toggle" becomes
            // "test_toggle", lower case with the space turned into an underscore, after the
            // "key.rhinitee." prefix.
            assertEquals("key.rhinitee.test_toggle", binds.getKeyBinding("Test Toggle").method_1431());
        } finally {
            binds.unregister("Test Toggle");
        }
    }

    @Test
    void resourceProviderFallsBackThroughItsSourcesAndNamesAMissingResource() throws Exception {
        Game.fresh();
        // A bare shader name is mapped into the "core/" folder of the rhinitee namespace.
        assertEquals(class_2960.method_60655("rhinitee", "core/round"), ResourceProvider.getShaderIdentifier("round"));
        assertEquals(4, ResourceProvider.toJson(class_2960.method_60655("rhinitee", "fonts/sf-pro-medium.json"))
                .getAsJsonObject("atlas").get("distanceRange").getAsInt());
        // Not under assets/rhinitee/: found by the last fallback, the path without that prefix.
        assertTrue(ResourceProvider.toString(class_2960.method_60655("rhinitee", "fabric.mod.json"), "|").contains("\"id\": \"rhinitee\""));

        // Only the resource manager (which reads the context class loader here) has this one.
        Path dir = Files.createTempDirectory(FabricLoader.getInstance().getGameDir(), "rp");
        // The file lies under assets/rhinitee/extra inside a fresh temporary directory. The
        // URLClassLoader below has a null parent, so only that directory is searched through it.
        Files.createDirectories(dir.resolve("assets/rhinitee/extra"));
        Files.writeString(dir.resolve("assets/rhinitee/extra/a.txt"), "one\ntwo\n");
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // The original context loader goes back in finally, even if the assertion fails, so no
        // later code sees the temporary directory.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL()}, null)) {
            thread.setContextClassLoader(loader);
            // The two lines are joined with "|", and the trailing newline adds no empty third
            // part.
            assertEquals("one|two", ResourceProvider.toString(class_2960.method_60655("rhinitee", "extra/a.txt"), "|"));
        } finally {
            thread.setContextClassLoader(old);
        }

        // With the old context loader back, the same file cannot be found. The one-argument
        // toString throws a chain of three messages: the outer one, the assets path lookup, then
        // the resource manager's.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ResourceProvider.toString(class_2960.method_60655("rhinitee", "extra/a.txt")));
        assertEquals("Failed to load resource: rhinitee:extra/a.txt", e.getMessage());
        assertEquals("Failed to load resource: assets/rhinitee/extra/a.txt (identifier: rhinitee:extra/a.txt)", e.getCause().getMessage());
        assertEquals("ResourceManager failed", e.getCause().getCause().getMessage());
    }

    @Test
    void msdfGeneratorDrawsWithJava2DUntilAPathIsSetThenRunsTheProcessAndCachesItsPng() throws Exception {
        Game.fresh();
        Font font = new Font("SansSerif", Font.PLAIN, 12);
        // Without a msdfgen path the glyph is drawn with Java2D. This call gives 15 by 15, and
        // size 24 with range 4 gives 32 below; both equal the size plus twice the range, rounded
        // up.
        class_1011 fallback = MsdfGenerator.generateMsdfForGlyph(font, 'A', 10.5f, 2f);
        assertEquals(List.of(15, 15), List.of(fallback.method_4307(), fallback.method_4323()));
        // A path to a missing file makes isAvailable false. /bin/false exists, so it makes
        // isAvailable true even though it always exits non-zero.
        MsdfGenerator.setMsdfGenPath("../stubs/no-such-msdfgen");
        assertFalse(MsdfGenerator.isAvailable());

        Path cache = FabricLoader.getInstance().getGameDir().resolve("rhinitee_msdf_cache");
        // Cache names carry the font name, style, char code, size and range; 67 is 'C' and 66 is
        // 'B'. Both files are deleted first so leftovers from an earlier run cannot satisfy the
        // checks.
        Path failed = cache.resolve("SansSerif_plain_67_24.0_4.0.png"), made = cache.resolve("SansSerif_plain_66_24.0_4.0.png");
        Files.deleteIfExists(failed);
        Files.deleteIfExists(made);
        // A process that exits non-zero: the Java2D image, nothing cached.
        MsdfGenerator.setMsdfGenPath("/bin/false");
        assertTrue(MsdfGenerator.isAvailable());
        assertEquals(32, MsdfGenerator.generateMsdfForGlyph(font, 'C', 24f, 4f).method_4307());
        assertFalse(Files.exists(failed));

        MsdfGenerator.setMsdfGenPath("../stubs/msdfgen");
        // With the working msdfgen the glyph comes from the process, and its PNG stays in the
        // cache.
        class_1011 glyph = MsdfGenerator.generateMsdfForGlyph(font, 'B', 24f, 4f);
        assertEquals(List.of(32, 32), List.of(glyph.method_4307(), glyph.method_4323()));
        // The stand-in msdfgen writes a distance field: inside the B is bright, the corner outside is black.
        int brightest = 0;
        for (int y = 0; y < 32; y++) {
            // Only the low byte of each pixel is compared.
            for (int x = 0; x < 32; x++) brightest = Math.max(brightest, glyph.method_61940(x, y) & 0xFF);
        }
        assertTrue(brightest > 128 && (glyph.method_61940(0, 0) & 0xFF) == 0);
        assertEquals(32, ImageIO.read(made.toFile()).getWidth());
        // A cache file cut short is made again.
        Files.write(made, new byte[0]);
        // An empty cache file is not accepted: the glyph is made again and the file rewritten with
        // width 32.
        assertEquals(32, MsdfGenerator.generateMsdfForGlyph(font, 'B', 24f, 4f).method_4307());
        assertEquals(32, ImageIO.read(made.toFile()).getWidth());

        // The next call for the same font name, char, size and range reads the cache file back.
        BufferedImage marker = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
        marker.setRGB(1, 1, 0xFF112233);
        ImageIO.write(marker, "PNG", made.toFile());
        // This font is size 40 rather than 12. The cache name holds no font size, so the 3 by 3
        // marker is returned instead of a new glyph.
        class_1011 cached = MsdfGenerator.generateMsdfForGlyph(new Font("SansSerif", Font.PLAIN, 40), 'B', 24f, 4f);
        assertEquals(3, cached.method_4307());
        // The pixel written as 0xFF112233 reads back as 0xFF332211. Alpha and green stay, while
        // red and blue trade places between the BufferedImage ARGB value and this image's pixel
        // value.
        assertEquals(0xFF332211, cached.method_61940(1, 1));
    }

    @Test
    void diagnosticsPrintTheirReport() throws Exception {
        Game.fresh();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The report is printed to System.out, so output is redirected into a UTF-8 buffer and the
        // original stream restored in finally.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            DiagnosticTool.runFullDiagnostics();
        } finally {
            System.setOut(out);
        }
        String report = buffer.toString("UTF-8");
        assertTrue(report.startsWith("\n=== TRAJECTORY VIEW DIAGNOSTICS ===\n") && report.endsWith("=== END DIAGNOSTICS ===\n\n"));
        assertTrue(report.contains("Fabric Loader Version: "));
        // The PNG is found, semi.ttf is not, and the font stream line reports that both tried
        // paths failed.
        assertTrue(report.contains("assets/rhinitee/fonts/sf-pro-medium.png -> FOUND: "));
        assertTrue(report.contains("assets/rhinitee/fonts/semi.ttf -> NOT FOUND"));
        assertTrue(report.contains("Font stream is NULL (tried both paths)!"));
        assertTrue(report.contains("Mod ID 'rhinitee' found."));
    }

    @Test
    void builderHandsOutOneSharedTextBuilder() {
        // Two calls return the same instance, so every caller shares one text builder.
        assertSame(Builder.text(), Builder.text());
    }
}
