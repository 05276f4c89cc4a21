#version 300 es
// Instanced variant of plastic-model-00: the per-instance model-view matrix columns, model-space
// light and eye, and material colours come in as i_* attributes (EntityMesh.writeInstanceData).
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
uniform vec4 u_fogParams;
out vec4 v_color;
out float v_fog;

void main() {
    vec3 n = normalize(a_normal);
    vec3 toEye = normalize(i_vecEyePosModel - a_position);
    float diffuse = max(dot(n, i_vecToLightModelNorm), 0.0);
    float specular = pow(max(dot(n, normalize(i_vecToLightModelNorm + toEye)), 0.0), max(i_materialSpecular.w, 1.0));
    v_color = vec4(i_materialAmbient.rgb + i_materialDiffuse.rgb * diffuse + i_materialSpecular.rgb * specular,
                   i_materialDiffuse.a);
    vec4 eyePos = mat4(i_mvMatrix0, i_mvMatrix1, i_mvMatrix2, i_mvMatrix3) * vec4(a_position, 1.0);
    float depth = max(length(eyePos.xyz) - u_fogParams.z, 0.0);
    v_fog = clamp(u_fogParams.x * (1.0 - exp(-u_fogParams.y * depth * depth)), 0.0, 1.0);
    gl_Position = u_pMatrix * eyePos;
}
