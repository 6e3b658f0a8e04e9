// Stand-in for Minecraft's Direction (class_2350): the six sides (DOWN, UP, NORTH, SOUTH, WEST, EAST).
package net.minecraft;

public enum class_2350 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;

    // Side of a block facing along axis (0 x, 1 y, 2 z), the positive or negative way.
    static class_2350 facing(int axis, boolean positive) {
        return switch (axis) {
            case 0 -> positive ? field_11034 : field_11039;
            case 1 -> positive ? field_11036 : field_11033;
            default -> positive ? field_11035 : field_11043;
        };
    }
}
