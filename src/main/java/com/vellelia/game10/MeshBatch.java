/*
 * Draws batched vertex data when end() is called. For each entry, end() takes a mesh from a
 * DefaultMeshPool that matches the entry's vertex layout and size, fills it and binds it. It then
 * has the given EntityMesh apply the camera uniforms, draws the mesh as triangles and empties the
 * entry. After the loop, flush returns every mesh used in this pass to the free list, so the next
 * end() reuses meshes instead of allocating new ones.
 */
package com.vellelia.game10;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Iterator;

/**
 * Draws each entry's vertices as non-indexed triangles between begin and end, using meshes from
 * a pool.
 */
public final class MeshBatch {
    /**
     * True between begin and end; end throws when it is false, so each end needs its own begin.
     */
    private boolean rendering = false;
    private Array<MeshEntry> entries = new Array<>();
    private MeshPool pool;

    MeshBatch(DefaultMeshPool defaultMeshPool) {
        this.pool = defaultMeshPool;
    }

    /**
     * begin and end must alternate, and a second begin throws.
     */
    public final void begin() {
        if (this.rendering) {
            throw new GdxRuntimeException("Call begin() twice");
        } else {
            this.rendering = true;
        }
    }

    /**
     * Requires a preceding begin. Each entry is drawn with its own pooled mesh, matched on its
     * attributes and sized by its maxVertices, and is then emptied while staying in the list.
     */
    public final void end(ShaderProgram shaderProgram, EntityMesh part, PerspectiveCamera perspectiveCamera) {
        if (!this.rendering) {
            throw new GdxRuntimeException("Call begin() prior to calling end()");
        } else {
            this.rendering = false;
            int count = this.entries.size;

            for(int index = 0; index < count; ++index) {
                MeshEntry entry = this.entries.get(index);
                Mesh mesh = ((DefaultMeshPool)this.pool).obtain(entry.attributes, entry.maxVertices, 0);
                mesh.setVertices(entry.vertices.items, 0, entry.vertices.size);
                mesh.bind(shaderProgram);
                part.applyUniforms(perspectiveCamera, false, false, false);
                mesh.render(shaderProgram, GL20.GL_TRIANGLES);
                mesh.unbind(shaderProgram);
                entry.maxVertices = 0;
                entry.attributes = null;
                entry.vertices.clear();
            }

            ((DefaultMeshPool)this.pool).flush();
        }
    }

    /**
     * Each mesh sits in one of two lists: free meshes can be handed out by obtain, and used ones
     * were handed out since the last flush; dispose releases both.
     */
    public static final class DefaultMeshPool implements MeshPool {
        private Array<Mesh> freeMeshes = new Array<>();
        private Array<Mesh> usedMeshes = new Array<>();

        @Override
        public final void dispose() {
            Iterator<Mesh> iterator = this.usedMeshes.iterator();

            Mesh mesh;
            while(iterator.hasNext()) {
                mesh = iterator.next();
                mesh.dispose();
            }

            this.usedMeshes.clear();
            iterator = this.freeMeshes.iterator();

            while(iterator.hasNext()) {
                mesh = iterator.next();
                mesh.dispose();
            }

            this.freeMeshes.clear();
        }

        public final void flush() {
            this.freeMeshes.addAll(this.usedMeshes);
            this.usedMeshes.clear();
        }

        /**
         * Returns the first free mesh with equal attributes, the same maxVertices and no index
         * buffer, moving it to the used list; removing during the scan is fine because the method
         * returns at once. Otherwise it creates a new static mesh without indices and marks it
         * used.
         */
        public final Mesh obtain(VertexAttributes vertexAttributes, int maxVertices, int maxIndices) {
            int count = this.freeMeshes.size;

            for(int index = 0; index < count; ++index) {
                Mesh mesh = this.freeMeshes.get(index);
                if (mesh.getVertexAttributes().equals(vertexAttributes)
                        && mesh.getMaxVertices() == maxVertices
                        && mesh.getMaxIndices() == 0) {
                    this.freeMeshes.removeIndex(index);
                    this.usedMeshes.add(mesh);
                    return mesh;
                }
            }

            Mesh created = new Mesh(true, maxVertices, 0, vertexAttributes);
            this.usedMeshes.add(created);
            return created;
        }
    }

    public interface MeshPool extends Disposable {
    }

    /**
     * Holds vertex floats waiting to be drawn, laid out per attributes, while maxVertices picks
     * the pooled mesh capacity; end resets all three fields after drawing.
     */
    public static final class MeshEntry {
        private VertexAttributes attributes;
        private int maxVertices = 0;
        private FloatArray vertices = new FloatArray();
    }
}
