// Stand-in for Minecraft's ShaderProgramKey (class_10156): names assets/<ns>/shaders/<path>.json.
package net.minecraft;

public record class_10156(class_2960 configId, class_293 vertexFormat, class_10149 defines) {
}
