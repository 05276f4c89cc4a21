#version 300 es
precision mediump float;
uniform vec4 u_fogColor;
in vec4 v_color;
in float v_fog;
out vec4 fragColor;

void main() {
    fragColor = vec4(mix(clamp(v_color.rgb, 0.0, 1.0), u_fogColor.rgb, v_fog), v_color.a);
}
