// Stand-in for Minecraft's Enchantment (class_1887): the value the enchantment registry holds.
package net.minecraft;

public class class_1887 {
}
