// Lit, untextured model part (GLSL ES 1.00). Light and eye are given in model space;
// u_materialSpecular.w is the specular power; u_fogParams = (on, density, distance, skin).
attribute vec3 a_position;
attribute vec3 a_normal;
uniform mat4 u_mvMatrix;
uniform mat4 u_pMatrix;
uniform vec3 u_vecToLightModelNorm;
uniform vec3 u_vecEyePosModel;
uniform vec4 u_materialAmbient;
uniform vec4 u_materialDiffuse;
uniform vec4 u_materialSpecular;
uniform vec4 u_fogParams;
varying vec4 v_color;
varying float v_fog;

void main() {
    vec3 n = normalize(a_normal);
    vec3 toEye = normalize(u_vecEyePosModel - a_position);
    float diffuse = max(dot(n, u_vecToLightModelNorm), 0.0);
    float specular = pow(max(dot(n, normalize(u_vecToLightModelNorm + toEye)), 0.0), max(u_materialSpecular.w, 1.0));
    v_color = vec4(u_materialAmbient.rgb + u_materialDiffuse.rgb * diffuse + u_materialSpecular.rgb * specular,
                   u_materialDiffuse.a);
    vec4 eyePos = u_mvMatrix * vec4(a_position, 1.0);
    float depth = max(length(eyePos.xyz) - u_fogParams.z, 0.0);
    v_fog = clamp(u_fogParams.x * (1.0 - exp(-u_fogParams.y * depth * depth)), 0.0, 1.0);
    gl_Position = u_pMatrix * eyePos;
}
