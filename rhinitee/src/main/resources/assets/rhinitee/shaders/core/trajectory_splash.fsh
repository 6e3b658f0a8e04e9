#version 150

uniform float Time;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float d = length(texCoord0);
    float pulse = 0.75 + 0.25 * sin(Time * 4.0);
    float a = (1.0 - smoothstep(0.4 * pulse, 1.0, d)) * pulse;
    fragColor = vec4(vertexColor.rgb, vertexColor.a * a);
    if (fragColor.a <= 0.0) discard;
}
