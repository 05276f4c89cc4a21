// Fallback without sprite rotation: a_position = xyz (+ unused rotation),
// a_texCoord = region u, region v, point size (pixels), region width.
attribute vec4 a_position;
attribute vec4 a_texCoord;
attribute vec4 a_color;
uniform mat4 u_mpMatrix;
varying vec4 v_color;
varying vec3 v_region;

void main() {
    v_color = a_color;
    v_region = vec3(a_texCoord.xy, a_texCoord.w);
    gl_Position = u_mpMatrix * vec4(a_position.xyz, 1.0);
    gl_PointSize = a_texCoord.z;
}
