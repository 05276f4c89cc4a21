package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Builds a shader program from a .vert and .frag file pair that share one base path, with feature
 * defines placed in front of each source.
 */
public final class ShaderLoader extends SynchronousAssetLoader<ShaderProgram, ShaderLoader.ShaderParameters> {
    public static final class ShaderParameters extends AssetLoaderParameters<ShaderProgram> {
        public boolean shadowsEnabled = true;
    }

    public ShaderLoader(InternalFileHandleResolver internalFileHandleResolver) {
        super(internalFileHandleResolver);
    }

    private ShaderProgram createShaderProgram(String str, ShaderParameters shaderParameters) {
        String str2;
        String str3 = "";
        // A null parameter object counts as shadows off. The shadow define is added only when
        // shadowsEnabled is true.
        if (shaderParameters == null || !shaderParameters.shadowsEnabled) {
            str2 = str3;
        } else {
            str2 = "#define USE_SHADWOMAP\n";
        }
        String glGetString = Gdx.gl20.glGetString(7939);
        // The depth texture define is added only when the queried GL string names
        // OES_depth_texture. A null string adds nothing.
        if (glGetString == null || !glGetString.contains("OES_depth_texture")) {
            glGetString = str2;
        } else {
            glGetString = str2 + "#define HAS_DEPTH_TEXTURE_EXTENSION\n";
        }
        // For base path "shaders/x", the sources are read from "shaders/x.vert" and
        // "shaders/x.frag".
        FileHandle fileHandleResolve = resolve(str + ".vert");
        FileHandle fileHandleResolve2 = resolve(str + ".frag");
        String string = fileHandleResolve.readString();
        String string2 = fileHandleResolve2.readString();
        // The version directive must stay on the first line, so it is moved in front of the defines
        if (string.startsWith("#version 300 es")) {
            // The version directive is kept as a comment after a line break, so the shader has
            // only one real directive. Result: "#version 300 es\r\n" + defines + "\r\n//#version
            // 300 es...".
            string = "\r\n//" + string;
            string2 = "\r\n//" + string2;
            str3 = "#version 300 es\r\n";
        }
        return new ShaderProgram(str3 + glGetString + string, str3 + glGetString + string2);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String str, FileHandle fileHandle, ShaderParameters shaderParameters) {
        // There are no dependencies, because load reads both shader files itself.
        return null;
    }

    @Override
    public ShaderProgram load(AssetManager assetManager, String str, FileHandle fileHandle, ShaderParameters shaderParameters) {
        ShaderProgram shaderProgramCreateShaderProgram = createShaderProgram(str, shaderParameters);
        if (!shaderProgramCreateShaderProgram.isCompiled()) {
            // Every compile failure is reported before any exception is thrown or a fallback is
            // tried.
            GameContext.reportShaderError(str, shaderProgramCreateShaderProgram.getLog(), shaderProgramCreateShaderProgram.getVertexShaderSource(), shaderProgramCreateShaderProgram.getFragmentShaderSource());
            // Only this shader has fallbacks. Any other failure throws at once.
            if (!str.equals("shaders/plastic-model-00-v300")) {
                throw new GdxRuntimeException("Couldn't compile shader[" + str + "]: " + shaderProgramCreateShaderProgram.getLog());
            }
            // The plastic model shader has fallback variants that are tried in turn. Each failed
            // program is disposed before the next variant replaces it.
            shaderProgramCreateShaderProgram.dispose();
            shaderProgramCreateShaderProgram = createShaderProgram("shaders/plastic-model-00-v300_1", shaderParameters);
            if (!shaderProgramCreateShaderProgram.isCompiled()) {
                GameContext.reportShaderError("shaders/plastic-model-00-v300_1", shaderProgramCreateShaderProgram.getLog(), shaderProgramCreateShaderProgram.getVertexShaderSource(), shaderProgramCreateShaderProgram.getFragmentShaderSource());
                // Each variant is tried only if the one before it failed to compile.
                shaderProgramCreateShaderProgram.dispose();
                shaderProgramCreateShaderProgram = createShaderProgram("shaders/plastic-model-00-v300_2", shaderParameters);
                if (!shaderProgramCreateShaderProgram.isCompiled()) {
                    // If the last variant also fails, the load fails with that variant's log.
                    throw new GdxRuntimeException("Couldn't compile shader[shaders/plastic-model-00-v300_2]: " + shaderProgramCreateShaderProgram.getLog());
                }
            }
        }
        return shaderProgramCreateShaderProgram;
    }
}
