// Stand-in for Minecraft's Item (class_1792): a plain item; the kinds the mod tells apart are subclasses.
package net.minecraft;

public class class_1792 {
}
