#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_sampler0;
varying vec4 v_color;
varying vec3 v_region;
varying float v_rotation;

void main() {
    vec2 p = gl_PointCoord - vec2(0.5);
    float c = cos(v_rotation);
    float s = sin(v_rotation);
    p = clamp(vec2(c * p.x - s * p.y, s * p.x + c * p.y) + vec2(0.5), 0.0, 1.0);
    gl_FragColor = v_color * texture2D(u_sampler0, v_region.xy + p * v_region.z);
}
