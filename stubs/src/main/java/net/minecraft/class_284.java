// Stand-in for Minecraft's GlUniform (class_284): holds the values set; floats, or ints for an int uniform.
package net.minecraft;

import org.joml.Vector4f;

public class class_284 {
    public final String name;
    public final float[] floats;
    public final int[] ints;

    public class_284(String name, float[] floats, int[] ints) {
        this.name = name;
        this.floats = floats;
        this.ints = ints;
    }

    /**
     * Only stores the value; Minecraft's GlUniform also marks itself dirty for upload to OpenGL.
     */
    public void method_1251(float value) {
        floats[0] = value;
    }

    public void method_1255(float x, float y) {
        floats[0] = x;
        floats[1] = y;
    }

    public void method_35657(float x, float y, float z, float w) {
        floats[0] = x;
        floats[1] = y;
        floats[2] = z;
        floats[3] = w;
    }

    public void method_35652(Vector4f value) {
        method_35657(value.x, value.y, value.z, value.w);
    }

    public void method_35649(int value) {
        ints[0] = value;
    }
}
