/*
 * Mesh that keeps its own instancing flag and maximum instance count, updating them in the enable
 * and disable overrides before delegating to the base Mesh. isInstanced answers from this local
 * flag, which only those two overrides change.
 */
package com.vellelia.game10;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

public final class InstancedMesh extends Mesh {
    boolean instanced = false;
    int maxInstances = 0;

    public InstancedMesh(int maxVertices, VertexAttribute... attributes) {
        // Builds a static mesh (first argument true) that has vertices only, with zero indices.
        super(true, maxVertices, 0, attributes);
    }

    public InstancedMesh(int maxVertices, int maxIndices, VertexAttributes attributes) {
        // Also static, but it reserves maxIndices indices and takes a prebuilt attribute set.
        super(true, maxVertices, maxIndices, attributes);
    }

    @Override // com.badlogic.gdx.graphics.Mesh
    public Mesh disableInstancedRendering() {
        // The flag is cleared before delegating, so isInstanced reports false even if the base
        // call then throws.
        this.instanced = false;
        return super.disableInstancedRendering();
    }

    @Override // com.badlogic.gdx.graphics.Mesh
    public Mesh enableInstancedRendering(boolean isStatic, int maxInstances, VertexAttribute... attributes) {
        this.instanced = true;
        // The maximum is kept for later reads. Disabling instancing does not reset it.
        this.maxInstances = maxInstances;
        return super.enableInstancedRendering(isStatic, maxInstances, attributes);
    }

    @Override // com.badlogic.gdx.graphics.Mesh
    public boolean isInstanced() {
        return this.instanced;
    }
}
