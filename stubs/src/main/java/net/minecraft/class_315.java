// Stand-in for Minecraft's GameOptions (class_315): only the camera perspective.
package net.minecraft;

public class class_315 {
    /**
     * Fixed at first person in this stub, whereas Minecraft's perspective option changes with F5.
     */
    private final class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() {
        return perspective;
    }
}
