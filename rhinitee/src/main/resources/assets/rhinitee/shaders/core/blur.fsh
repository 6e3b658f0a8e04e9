#version 150

uniform sampler2D Sampler0;
uniform vec2 location;
uniform vec2 size;
uniform vec4 radius;
uniform float thickness;
uniform float softness;
uniform vec4 color1;
uniform vec4 color2;
uniform vec4 color3;
uniform vec4 color4;
uniform vec4 outlineColor;
uniform float Quality;
uniform vec2 InputResolution;

out vec4 fragColor;

float edge(float d) {
    return clamp(0.5 - d / max(softness, 0.0001), 0.0, 1.0);
}

void main() {
    vec2 p = gl_FragCoord.xy - location - size * 0.5;
    float r = p.x < 0.0 ? (p.y < 0.0 ? radius.x : radius.y) : (p.y < 0.0 ? radius.z : radius.w);
    vec2 q = abs(p) - size * 0.5 + r;
    float d = min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;
    vec2 uv = clamp((gl_FragCoord.xy - location) / size, 0.0, 1.0);
    vec4 color = mix(mix(color1, color2, uv.y), mix(color3, color4, uv.y), uv.x);
    if (thickness > 0.0) {
        fragColor = vec4(outlineColor.rgb, outlineColor.a * edge(d) * (1.0 - edge(d + thickness)));
    } else {
        vec3 sum = vec3(0.0);
        float n = 0.0;
        for (float x = -Quality; x <= Quality; x += 2.0) {
            for (float y = -Quality; y <= Quality; y += 2.0) {
                sum += texture(Sampler0, (gl_FragCoord.xy + vec2(x, y)) / InputResolution).rgb;
                n += 1.0;
            }
        }
        fragColor = vec4(sum / max(n, 1.0) * color.rgb, color.a * edge(d));
    }
    if (fragColor.a <= 0.0) discard;
}
