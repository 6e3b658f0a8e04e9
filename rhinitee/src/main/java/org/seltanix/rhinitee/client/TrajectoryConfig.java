/*
 * Holds the client settings as public fields and saves them as indented JSON in the Fabric config
 * directory through Gson. One static instance is created by load(), or lazily by get() and
 * getInstance(), and save() writes that same instance back. Callers change fields on the object
 * from get() and then call save() to keep the change. Colors are stored as separate 0 to 255
 * channel fields and packed into 0xRRGGBB integers by toHex through the getters.
 */
package org.seltanix.rhinitee.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class TrajectoryConfig {
    /**
     * The same Gson instance both reads and writes, so the file is written in the same field
     * layout that load expects.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The path is resolved once, when the class loads.
     */
    private static final File CONFIG_FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("trajectory_mod.json").toFile();

    /**
     * Each load replaces this instance, so references kept from get() don't see later reloads.
     */
    private static TrajectoryConfig INSTANCE;

    public boolean enabled = true;

    @Environment(EnvType.CLIENT)
    public enum MarkerMode {
        CROSS, RIPPLE, CYBER;
    }

    public MarkerMode markerMode = MarkerMode.RIPPLE;

    /**
     * Each instance starts with every flag true, so a new config file enables all projectile
     * kinds.
     */
    @Environment(EnvType.CLIENT)
    public static class ToggleSet {
        public boolean enabled = true;
        public boolean trident = true;
        public boolean crossbow = true;
        public boolean bow = true;
        public boolean enderPearl = true;
        public boolean snowball = true;
        public boolean egg = true;
        public boolean potions = true;
        public boolean expBottle = true;

    }

    /**
     * Each field gets its own ToggleSet, so turning off a kind in one set leaves the other two
     * unchanged. Gson reads each one from its own nested JSON object.
     */
    public ToggleSet projectiles = new ToggleSet();
    public ToggleSet landingTime = new ToggleSet();
    public ToggleSet trajectoryInWorld = new ToggleSet();

    /**
     * Color channels are kept as separate fields so that each channel appears as its own key in
     * the JSON file.
     */
    public int markerColorR = 255;
    public int markerColorG = 255;
    public int markerColorB = 255;

    public int ballColorR = 0;
    public int ballColorG = 255;
    public int ballColorB = 0;

    public int splashColorR = 255;
    public int splashColorG = 255;
    public int splashColorB = 255;

    /**
     * RhiniteClient.onInitializeClient reads this value when it registers the GUI bind, so a
     * change only takes effect on the next start unless the bind is also updated.
     */
    public int guiKeyCode = 297;

    public int targetHudX = 10;
    public int targetHudY = 40;

    public boolean interfaceFps = true;
    public boolean interfacePing = true;
    public boolean interfaceTps = true;
    public boolean interfaceBps = true;
    public boolean interfaceTime = true;
    public boolean interfaceUser = true;
    public boolean interfaceNotifications = true;

    /**
     * Notification anchor; below 0 means the default place.
     */
    public int notifAnchorX = -1;
    public int notifAnchorY = -1;

    @Environment(EnvType.CLIENT)
    public enum ParticleType {
        STARS, DOLLAR, HEART, BALLS, SNOWFLAKE
    }

    /**
     * Each channel is masked to 8 bits, so out-of-range values wrap instead of clamping. For
     * example, (255, 128, 0) gives 0xFF8000, and a channel of 256 becomes 0.
     */
    public static int toHex(int r, int g, int b) {
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * Packed colors have no alpha byte. With the default white channels the result is 0xFFFFFF.
     */
    public int getMarkerColor() {
        return toHex(markerColorR, markerColorG, markerColorB);
    }

    /**
     * With the default channels (0, 255, 0) the result is 0x00FF00.
     */
    public int getBallColor() {
        return toHex(ballColorR, ballColorG, ballColorB);
    }

    public int getSplashColor() {
        return toHex(splashColorR, splashColorG, splashColorB);
    }

    @Environment(EnvType.CLIENT)
    public enum GuiColorMode {
        DEFAULT,
        GRADIENT
    }

    public GuiColorMode guiColorMode = GuiColorMode.GRADIENT;

    public int guiBgColorR = 0;
    public int guiBgColorG = 0;
    public int guiBgColorB = 0;

    public int guiButtonColorR = 250;
    public int guiButtonColorG = 250;
    public int guiButtonColorB = 250;

    public int guiOutlineColorR = 200;
    public int guiOutlineColorR_G = 200;
    public int guiOutlineColorB = 200;
    public int guiOutlineColorG = 200;

    public int guiTextColorR = 51;
    public int guiTextColorG = 51;
    public int guiTextColorB = 51;

    // Gradient colors
    public int guiGradientTopLeftR = 166;
    public int guiGradientTopLeftG = 0;
    public int guiGradientTopLeftB = 0;

    public int guiGradientTopRightR = 205;
    public int guiGradientTopRightG = 205;
    public int guiGradientTopRightB = 205;

    public int guiGradientBottomLeftR = 166;
    public int guiGradientBottomLeftG = 0;
    public int guiGradientBottomLeftB = 0;

    public int guiGradientBottomRightR = 205;
    public int guiGradientBottomRightG = 205;
    public int guiGradientBottomRightB = 205;

    public boolean guiGradient2Sides = false;

    // Blur Settings
    public float guiBlurIntensity = 20.0f;

    public float guiTransparency = 0.65f;

    public boolean useMsdf = false;

    public float msdfThickness = 0.50f;
    public float msdfSmoothness = 0.02f;

    public float msdfOutlineThickness = 0.0f;
    public int msdfOutlineColor = 0;

    public int getGuiBgColor() {
        return toHex(guiBgColorR, guiBgColorG, guiBgColorB);
    }

    public int getGuiButtonColor() {
        return toHex(guiButtonColorR, guiButtonColorG, guiButtonColorB);
    }

    /**
     * Reads guiOutlineColorR, guiOutlineColorG and guiOutlineColorB. With the defaults of 200 each
     * the result is 0xC8C8C8.
     */
    public int getGuiOutlineColor() {
        return toHex(guiOutlineColorR, guiOutlineColorG, guiOutlineColorB);
    }

    public int getGuiTextColor() {
        return toHex(guiTextColorR, guiTextColorG, guiTextColorB);
    }

    /**
     * With the default (166, 0, 0) the result is 0xA60000.
     */
    public int getGuiGradientTopLeft() {
        return toHex(guiGradientTopLeftR, guiGradientTopLeftG, guiGradientTopLeftB);
    }

    /**
     * With the defaults of 205 on every channel the result is 0xCDCDCD.
     */
    public int getGuiGradientTopRight() {
        return toHex(guiGradientTopRightR, guiGradientTopRightG, guiGradientTopRightB);
    }

    public int getGuiGradientBottomLeft() {
        return toHex(guiGradientBottomLeftR, guiGradientBottomLeftG, guiGradientBottomLeftB);
    }

    public int getGuiGradientBottomRight() {
        return toHex(guiGradientBottomRightR, guiGradientBottomRightG, guiGradientBottomRightB);
    }

    /**
     * Top and bottom use only the left-hand corner colors.
     */
    public int getGuiGradientTop() {
        return getGuiGradientTopLeft();
    }

    public int getGuiGradientBottom() {
        return getGuiGradientBottomLeft();
    }

    /**
     * Gson fills keys missing from the file with the field defaults, because the no-argument
     * constructor runs first. A missing file is replaced by a freshly written default file.
     */
    public static void load() {
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                // A nested ToggleSet object that lacks some keys is also built through its own
                // constructor, so those flags stay true.
                INSTANCE = GSON.fromJson(reader, TrajectoryConfig.class);
                // An empty file yields null
                if (INSTANCE == null) {
                    INSTANCE = new TrajectoryConfig();
                }
            } catch (IOException | JsonParseException e) {
                // A read error or malformed JSON falls back to defaults without rewriting the file.
                e.printStackTrace();
                // Defaults are used only in memory here, and the file on disk is left as it was.
                INSTANCE = new TrajectoryConfig();
            }
        } else {
            INSTANCE = new TrajectoryConfig();
            // The defaults are written so that a file exists to edit later. If this write fails,
            // INSTANCE still holds the defaults.
            save();
        }
    }

    public static void save() {
        // Writes whatever INSTANCE currently holds. Errors are only printed.
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            // Because the whole object is serialized, every field is written, including those
            // still at their defaults.
            GSON.toJson(INSTANCE, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call that finds no instance reads the file, which may also create it on disk.
     */
    public static TrajectoryConfig get() {
        // Loads lazily on first access, so get() never returns null after a load.
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    public static TrajectoryConfig getInstance() {
        // Returns the same object as get().
        return get();
    }
}
