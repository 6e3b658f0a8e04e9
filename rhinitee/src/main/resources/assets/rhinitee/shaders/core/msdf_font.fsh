#version 150

uniform sampler2D Sampler0;
uniform float Range;
uniform float Thickness;
uniform float Smoothness;
uniform int Outline;
uniform float OutlineThickness;
uniform vec4 OutlineColor;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec3 s = texture(Sampler0, texCoord0).rgb;
    float m = max(min(s.r, s.g), min(max(s.r, s.g), s.b));
    vec2 unit = vec2(Range) / vec2(textureSize(Sampler0, 0));
    float px = max(0.5 * dot(unit, 1.0 / max(fwidth(texCoord0), vec2(0.000001))), 1.0);
    float d = (m - 1.0 + Thickness) * px;
    float w = 0.5 + Smoothness * px;
    float fill = smoothstep(-w, w, d);
    if (Outline == 1) {
        float o = smoothstep(-w, w, d + OutlineThickness * px);
        vec4 outline = vec4(OutlineColor.rgb, OutlineColor.a * o * vertexColor.a);
        fragColor = mix(outline, vertexColor, fill);
    } else {
        fragColor = vec4(vertexColor.rgb, vertexColor.a * fill);
    }
    if (fragColor.a <= 0.0) discard;
}
