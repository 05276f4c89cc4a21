/*
 * Asset loader that builds a ShaderProgram synchronously from two files, basePath.vert and
 * basePath.frag, putting preprocessor defines in front of both sources. The defines come from the
 * parameters and from the GL extension string. load compiles the program through
 * createShaderProgram and reports any compile failure to GameContext. It throws unless the asset
 * is the one plastic model shader, which instead tries two named variants in order.
 * getDependencies returns null, so the loader declares no dependencies.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class ShaderLoader extends SynchronousAssetLoader<ShaderProgram, ShaderLoader.ShaderParameters> {
    public static final class ShaderParameters extends AssetLoaderParameters<ShaderProgram> {
        /**
         * Defaults to true, but this only applies when a parameters object is passed; with null
         * parameters, shadows are off.
         */
        public boolean shadowsEnabled = true;
    }

    public ShaderLoader(InternalFileHandleResolver internalFileHandleResolver) {
        super(internalFileHandleResolver);
    }

    private ShaderProgram createShaderProgram(String basePath, ShaderParameters shaderParameters) {
        String shadowDefine;
        String versionLine = "";
        // Null parameters and an explicit false both leave out the shadow define.
        if (shaderParameters == null || !shaderParameters.shadowsEnabled) {
            shadowDefine = "";
        } else {
            shadowDefine = "#define USE_SHADWOMAP\n";
        }
        // A null extension string, or one without OES_depth_texture, leaves only the shadow define
        // (possibly empty).
        String defines = Gdx.gl20.glGetString(GL20.GL_EXTENSIONS);
        if (defines == null || !defines.contains("OES_depth_texture")) {
            defines = shadowDefine;
        } else {
            defines = shadowDefine + "#define HAS_DEPTH_TEXTURE_EXTENSION\n";
        }
        FileHandle vertexFile = resolve(basePath + ".vert");
        FileHandle fragmentFile = resolve(basePath + ".frag");
        String vertexSource = vertexFile.readString();
        String fragmentSource = fragmentFile.readString();
        // The version directive must stay on the first line, so it is moved in front of the defines
        if (vertexSource.startsWith("#version 300 es")) {
            // The "//" turns the original version line into a comment. The check looks only at the
            // vertex source, but the same prefix is also applied to the fragment source.
            vertexSource = "\r\n//" + vertexSource;
            fragmentSource = "\r\n//" + fragmentSource;
            versionLine = "#version 300 es\r\n";
        }
        // With shadows enabled and the extension present, each source starts "#version 300
        // es\r\n#define USE_SHADWOMAP\n#define HAS_DEPTH_TEXTURE_EXTENSION\n\r\n//#version 300
        // es".
        return new ShaderProgram(versionLine + defines + vertexSource, versionLine + defines + fragmentSource);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle fileHandle, ShaderParameters shaderParameters) {
        return null;
    }

    @Override
    public ShaderProgram load(AssetManager assetManager, String fileName, FileHandle fileHandle, ShaderParameters shaderParameters) {
        ShaderProgram program = createShaderProgram(fileName, shaderParameters);
        // The failed program is reported before any throw, so the log and both sources are
        // recorded even for shaders that have no fallback.
        if (!program.isCompiled()) {
            GameContext.reportShaderError(fileName, program.getLog(), program.getVertexShaderSource(), program.getFragmentShaderSource());
            // Any other shader name fails hard on the first compile error.
            if (!fileName.equals("shaders/plastic-model-00-v300")) {
                throw new GdxRuntimeException("Couldn't compile shader[" + fileName + "]: " + program.getLog());
            }
            // The plastic model shader has fallback variants that are tried in turn. Each failed
            // program is disposed before the next variant replaces it.
            program.dispose();
            program = createShaderProgram("shaders/plastic-model-00-v300_1", shaderParameters);
            if (!program.isCompiled()) {
                // The first variant's failure is reported like the original's, but the second
                // variant's failure below throws without a report.
                GameContext.reportShaderError("shaders/plastic-model-00-v300_1", program.getLog(), program.getVertexShaderSource(), program.getFragmentShaderSource());
                program.dispose();
                program = createShaderProgram("shaders/plastic-model-00-v300_2", shaderParameters);
                if (!program.isCompiled()) {
                    // The exception names the last variant tried, not the fileName that was
                    // requested.
                    throw new GdxRuntimeException("Couldn't compile shader[shaders/plastic-model-00-v300_2]: " + program.getLog());
                }
            }
        }
        return program;
    }
}
