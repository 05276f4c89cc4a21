package com.vellelia.game10;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

/**
 * Instancing is tracked here, so isInstanced reflects the latest enable or disable call on this
 * mesh.
 */
public final class InstancedMesh extends Mesh {
    boolean instanced = false;
    int instanceDivisor = 0;

    public InstancedMesh(int i, VertexAttribute... vertexAttributeArr) {
        // This constructor allows no indices. Both constructors create static meshes.
        super(true, i, 0, vertexAttributeArr);
    }

    public InstancedMesh(int i, int i2, VertexAttributes vertexAttributes) {
        super(true, i, i2, vertexAttributes);
    }

    @Override // com.badlogic.gdx.graphics.Mesh
    public Mesh disableInstancedRendering() {
        this.instanced = false;
        return super.disableInstancedRendering();
    }

    @Override // com.badlogic.gdx.graphics.Mesh
    public Mesh enableInstancedRendering(boolean z, int i, VertexAttribute... vertexAttributeArr) {
        this.instanced = true;
        // The divisor is kept for later reads. Disabling instancing does not reset it.
        this.instanceDivisor = i;
        return super.enableInstancedRendering(z, i, vertexAttributeArr);
    }

    @Override // com.badlogic.gdx.graphics.Mesh
    public boolean isInstanced() {
        return this.instanced;
    }
}
