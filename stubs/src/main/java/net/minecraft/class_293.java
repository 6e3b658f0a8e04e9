// Stand-in for Minecraft's VertexFormat (class_293) and DrawMode (class_5596): only the formats and modes the mod uses.
package net.minecraft;

public class class_293 {
    private final String name;
    final boolean hasTexture;
    final boolean hasColor;

    class_293(String name, boolean hasTexture, boolean hasColor) {
        this.name = name;
        this.hasTexture = hasTexture;
        this.hasColor = hasColor;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27379("TRIANGLES"),
        field_27382("QUADS");

        private final String name;

        class_5596(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
