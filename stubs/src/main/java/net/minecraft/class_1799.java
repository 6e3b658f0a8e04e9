// Stand-in for Minecraft's ItemStack (class_1799): an item with its enchantment levels and crossbow charge.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    /**
     * EMPTY holds a plain new item, whereas Minecraft's EMPTY reports air as its item.
     */
    public static final class_1799 field_8037 = new class_1799(new class_1792());

    private final class_1792 item;
    private final Map<class_5321<class_1887>, Integer> enchantments = new HashMap<>();
    public boolean charged;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public class_1792 method_7909() {
        return item;
    }

    public void addEnchantment(class_5321<class_1887> enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    int enchantmentLevel(class_5321<class_1887> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }
}
