/*
 * Turns single characters of a font into glyph images and registers images as textures. The
 * external generator runs only after setMsdfGenPath has accepted an existing file, because that
 * call alone sets msdfAvailable and msdfGenPath. Until then, and whenever a run fails,
 * generateMsdfForGlyph draws the glyph with Java2D. When the tool is on, a request first checks a
 * PNG in CACHE_DIR named by getCacheKey. On a miss it runs the tool into a temp file and writes
 * the result to that PNG. Images move between BufferedImage ARGB and class_1011 by swapping the
 * red and blue bytes of each pixel.
 */
package org.seltanix.rhinitee.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class MsdfGenerator {
    /**
     * Set true only by setMsdfGenPath. While false, every glyph request goes straight to the
     * Java2D fallback and the disk cache is never read.
     */
    private static boolean msdfAvailable = false;

    /**
     * Set together with msdfAvailable in setMsdfGenPath, so it is non-null exactly when the tool
     * is on.
     */
    private static String msdfGenPath = null;
    /**
     * Holds one PNG per request, so a glyph the tool has made is read back on later calls. Only
     * tool output is written here, never fallback images.
     */
    private static final Path CACHE_DIR = FabricLoader.getInstance().getGameDir().resolve("rhinitee_msdf_cache");
    private static final Path NATIVE_DIR = FabricLoader.getInstance().getGameDir().resolve("rhinitee").resolve("native");
    /**
     * Keyed by the lowercased OS name. A failed search stores null, but a stored null counts as a
     * miss, so the search runs again on the next call.
     */
    private static final Map<String, String> msdfPathCache = new HashMap<>();

    static {
        msdfAvailable = false;
        
        try {
            // Both folders are made before anything is written into them. A failure is only
            // logged, and later writes into them handle their own IOExceptions.
            Files.createDirectories(CACHE_DIR);
            Files.createDirectories(NATIVE_DIR);
        } catch (IOException e) {
            System.err.println("[rhinitee] Failed to create MSDF directories: " + e.getMessage());
        }
    }

    /**
     * Extracts native executable from mod resources to game directory
     */
    private static String extractNativeExecutable() {
        // Picks the bundled file name from os.name, testing win, linux and mac in that order. Any
        // other system gets the Windows name.
        String os = System.getProperty("os.name").toLowerCase();
        String executableName;
        
        if (os.contains("win")) {
            executableName = "msdfgen.exe";
        } else if (os.contains("linux")) {
            executableName = "msdfgen_linux";
        } else if (os.contains("mac")) {
            executableName = "msdfgen_macos";
        } else {
            executableName = "msdfgen.exe";
        }
        
        String resourcePath = "/assets/rhinitee/native/" + executableName;
        Path targetPath = NATIVE_DIR.resolve(executableName);
        
        // A non-empty file already in NATIVE_DIR is reused without copying, after being marked
        // executable on systems other than Windows.
        if (Files.exists(targetPath) && Files.isRegularFile(targetPath)) {
            try {
                if (Files.size(targetPath) > 0) {
                    if (!os.contains("win")) {
                        try {
                            targetPath.toFile().setExecutable(true, false);
                        } catch (Exception ignored) {}
                    }
                    return targetPath.toAbsolutePath().toString();
                }
            } catch (IOException e) {
                // If the size can't be read, the file is deleted, because Files.copy without
                // REPLACE_EXISTING fails when the target exists.
                try {
                    Files.deleteIfExists(targetPath);
                } catch (IOException ignored) {}
            }
        }
        
        // A missing resource returns null, and an IOException while copying is logged and also
        // returns null.
        try (InputStream inputStream = MsdfGenerator.class.getResourceAsStream(resourcePath)) {
            if (inputStream == null) {
                return null;
            }
            
            Files.copy(inputStream, targetPath);
            
            // setExecutable(true, false) grants execute permission to all users, not only the
            // owner.
            if (!os.contains("win")) {
                try {
                    targetPath.toFile().setExecutable(true, false);
                } catch (Exception e) {
                    System.err.println("[rhinitee] Failed to set executable permissions: " + e.getMessage());
                }
            }
            
            System.out.println("[rhinitee] MSDF: Extracted native executable to " + targetPath);
            return targetPath.toAbsolutePath().toString();
            
        } catch (IOException e) {
            System.err.println("[rhinitee] Failed to extract native executable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Checks fixed locations under the game dir, its parent and the user's home, then each PATH
     * entry. Every candidate is named msdfgen.exe, and the first hit is cached under the OS name.
     */
    private static String findMsdfGenExecutable() {
        String os = System.getProperty("os.name").toLowerCase();
        
        if (msdfPathCache.containsKey(os)) {
            String cached = msdfPathCache.get(os);
            // A cached path is used only while the file still exists, so a deleted executable
            // triggers a fresh search.
            if (cached != null && new File(cached).exists()) {
                return cached;
            }
        }
        
        Path projectDir = FabricLoader.getInstance().getGameDir();
        
        String[] possiblePaths = {
            projectDir.resolve("msdfgen/msdfgen.exe").toString(),
            projectDir.resolve("native/msdfgen.exe").toString(),
            projectDir.getParent().resolve("msdfgen/msdfgen.exe").toString(),
            System.getProperty("user.home") + "/Downloads/msdfgen/msdfgen.exe",
            System.getProperty("user.home") + "/msdfgen/msdfgen.exe",
            System.getProperty("user.home") + "/Desktop/майн темка/msdfgen/msdfgen.exe"
        };
        
        for (String path : possiblePaths) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                msdfPathCache.put(os, path);
                return path;
            }
        }

        String pathEnv = System.getenv("PATH");
        if (pathEnv != null) {
            String[] paths = pathEnv.split(File.pathSeparator);
            for (String path : paths) {
                File msdfGen = new File(path, "msdfgen.exe");
                // PATH entries only need to exist, whereas the fixed candidates above must also be
                // regular files.
                if (msdfGen.exists()) {
                    msdfPathCache.put(os, msdfGen.getAbsolutePath());
                    return msdfGen.getAbsolutePath();
                }
            }
        }
        
        msdfPathCache.put(os, null);
        return null;
    }

    /**
     * An invalid path is only logged and leaves the current state as it was, including an earlier
     * valid path.
     */
    public static void setMsdfGenPath(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            msdfGenPath = path;
            msdfAvailable = true;
            System.out.println("[rhinitee] MSDF: Manual path set to " + path);
        } else {
            System.err.println("[rhinitee] MSDF: Invalid path: " + path);
        }
    }

    public static boolean isAvailable() {
        return msdfAvailable;
    }

    /**
     * Tries, in order: the fallback when the tool is off, a cached PNG, a fresh process run, and
     * the fallback again if the run returns null or throws.
     */
    public static class_1011 generateMsdfForGlyph(Font font, char c, float sizePx, float pxRange) {
        if (!msdfAvailable) {
            return generateFallbackMsdf(font, c, sizePx, pxRange);
        }

        String cacheKey = getCacheKey(font, c, sizePx, pxRange);
        Path cacheFile = CACHE_DIR.resolve(cacheKey + ".png");

        if (Files.exists(cacheFile)) {
            try {
                BufferedImage cached = ImageIO.read(cacheFile.toFile());
                // Null when no reader accepts the file, e.g. one cut short: it is made again below.
                if (cached != null) return convertBufferedImageToNativeImage(cached);
            } catch (IOException ignored) {
            }
        }

        if (msdfGenPath != null) {
            try {
                var result = generateMsdfViaProcess(font, c, sizePx, pxRange);
                if (result != null) {
                    try {
                        BufferedImage img = convertNativeImageToBufferedImage(result);
                        // A failed cache write is ignored. The glyph is still returned and is
                        // simply made again on the next request.
                        ImageIO.write(img, "PNG", cacheFile.toFile());
                    } catch (IOException ignored) {
                    }
                    return result;
                }
            } catch (Exception e) {
                System.err.println("[rhinitee] Error generating MSDF via process: " + e.getMessage());
            }
        }

        return generateFallbackMsdf(font, c, sizePx, pxRange);
    }

    /**
     * Runs the tool once per glyph into a temp PNG, which the finally block always deletes. A
     * non-zero exit code or an unreadable PNG gives null.
     */
    private static class_1011 generateMsdfViaProcess(Font font, char c, float sizePx, float pxRange) throws Exception {
        // Square side is the glyph size plus pxRange on each side, rounded up. For example, sizePx
        // 32 and pxRange 4 give 40, and 31.5 with 2 gives 36.
        int outputSize = (int) Math.ceil(sizePx + pxRange * 2);

        Path tempOutput = Files.createTempFile("msdf_", ".png");
        tempOutput.toFile().deleteOnExit();

        try {
            String characterArg = "'" + c + "'";
            // -pxrange gets pxRange truncated to an int, so 2.5 is passed as 2, while outputSize
            // above used the unrounded value.
            ProcessBuilder pb = new ProcessBuilder(
                msdfGenPath,
                "msdf",
                "-font", getFontFilePath(font),
                characterArg,
                "-o", tempOutput.toString(),
                "-dimensions", String.valueOf(outputSize), String.valueOf(outputSize),
                "-pxrange", String.valueOf((int) pxRange),
                "-autoframe"
            );

            pb.directory(new File(msdfGenPath).getParentFile());
            Process process = pb.start();

            StringBuilder errorOutput = new StringBuilder();
            // Reading stderr to its end before waitFor keeps the child from blocking on a full
            // error pipe. Its text is printed only if the exit code is non-zero.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    errorOutput.append(line).append("\n");
                }
            }

            int exitCode = process.waitFor();
            if (exitCode != 0) {
                System.err.println("[rhinitee] msdfgen.exe failed: " + errorOutput);
                return null;
            }

            BufferedImage img = ImageIO.read(tempOutput.toFile());
            if (img == null) {
                return null;
            }

            return convertBufferedImageToNativeImage(img);
        } finally {
            try {
                Files.deleteIfExists(tempOutput);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Gives the tool a TTF path on disk. If the bundled font resource exists, it is copied into a
     * new temp file on each call; otherwise a fixed system font path is tried, and otherwise an
     * IOException is thrown.
     */
    private static String getFontFilePath(Font font) throws IOException {
        try (InputStream fontStream = MsdfGenerator.class.getResourceAsStream("/assets/rhinitee/fonts/sfprosemibold.ttf")) {
            if (fontStream != null) {
                Path tempFont = Files.createTempFile("font_", ".ttf");
                tempFont.toFile().deleteOnExit();
                // the temp file already exists, so it has to be overwritten
                Files.copy(fontStream, tempFont, StandardCopyOption.REPLACE_EXISTING);
                return tempFont.toString();
            }
        }
        
        String systemFontPath = "C:/Windows/Fonts/arial.ttf";
        if (new File(systemFontPath).exists()) {
            return systemFontPath;
        }
        
        throw new IOException("Font file not found");
    }

    /**
     * Non-alphanumerics in the font name become underscores. For example, "SF Pro", 'A', 32 and 4
     * give SF_Pro_65_32.0_4.0, though the decimal separator follows the default locale.
     */
    private static String getCacheKey(Font font, char c, float sizePx, float pxRange) {
        return String.format("%s_%d_%.1f_%.1f",
            font.getFontName().replaceAll("[^a-zA-Z0-9]", "_"),
            (int) c,
            sizePx,
            pxRange);
    }

    /**
     * Reads each pixel with blue in bits 16 to 23 and red in bits 0 to 7, then repacks it as ARGB.
     * For example, 0x80FF0000 becomes 0x800000FF.
     */
    private static BufferedImage convertNativeImageToBufferedImage(class_1011 nativeImage) {
        int width = nativeImage.method_4307();
        int height = nativeImage.method_4323();
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = nativeImage.method_61940(x, y);

                int a = (abgr >> 24) & 0xFF;
                int b = (abgr >> 16) & 0xFF;
                int g = (abgr >> 8) & 0xFF;
                int r = abgr & 0xFF;

                int argb = (a << 24) | (r << 16) | (g << 8) | b;
                buffered.setRGB(x, y, argb);
            }
        }

        return buffered;
    }

    /**
     * Draws the glyph as white anti-aliased coverage on a square the same size the tool would
     * produce. It is a plain rendered glyph with no distance encoding.
     */
    private static class_1011 generateFallbackMsdf(Font font, char c, float sizePx, float pxRange) {
        int size = (int) Math.ceil(sizePx + pxRange * 2);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g2d.setColor(new Color(255, 255, 255, 0)); 
        g2d.fillRect(0, 0, size, size);

        g2d.setColor(Color.WHITE);
        g2d.setFont(font.deriveFont(sizePx));

        FontMetrics metrics = g2d.getFontMetrics();
        // The glyph sits pxRange in from the left, with its baseline pxRange plus the ascent down.
        // For example, pxRange 4 and ascent 30 put the baseline at y=34.
        float x = pxRange;
        float y = pxRange + metrics.getAscent();

        g2d.drawString(String.valueOf(c), x, y);
        g2d.dispose();

        return convertBufferedImageToNativeImage(image);
    }

    /**
     * Copies pixel by pixel into a new class_1011 of the same size, swapping the red and blue
     * bytes. For example, 0xFF112233 becomes 0xFF332211.
     */
    private static class_1011 convertBufferedImageToNativeImage(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        class_1011 nativeImage = new class_1011(class_1011.class_1012.field_4997, width, height, false);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                nativeImage.method_61941(x, y, abgr);
            }
        }

        return nativeImage;
    }

    /**
     * Wraps the image in a class_1043, calls method_4527(true, true) on it, and registers it under
     * id through the object reached from class_310.method_1551().
     */
    public static void registerMsdfTexture(class_2960 id, class_1011 image) {
        class_1043 texture = new class_1043(image);

        texture.method_4527(true, true);

        class_310.method_1551().method_1531().method_4616(id, texture);
    }
}
