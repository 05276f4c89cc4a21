#version 300 es
// First fallback of plastic-model-00-v300: the same instanced lighting without fog.
in vec3 a_position;
in vec3 a_normal;
in vec4 i_mvMatrix0;
in vec4 i_mvMatrix1;
in vec4 i_mvMatrix2;
in vec4 i_mvMatrix3;
in vec3 i_vecToLightModelNorm;
in vec3 i_vecEyePosModel;
in vec4 i_materialAmbient;
in vec4 i_materialDiffuse;
in vec4 i_materialSpecular;
uniform mat4 u_pMatrix;
out vec4 v_color;

void main() {
    vec3 n = normalize(a_normal);
    vec3 toEye = normalize(i_vecEyePosModel - a_position);
    float diffuse = max(dot(n, i_vecToLightModelNorm), 0.0);
    float specular = pow(max(dot(n, normalize(i_vecToLightModelNorm + toEye)), 0.0), max(i_materialSpecular.w, 1.0));
    v_color = vec4(i_materialAmbient.rgb + i_materialDiffuse.rgb * diffuse + i_materialSpecular.rgb * specular,
                   i_materialDiffuse.a);
    gl_Position = u_pMatrix * mat4(i_mvMatrix0, i_mvMatrix1, i_mvMatrix2, i_mvMatrix3) * vec4(a_position, 1.0);
}
