package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Draw queue for mesh parts, grouped per layer by texture, then by shader, then by mesh, so each
 * binding changes only when its key changes. renderOpaque draws layer 0, renderMasked draws layer
 * 1 and renderBlended draws layers 2 and up. blendModes holds one entry per layer at the same
 * index.
 */
public final class BoardRenderer implements Disposable {
    /**
     * Blend state for one layer. A srcFactor of -1 makes renderGroup skip the blend setup for that
     * layer.
     */
    private final class BlendMode {
        boolean enabled = false;
        int srcFactor = -1;
        int dstFactor = -1;

        BlendMode() {
        }
    }

    /**
     * Parts that share one shader, compared by reference, inside a texture group.
     */
    private final class ShaderGroup implements Disposable {
        public ShaderProgram shader = null;
        int batchedCount = 0;
        Array<MeshGroup> meshGroups = new Array<>();

        ShaderGroup(EntityMesh meshPart) {
            this.shader = meshPart.shader;
        }

        /**
         * Appends to the mesh group whose mesh is the same object, or opens a new one. Setting i
         * past size ends the scan after the first match.
         */
        final void add(EntityMesh meshPart) {
            boolean found = false;
            for (int i = 0; i < this.meshGroups.size; i++) {
                MeshGroup meshGroup = this.meshGroups.get(i);
                if (meshGroup.mesh == meshPart.mesh) {
                    meshGroup.insert(meshPart);
                    i = this.meshGroups.size + 1;
                    found = true;
                }
            }
            if (!found) {
                MeshGroup meshGroup = new MeshGroup(meshPart);
                meshGroup.insert(meshPart);
                this.meshGroups.add(meshGroup);
            }
        }

        @Override
        public final void dispose() {
            this.batchedCount = 0;
            for (int i = 0; i < this.meshGroups.size; i++) {
                this.meshGroups.get(i).dispose();
            }
        }
    }

    /**
     * Parts that share one mesh, held as a linked list of pooled nodes. The head node starts with
     * a null part, and the first insert fills it.
     */
    private final class MeshGroup implements Disposable {
        public InstancedMesh mesh = null;
        DecalNode head = null;

        MeshGroup(EntityMesh meshPart) {
            this.mesh = meshPart.mesh;
            // Grow the node pool by 50 entries when it is exhausted
            if (BoardRenderer.this.nodeCount >= BoardRenderer.this.nodePool.length) {
                DecalNode[] decalNodeArr = BoardRenderer.this.nodePool;
                int length = BoardRenderer.this.nodePool.length + 50;
                int length2 = java.lang.reflect.Array.getLength(decalNodeArr);
                Object newInstance = java.lang.reflect.Array.newInstance(decalNodeArr.getClass().getComponentType(), length);
                int min = Math.min(length2, length);
                if (min > 0) {
                    System.arraycopy(decalNodeArr, 0, newInstance, 0, min);
                }
                BoardRenderer.this.nodePool = (DecalNode[]) newInstance;
                // This branch runs only when nodeCount has reached the old length, so exactly the
                // added slots get fresh nodes. Example: a full pool of 1 grows to 51, and slots 1
                // to 50 are new.
                for (int g = BoardRenderer.this.nodeCount; g < BoardRenderer.this.nodePool.length; g++) {
                    BoardRenderer.this.nodePool[g] = new DecalNode();
                }
            }
            // Takes the next free node. nodeCount only falls back to 0 in resetNodes or dispose.
            this.head = BoardRenderer.this.nodePool[BoardRenderer.this.nodeCount++];
            this.head.next = null;
            this.head.part = null;
        }

        // Inserts the part into the list kept sorted by ascending sort depth
        final void insert(EntityMesh meshPart) {
            // A node is claimed from the pool before the walk, so a free slot must exist.
            // Otherwise the pool grows by 50 below and the insert is retried.
            if (BoardRenderer.this.nodeCount < BoardRenderer.this.nodePool.length) {
                DecalNode decalNode = this.head;
                DecalNode decalNode2 = BoardRenderer.this.nodePool[BoardRenderer.this.nodeCount++];
                decalNode2.part = meshPart;
                DecalNode previous = null;
                while (decalNode != null) {
                    EntityMesh meshPart2 = decalNode.part;
                    if (meshPart2 != null) {
                        // The test is strictly greater, so a new part goes after earlier parts of
                        // equal sortDepth and equal depths keep their insertion order.
                        if (meshPart2.sortDepth > meshPart.sortDepth) {
                            if (previous != null) {
                                previous.next = decalNode2;
                            } else {
                                this.head = decalNode2;
                            }
                            decalNode2.next = decalNode;
                            break;
                        } else if (decalNode.next != null) {
                            previous = decalNode;
                            decalNode = decalNode.next;
                        } else {
                            decalNode.next = decalNode2;
                            decalNode2.next = null;
                            break;
                        }
                    } else {
                        // This is the empty head from construction or resetNodes. The part takes
                        // it over, and the node claimed above stays unlinked.
                        decalNode.part = meshPart;
                        break;
                    }
                }
                return;
            }
            DecalNode[] decalNodeArr = BoardRenderer.this.nodePool;
            int length = BoardRenderer.this.nodePool.length + 50;
            int length2 = java.lang.reflect.Array.getLength(decalNodeArr);
            Object newInstance = java.lang.reflect.Array.newInstance(decalNodeArr.getClass().getComponentType(), length);
            int min = Math.min(length2, length);
            if (min > 0) {
                System.arraycopy(decalNodeArr, 0, newInstance, 0, min);
            }
            BoardRenderer.this.nodePool = (DecalNode[]) newInstance;
            for (int g = BoardRenderer.this.nodeCount; g < BoardRenderer.this.nodePool.length; g++) {
                BoardRenderer.this.nodePool[g] = new DecalNode();
            }
            // The retry finds 50 free slots, so it recurses only once.
            insert(meshPart);
        }

        @Override
        public final void dispose() {
            this.mesh = null;
            this.head = null;
        }
    }

    private final class DecalNode {
        DecalNode next = null;
        EntityMesh part = null;

        DecalNode() {
        }
    }

    /**
     * Top-level bucket of a layer: parts whose colorTexture is the same object, including null.
     */
    private final class TextureGroup implements Disposable {
        public Texture texture = null;
        Array<ShaderGroup> shaderGroups = new Array<>();

        TextureGroup(EntityMesh meshPart) {
            this.texture = meshPart.colorTexture;
        }

        /**
         * Shaders are matched by reference, and the first match ends the scan.
         */
        final void addToShaderGroup(EntityMesh meshPart) {
            int size = this.shaderGroups.size;
            boolean found = false;
            for (int i = 0; i < size; i++) {
                ShaderGroup shaderGroup = this.shaderGroups.get(i);
                if (shaderGroup.shader == meshPart.shader) {
                    shaderGroup.add(meshPart);
                    shaderGroup.batchedCount += 0;
                    i = this.shaderGroups.size + 1;
                    found = true;
                }
            }
            if (!found) {
                ShaderGroup shaderGroup = new ShaderGroup(meshPart);
                shaderGroup.add(meshPart);
                shaderGroup.batchedCount += 0;
                this.shaderGroups.add(shaderGroup);
            }
        }

        @Override
        public final void dispose() {
            for (int i = 0; i < this.shaderGroups.size; i++) {
                this.shaderGroups.get(i).dispose();
            }
        }
    }

    private MeshBatch meshBatch;
    private Array<BlendMode> blendModes = new Array<>(3);
    /**
     * One entry per layer. A layer's index is shared by groups and blendModes, so both lists must
     * grow together, as addTransparent does.
     */
    private Array<Array<TextureGroup>> groups = new Array<>(3);
    private FloatArray instanceData = new FloatArray();
    /**
     * Shared backing store for every MeshGroup list. Nodes are handed out again each frame instead
     * of being allocated.
     */
    private DecalNode[] nodePool = null;
    private DecalBatch decalBatch = null;
    private int nodeCount = 0;

    BoardRenderer() {
        this.groups.add(new Array<>());
        this.groups.add(new Array<>());
        this.groups.add(new Array<>());
        (this.nodePool = new DecalNode[1])[0] = new DecalNode();
        this.decalBatch = null;
        this.decalBatch = new DecalBatch(new CameraGroupStrategy(GameContext.perspectiveCamera, new app.text.DecalDepthComparator(GameContext.perspectiveCamera)));
        this.blendModes.add(new BlendMode());
        this.blendModes.add(new BlendMode());
        this.blendModes.add(new BlendMode());
        // Layers 0 and 1 keep blending disabled. Only layer 2 blends, with SRC_COLOR, ONE until
        // setBlendAlpha changes it.
        this.blendModes.get(2).enabled = true;
        BlendMode blendMode = this.blendModes.get(2);
        // GL_SRC_COLOR, GL_ONE
        blendMode.srcFactor = 768;
        blendMode.dstFactor = 1;
    }

    private void renderGroup(PerspectiveCamera perspectiveCamera, int i) {
        int size = this.groups.get(i).size;
        // Blend setup runs only for a non-empty layer whose srcFactor is set.
        if (size > 0) {
            BlendMode blendMode = this.blendModes.get(i);
            if (blendMode.enabled && blendMode.srcFactor != -1) {
                Gdx.gl.glEnable(3042);
                Gdx.gl.glBlendFunc(blendMode.srcFactor, blendMode.dstFactor);
            }
        }
        // These trackers span all texture and shader groups of the layer, so a texture stays bound
        // across groups that share it. The shader tracker is reset after every shader group.
        ShaderProgram shaderProgram = null;
        EntityMesh lastPart = null;
        Texture texture = null;
        for (int i3 = 0; i3 < size; i3++) {
            TextureGroup textureGroup = this.groups.get(i).get(i3);
            int shaderCount = textureGroup.shaderGroups.size;
            for (int i5 = 0; i5 < shaderCount; i5++) {
                ShaderGroup shaderGroup = textureGroup.shaderGroups.get(i5);
                // meshBatch is built lazily the first time a shader group reports batched entries,
                // and end2 closes it after that group's meshes.
                if (shaderGroup.batchedCount > 0) {
                    if (this.meshBatch == null) {
                        this.meshBatch = new MeshBatch(new MeshBatch.DefaultMeshPool());
                    }
                    this.meshBatch.begin2();
                }
                int meshCount = shaderGroup.meshGroups.size;
                for (int i4 = 0; i4 < meshCount; i4++) {
                    MeshGroup meshGroup = shaderGroup.meshGroups.get(i4);
                    // Skips mesh groups that received no part since the last resetNodes.
                    if (meshGroup.head.part != null && meshGroup.mesh != null) {
                        Texture groupTexture = textureGroup.texture;
                        if (texture != groupTexture) {
                            if (groupTexture != null) {
                                groupTexture.bind();
                            }
                            texture = groupTexture;
                        }
                        ShaderProgram groupShader = shaderGroup.shader;
                        if (shaderProgram != groupShader) {
                            groupShader.begin();
                            if (groupShader.hasUniform("u_texture") && texture != null) {
                                groupShader.setUniformi("u_texture", 0);
                            }
                            shaderProgram = groupShader;
                        }
                        InstancedMesh instancedMesh = meshGroup.mesh;
                        if (instancedMesh != null) {
                            // A non-instanced mesh is bound once for its whole list. An instanced
                            // mesh is bound at each flush, after its instance data is set.
                            if (!instancedMesh.instanced) {
                                instancedMesh.bind(shaderProgram);
                            }
                        }
                        DecalNode decalNode = meshGroup.head;
                        int offset = 0;
                        int instances = 0;
                        // Parts come in ascending sortDepth, as insert keeps them.
                        for (; decalNode != null; decalNode = decalNode.next) {
                            EntityMesh meshPart2 = decalNode.part;
                            if (meshPart2 != null) {
                                if (instancedMesh.instanced) {
                                    // Instanced parts are packed up to instanceDivisor per draw.
                                    // Example: a divisor of 4 with 10 parts gives draws of 4, 4
                                    // and 2.
                                    if (instances < instancedMesh.instanceDivisor) {
                                        instances++;
                                        offset = meshPart2.writeInstanceData(this.instanceData, offset);
                                        lastPart = decalNode.part;
                                    } else {
                                        // Batch is full: draw it and start a new one
                                        FloatArray floatArray = this.instanceData;
                                        instancedMesh.setInstanceData(floatArray.items, 0, floatArray.size);
                                        instancedMesh.bind(shaderProgram);
                                        // One render call on the last packed part draws every
                                        // instance in the buffer.
                                        lastPart.render(perspectiveCamera);
                                        instancedMesh.unbind(shaderProgram);
                                        this.instanceData.clear();
                                        offset = decalNode.part.writeInstanceData(this.instanceData, 0);
                                        instances = 1;
                                    }
                                } else {
                                    GameBase owner = meshPart2.parentNode;
                                    // Each non-instanced part applies its own uniforms against the
                                    // mesh bound above.
                                    meshPart2.applyUniforms(perspectiveCamera, true, true, true);
                                }
                            }
                        }
                        // Flushes the remainder. Clearing instanceData lets the next mesh group
                        // start empty.
                        if (instancedMesh.instanced) {
                            FloatArray floatArray2 = this.instanceData;
                            instancedMesh.setInstanceData(floatArray2.items, 0, floatArray2.size);
                            instancedMesh.bind(shaderProgram);
                            lastPart.render(perspectiveCamera);
                            this.instanceData.clear();
                        }
                        instancedMesh.unbind(shaderProgram);
                    }
                }
                if (shaderGroup.batchedCount > 0) {
                    this.meshBatch.end2(shaderProgram, lastPart, perspectiveCamera);
                    lastPart = null;
                }
                // The shader is ended per shader group, so the next group always calls begin
                // again, even with the same program.
                if (shaderProgram != null) {
                    shaderProgram.end();
                    shaderProgram = null;
                }
            }
        }
    }

    public final void addDecal(Decal decal) {
        this.decalBatch.add(decal);
    }

    public final void addRenderables(GameBase gameBase) {
        // Only visible parts with a mesh are queued. Parts marked blended go to layer 2 instead of
        // layer 0, and this method never fills layer 1.
        int i = gameBase.meshes.length;
        for (int i2 = 0; i2 < i; i2++) {
            EntityMesh meshPart2 = gameBase.meshes[i2];
            if (meshPart2 != null && meshPart2.visible && meshPart2.mesh != null) {
                if (!meshPart2.blended) {
                    int i4 = this.groups.get(0).size;
                    boolean z = false;
                    for (int i5 = 0; i5 < i4; i5++) {
                        TextureGroup textureGroup = this.groups.get(0).get(i5);
                        if (textureGroup.texture == meshPart2.colorTexture) {
                            textureGroup.addToShaderGroup(meshPart2);
                            i5 = this.groups.get(0).size + 1;
                            z = true;
                        }
                    }
                    if (!z) {
                        TextureGroup textureGroup = new TextureGroup(meshPart2);
                        textureGroup.addToShaderGroup(meshPart2);
                        this.groups.get(0).add(textureGroup);
                    }
                } else {
                    int i6 = this.groups.get(2).size;
                    boolean z = false;
                    for (int i7 = 0; i7 < i6; i7++) {
                        TextureGroup textureGroup = this.groups.get(2).get(i7);
                        if (textureGroup.texture == meshPart2.colorTexture) {
                            textureGroup.addToShaderGroup(meshPart2);
                            i7 = this.groups.get(2).size + 1;
                            z = true;
                        }
                    }
                    if (!z) {
                        TextureGroup textureGroup = new TextureGroup(meshPart2);
                        textureGroup.addToShaderGroup(meshPart2);
                        this.groups.get(2).add(textureGroup);
                    }
                }
            }
        }
    }

    /**
     * Puts the part in the first layer from 2 up whose blend is SRC_ALPHA, ONE_MINUS_SRC_ALPHA. It
     * joins the texture group with a matching texture or opens a new one. If no layer has that
     * blend, a new layer and its blend mode are appended together.
     */
    public final void addTransparent(EntityMesh meshPart2) {
        int i2 = this.groups.size;
        boolean z2 = false;
        for (int i = 2; i < i2; i++) {
            BlendMode blendMode = this.blendModes.get(i);
            // Only layers using GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
            if (blendMode.srcFactor == 770 && blendMode.dstFactor == 771) {
                int i3 = this.groups.get(i).size;
                for (int i4 = 0; i4 < i3; i4++) {
                    TextureGroup textureGroup = this.groups.get(i).get(i4);
                    if (textureGroup.texture == meshPart2.colorTexture) {
                        textureGroup.addToShaderGroup(meshPart2);
                        i4 = i3 + 1;
                        z2 = true;
                        // Joining a group ends the layer scan too, so the part goes to one layer.
                        i = this.groups.size + 1;
                    }
                }
                if (!z2) {
                    TextureGroup textureGroup = new TextureGroup(meshPart2);
                    textureGroup.addToShaderGroup(meshPart2);
                    this.groups.get(i).add(textureGroup);
                    z2 = true;
                    // Setting i past size ends the layer scan once a new texture group is opened.
                    i = this.groups.size + 1;
                }
            }
        }
        if (!z2) {
            this.groups.add(new Array<>());
            this.blendModes.add(new BlendMode());
            int last = this.groups.size - 1;
            TextureGroup textureGroup = new TextureGroup(meshPart2);
            textureGroup.addToShaderGroup(meshPart2);
            this.groups.get(last).add(textureGroup);
            BlendMode blendMode = this.blendModes.get(last);
            blendMode.enabled = true;
            blendMode.srcFactor = 770;
            blendMode.dstFactor = 771;
        }
    }

    @Override
    public final void dispose() {
        int count = this.groups.size;
        for (int size = 0; size < count; size++) {
            int groupSize = this.groups.get(size).size;
            for (int i2 = 0; i2 < groupSize; i2++) {
                this.groups.get(size).get(i2).dispose();
            }
            this.groups.get(size).clear();
        }
        this.nodeCount = 0;
        this.nodePool = null;
        this.decalBatch.dispose();
        this.decalBatch = null;
    }

    public final void flushDecals() {
        Gdx.gl.glDisable(2929);
        this.decalBatch.flush();
    }

    public final void renderBlended(PerspectiveCamera perspectiveCamera) {
        int i = this.groups.size;
        for (int i2 = 2; i2 < i; i2++) {
            renderGroup(perspectiveCamera, i2);
        }
    }

    public final void renderMasked(PerspectiveCamera perspectiveCamera) {
        renderGroup(perspectiveCamera, 1);
    }

    public final void renderOpaque(PerspectiveCamera perspectiveCamera) {
        renderGroup(perspectiveCamera, 0);
    }

    /**
     * Resets all lists; it must run before parts are queued again. Every existing mesh group gets
     * a fresh empty head, taken from the pool in order from slot 0. Groups built earlier stay, so
     * their keys are reused. The pool holds at least one node per mesh group, because each group
     * took one when it was built.
     */
    public final void resetNodes() {
        this.nodeCount = 0;
        int count = this.groups.size;
        for (int size = 0; size < count; size++) {
            int groupSize = this.groups.get(size).size;
            for (int i2 = 0; i2 < groupSize; i2++) {
                TextureGroup textureGroup = this.groups.get(size).get(i2);
                for (int i3 = 0; i3 < textureGroup.shaderGroups.size; i3++) {
                    ShaderGroup shaderGroup = textureGroup.shaderGroups.get(i3);
                    shaderGroup.batchedCount = 0;
                    for (int i4 = 0; i4 < shaderGroup.meshGroups.size; i4++) {
                        MeshGroup meshGroup = shaderGroup.meshGroups.get(i4);
                        DecalNode decalNode = this.nodePool[this.nodeCount++];
                        meshGroup.head = decalNode;
                        decalNode.next = null;
                        decalNode.part = null;
                    }
                }
            }
        }
    }

    /**
     * Switches layer 2 from its SRC_COLOR, ONE default to SRC_ALPHA, ONE_MINUS_SRC_ALPHA, after
     * which addTransparent places parts there.
     */
    public final void setBlendAlpha() {
        BlendMode blendMode = this.blendModes.get(2);
        blendMode.srcFactor = 770;
        blendMode.dstFactor = 771;
    }
}
