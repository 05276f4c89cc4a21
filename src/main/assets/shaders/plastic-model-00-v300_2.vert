#version 300 es
// Last fallback of plastic-model-00-v300: per-instance matrix and diffuse/ambient colour only.
in vec3 a_position;
in vec3 a_normal;
in vec4 i_mvMatrix0;
in vec4 i_mvMatrix1;
in vec4 i_mvMatrix2;
in vec4 i_mvMatrix3;
in vec3 i_vecToLightModelNorm;
in vec4 i_materialAmbient;
in vec4 i_materialDiffuse;
uniform mat4 u_pMatrix;
out vec4 v_color;

void main() {
    float diffuse = max(dot(a_normal, i_vecToLightModelNorm), 0.0);
    v_color = vec4(i_materialAmbient.rgb + i_materialDiffuse.rgb * diffuse, i_materialDiffuse.a);
    gl_Position = u_pMatrix * mat4(i_mvMatrix0, i_mvMatrix1, i_mvMatrix2, i_mvMatrix3) * vec4(a_position, 1.0);
}
