#version 150

// Border fog, drawn by FogPass as a fullscreen straight-alpha overlay after the level.
// Every position below is camera-relative (world minus CamPos), like the uniforms.

uniform sampler2D Depth;      // copy of the scene depth
uniform mat4 InvProjection;
uniform mat4 InvView;
uniform vec4 Bounds;          // world border: minX, minZ, maxX, maxZ
uniform vec4 Loaded;          // loaded chunk square: minX, minZ, maxX, maxZ
uniform vec2 YBounds;         // fog floor, roof height above the camera
uniform float YFade;          // soft top edge
uniform float NearClear;      // clear bubble around the camera
uniform float NearFade;
uniform float Inner;          // full fog this far inside the border
uniform float Haze;           // then thinning out over this width
uniform float Visibility;     // distance to 95% density in full fog
uniform float CoreWidth;      // denser band at the wall
uniform float CoreGain;
uniform vec3 CamPos;
uniform float Time;
uniform float NoiseAmount;
uniform float NoiseScale;
uniform float LoadedFade;     // fog at the edge of the loaded area
uniform float TauCap;         // optical depth cap (max opacity)
uniform vec3 FogColor;

in vec2 uv;
out vec4 fragColor;

const int STEPS = 32;
const float MAX_DIST = 512.0;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(127.1, 311.7, 74.7))) * 43758.5453);
}

// Value noise in 0..1.
float noise(vec3 p) {
    vec3 i = floor(p);
    vec3 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    float x00 = mix(hash(i), hash(i + vec3(1.0, 0.0, 0.0)), f.x);
    float x10 = mix(hash(i + vec3(0.0, 1.0, 0.0)), hash(i + vec3(1.0, 1.0, 0.0)), f.x);
    float x01 = mix(hash(i + vec3(0.0, 0.0, 1.0)), hash(i + vec3(1.0, 0.0, 1.0)), f.x);
    float x11 = mix(hash(i + vec3(0.0, 1.0, 1.0)), hash(i + vec3(1.0, 1.0, 1.0)), f.x);
    return mix(mix(x00, x10, f.y), mix(x01, x11, f.y), f.z);
}

// Distance inside a rectangle (negative outside).
float inside(vec4 rect, vec3 q) {
    return min(min(q.x - rect.x, rect.z - q.x), min(q.z - rect.y, rect.w - q.z));
}

float density(vec3 q) {
    float d = inside(Bounds, q);
    float fog = 1.0 - smoothstep(Inner, Inner + Haze, d);
    if (CoreWidth > 0.0) {
        fog *= 1.0 + CoreGain * (1.0 - clamp(d / CoreWidth, 0.0, 1.0));
    }
    fog = max(fog, 1.0 - smoothstep(0.0, LoadedFade, inside(Loaded, q)));
    fog *= step(YBounds.x, q.y) * (1.0 - smoothstep(YBounds.y - YFade, YBounds.y, q.y));
    vec3 drift = vec3(Time * 0.6, Time * 0.1, Time * 0.4);
    float n = noise((CamPos + q + drift) / NoiseScale);
    return fog * mix(1.0, 2.0 * n, NoiseAmount);
}

void main() {
    float depth = texture(Depth, uv).r;
    vec4 view = InvProjection * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
    vec3 pos = (InvView * vec4(view.xyz / view.w, 1.0)).xyz;
    float dist = min(length(pos), MAX_DIST);
    vec3 dir = normalize(pos);
    float stepLen = dist / float(STEPS);
    // 95% density after Visibility blocks of full fog: exp(-3) ~ 0.05.
    float sigma = 3.0 / max(Visibility, 0.01);
    float tau = 0.0;
    for (int i = 0; i < STEPS; i++) {
        float t = (float(i) + 0.5) * stepLen;
        float near = smoothstep(NearClear, NearClear + NearFade, t);
        tau += density(dir * t) * near * sigma * stepLen;
    }
    fragColor = vec4(FogColor, 1.0 - exp(-min(tau, TauCap)));
}
