// Stand-in for Minecraft's WorldTimeUpdateS2CPacket (class_2761).
package net.minecraft;

public record class_2761(long time, long timeOfDay, boolean tickDayTime) {
}
