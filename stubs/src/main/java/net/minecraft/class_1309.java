// Stand-in for Minecraft's LivingEntity (class_1309): can be hit; holds a main-hand stack and an item in use.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private class_1799 mainHand = class_1799.field_8037;
    public boolean usingItem;
    public int itemUseTime;

    protected class_1309(class_1937 world, String name, float width, float height) {
        super(world, name, width, height);
    }

    public void setMainHand(class_1799 stack) {
        this.mainHand = stack;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public boolean method_6115() {
        return usingItem;
    }

    /**
     * Returns the field even when no item is in use, where Minecraft returns 0.
     */
    public int method_6048() {
        return itemUseTime;
    }

    @Override
    public boolean method_5863() {
        return true;
    }
}
