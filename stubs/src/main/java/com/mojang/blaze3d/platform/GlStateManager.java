// Stand-in for blaze3d's GlStateManager: only the active texture unit and the blend factor enums; no GL is called.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private static int activeTexture = 0x84C0;

    public static void _activeTexture(int texture) {
        activeTexture = texture;
    }

    public static int _getActiveTexture() {
        return activeTexture;
    }

    /**
     * Stub holds one constant; blaze3d's enum lists every factor.
     */
    public enum class_4535 {
        SRC_ALPHA
    }

    public enum class_4534 {
        ONE,
        ONE_MINUS_SRC_ALPHA
    }
}
