// Stand-in for Minecraft's SoundManager (class_1144): a parameter type only.
package net.minecraft;

public class class_1144 {
}
