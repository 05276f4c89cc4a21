// Stand-in for the phone's OpenGL ES driver (GLES20 side), as a Robolectric shadow; see below.
package com.vellelia.game10;

import android.opengl.GLES20;
import android.opengl.GLES30;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the phone's OpenGL ES driver behind android.opengl.GLES20, together with the EGL
 * stand-in in stubs/ (javax.microedition.khronos.egl). Robolectric's own shadow hands out shader,
 * program, texture and framebuffer ids and leaves every other call a no-op; this one adds what
 * libGDX reads back: the driver's strings (GameHost's GL10 answers the same), buffer and
 * renderbuffer ids, and the compiler's side of shaders: every shader compiles, and a linked
 * program reports as active the uniforms its two shaders declare and the attributes its vertex
 * shader declares, each with its type, array size and location. Nothing is drawn.
 * src/test/resources/robolectric.properties names it for every Robolectric test.
 */
@Implements(GLES20.class)
public class ShadowGLES20Driver extends ShadowGLES20 {
    static final String VERSION = "OpenGL ES 3.0 (host stand-in)";
    static final String VENDOR = "GameHost";
    static final String RENDERER = "no GPU";

    private static final Pattern COMMENT = Pattern.compile("//[^\\n]*|/\\*.*?\\*/", Pattern.DOTALL);
    private static final Pattern UNIFORM = Pattern.compile(
            "\\buniform\\s+(?:(?:highp|mediump|lowp)\\s+)?(\\w+)\\s+([^;{}()]+);");
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "(?:\\battribute|(?<![\\w.])in)\\s+(?:(?:highp|mediump|lowp)\\s+)?(\\w+)\\s+([^;{}()]+);");
    private static final Pattern NAME = Pattern.compile("\\s*(\\w+)\\s*(?:\\[\\s*(\\w+)\\s*\\])?\\s*");
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        String[] names = {"float", "vec2", "vec3", "vec4", "int", "ivec2", "ivec3", "ivec4", "bool",
                "bvec2", "bvec3", "bvec4", "mat2", "mat3", "mat4", "sampler2D", "samplerCube",
                "sampler3D", "sampler2DShadow"};
        int[] types = {GLES20.GL_FLOAT, GLES20.GL_FLOAT_VEC2, GLES20.GL_FLOAT_VEC3, GLES20.GL_FLOAT_VEC4,
                GLES20.GL_INT, GLES20.GL_INT_VEC2, GLES20.GL_INT_VEC3, GLES20.GL_INT_VEC4, GLES20.GL_BOOL,
                GLES20.GL_BOOL_VEC2, GLES20.GL_BOOL_VEC3, GLES20.GL_BOOL_VEC4, GLES20.GL_FLOAT_MAT2,
                GLES20.GL_FLOAT_MAT3, GLES20.GL_FLOAT_MAT4, GLES20.GL_SAMPLER_2D, GLES20.GL_SAMPLER_CUBE,
                GLES30.GL_SAMPLER_3D, GLES30.GL_SAMPLER_2D_SHADOW};
        for (int i = 0; i < names.length; i++)
            TYPES.put(names[i], types[i]);
    }

    /** A uniform or attribute: its locations run from location to location + size - 1. */
    private static final class Variable {
        final String name;
        final int type;
        final int size;
        int location;

        Variable(String name, int type, int size) {
            this.name = name;
            this.type = type;
            this.size = size;
        }
    }

    private static final Map<Integer, Integer> shaderTypes = new HashMap<>();
    private static final Map<Integer, String> shaderSources = new HashMap<>();
    private static final Map<Integer, List<Integer>> attachedShaders = new HashMap<>();
    private static final Map<Integer, List<Variable>> activeUniforms = new HashMap<>();
    private static final Map<Integer, List<Variable>> activeAttributes = new HashMap<>();
    private static int bufferCount;
    private static int renderbufferCount;

    @Resetter
    public static void reset() {
        shaderTypes.clear();
        shaderSources.clear();
        attachedShaders.clear();
        activeUniforms.clear();
        activeAttributes.clear();
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION:
                return VERSION;
            case GLES20.GL_VENDOR:
                return VENDOR;
            case GLES20.GL_RENDERER:
                return RENDERER;
            case GLES20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 3.00";
            case GLES20.GL_EXTENSIONS:
                return "";
            default:
                return null;
        }
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++)
            buffers[offset + i] = ++bufferCount;
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        for (int i = 0; i < n; i++)
            buffers.put(buffers.position() + i, ++bufferCount);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        for (int i = 0; i < n; i++)
            renderbuffers[offset + i] = ++renderbufferCount;
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        for (int i = 0; i < n; i++)
            renderbuffers.put(renderbuffers.position() + i, ++renderbufferCount);
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        int[] ids = new int[n];
        ShadowGLES20.glGenTextures(n, ids, 0);
        for (int i = 0; i < n; i++)
            textures.put(textures.position() + i, ids[i]);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer framebuffers) {
        int[] ids = new int[n];
        ShadowGLES20.glGenFramebuffers(n, ids, 0);
        for (int i = 0; i < n; i++)
            framebuffers.put(framebuffers.position() + i, ids[i]);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        int shader = ShadowGLES20.glCreateShader(type);
        shaderTypes.put(shader, type);
        return shader;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        // Attaching the same shader twice just lists it again instead of raising
        // GL_INVALID_OPERATION; declared() then skips the repeated names.
        attachedShaders.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
    }

    @Implementation
    protected static void glLinkProgram(int program) {
        List<Variable> uniforms = new ArrayList<>();
        List<Variable> attributes = new ArrayList<>();
        for (int shader : attachedShaders.getOrDefault(program, new ArrayList<>())) {
            // Only comments are stripped: #if and #ifdef blocks are not evaluated, so declarations
            // in a disabled branch still count, and uniform blocks never match.
            String source = COMMENT.matcher(shaderSources.getOrDefault(shader, "")).replaceAll(" ");
            declared(UNIFORM, source, uniforms);
            if (shaderTypes.getOrDefault(shader, 0) == GLES20.GL_VERTEX_SHADER)
                declared(ATTRIBUTE, source, attributes);
        }
        activeUniforms.put(program, uniforms);
        activeAttributes.put(program, attributes);
    }

    /** Adds the variables the source declares with the pattern, each name once. */
    private static void declared(Pattern pattern, String source, List<Variable> variables) {
        Matcher declaration = pattern.matcher(source);
        while (declaration.find()) {
            for (String part : declaration.group(2).split(",")) {
                Matcher name = NAME.matcher(part);
                if (!name.matches() || find(variables, name.group(1)) != null)
                    continue;
                int size = 1;
                if (name.group(2) != null) {
                    String length = name.group(2);
                    Matcher define = Pattern.compile("#define\\s+" + length + "\\s+(\\d+)").matcher(source);
                    // Only digits or a #define of plain digits set the length; any other constant
                    // expression gives size 1. With #define N 4, vec3 v[N] gets size 4.
                    size = length.matches("\\d+") ? Integer.parseInt(length) : define.find() ? Integer.parseInt(define.group(1)) : 1;
                }
                // Types outside TYPES, such as structs, mat2x3 or sampler2DArray, get type 0 and
                // one whole entry, where GL reports a type enum and one entry per struct member.
                Variable variable = new Variable(name.group(1), TYPES.getOrDefault(declaration.group(1), 0), size);
                Variable last = variables.isEmpty() ? null : variables.get(variables.size() - 1);
                variable.location = last == null ? 0 : last.location + last.size;
                variables.add(variable);
            }
        }
    }

    private static Variable find(List<Variable> variables, String name) {
        for (Variable variable : variables) {
            if (variable.name.equals(name))
                return variable;
        }
        return null;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Every pname but GL_COMPILE_STATUS reads 0, so GL_SHADER_TYPE and GL_INFO_LOG_LENGTH give
        // 0 where a driver returns the shader's type and log length.
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        int value = 0;
        // Any program links and validates, even with no vertex or fragment shader attached, which
        // a real ES link rejects; GL_ATTACHED_SHADERS and similar pnames read 0.
        if (pname == GLES20.GL_LINK_STATUS || pname == GLES20.GL_VALIDATE_STATUS)
            value = GLES20.GL_TRUE;
        else if (pname == GLES20.GL_ACTIVE_UNIFORMS)
            value = activeUniforms.getOrDefault(program, new ArrayList<>()).size();
        else if (pname == GLES20.GL_ACTIVE_ATTRIBUTES)
            value = activeAttributes.getOrDefault(program, new ArrayList<>()).size();
        params.put(params.position(), value);
    }

    @Implementation
    protected static void glGetActiveUniform(int program, int index, int bufsize, int[] length, int lengthOffset,
            int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        active(activeUniforms, program, index, bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
    }

    @Implementation
    protected static void glGetActiveAttrib(int program, int index, int bufsize, int[] length, int lengthOffset,
            int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        active(activeAttributes, program, index, bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
    }

    /** The index-th active variable; an array's name ends in [0], as GL reports it. */
    private static void active(Map<Integer, List<Variable>> active, int program, int index, int bufsize, int[] length,
            int lengthOffset, int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        Variable variable = active.getOrDefault(program, new ArrayList<>()).get(index);
        // An array declared with length 1 gets no [0] suffix here, though GL appends it to every
        // array's name.
        byte[] text = (variable.name + (variable.size > 1 ? "[0]" : "")).getBytes(StandardCharsets.US_ASCII);
        // An index past the list throws IndexOutOfBoundsException instead of setting
        // GL_INVALID_VALUE, and a bufsize of 0 makes count -1, so arraycopy throws too.
        int count = Math.min(text.length, bufsize - 1);
        System.arraycopy(text, 0, name, nameOffset, count);
        name[nameOffset + count] = 0;
        length[lengthOffset] = count;
        size[sizeOffset] = variable.size;
        type[typeOffset] = variable.type;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return location(activeUniforms.get(program), name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return location(activeAttributes.get(program), name);
    }

    /** The location of name, name[0] or name[i], or -1 if the program has no such variable. */
    private static int location(List<Variable> variables, String name) {
        Matcher element = Pattern.compile("(\\w+)(?:\\[(\\d+)\\])?").matcher(name);
        if (variables == null || !element.matches())
            return -1;
        Variable variable = find(variables, element.group(1));
        int i = element.group(2) != null ? Integer.parseInt(element.group(2)) : 0;
        return variable != null && i < variable.size ? variable.location + i : -1;
    }
}
