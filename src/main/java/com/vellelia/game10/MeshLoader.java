/*
 * Lets libGDX's AssetManager load InstancedMesh assets with a synchronous loader. load chooses the
 * parser from the file-name suffix. A ".obj" file is opened as a stream and passed to
 * ModelLoader.loadObj with the LoadParams. Any other file goes to ModelLoader.loadJsonModel with a
 * fresh JsonReader and never sees the parameters. No dependencies are declared, so the manager
 * queues nothing before this asset.
 */
package com.vellelia.game10;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;

/**
 * The asset manager's loader for InstancedMesh: .obj files go through ModelLoader.loadObj with
 * the parameters, anything else (.g3dj) through ModelLoader.loadJsonModel.
 */
public final class MeshLoader extends SynchronousAssetLoader<InstancedMesh, MeshLoader.LoadParams> {

    /**
     * Which vertex attributes loadObj emits, after an object file's use_tangent, use_normals,
     * use_uv and use_color keys: tangents and binormals, normals, texture coordinates, and a colour
     * float when useColor is above zero.
     */
    public static final class LoadParams extends AssetLoaderParameters<InstancedMesh> {
        /**
         * By default, normals and texture coordinates are on and tangents and colour are off.
         */
        public boolean useTangent = false;
        public boolean useNormals = true;
        public boolean useUv = true;
        public int useColor = 0;
    }

    public MeshLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public InstancedMesh load(AssetManager assetManager, String fileName, FileHandle file, LoadParams parameter) {
        // The suffix test is case-sensitive, so a name ending in ".OBJ" takes the JSON path.
        if (fileName.endsWith(".obj")) {
            // The stream is closed quietly in the finally block, so it is released whether loadObj
            // returns or throws.
            final InputStream in = file.read();
            try {
                // If the asset was queued without parameters, AssetManager passes null, and
                // loadObj receives that null.
                return ModelLoader.loadObj(in, parameter);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
        return ModelLoader.loadJsonModel(new JsonReader(), file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoadParams parameter) {
        return null;
    }
}
