// Stand-in for Minecraft's EnchantmentHelper (class_1890): an enchantment's level on a stack.
package net.minecraft;

public final class class_1890 {
    public static int method_8225(class_6880<class_1887> enchantment, class_1799 stack) {
        return stack.enchantmentLevel(enchantment.key());
    }
}
