#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_fogColor;
varying vec4 v_color;
varying float v_fog;

void main() {
    gl_FragColor = vec4(mix(clamp(v_color.rgb, 0.0, 1.0), u_fogColor.rgb, v_fog), v_color.a);
}
