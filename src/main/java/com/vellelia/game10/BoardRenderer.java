/*
 * Queues visible entity mesh parts into numbered draw layers and draws each layer, rebinding
 * texture and shader only when they change. Each layer holds texture groups, each split by shader
 * and then by mesh. Every mesh group keeps its parts in a linked list sorted by depth, and the
 * list nodes come from one shared pool that grows as needed. Per frame, resetNodes rewinds the
 * pool, addRenderables or addTransparent queue parts, and renderOpaque, renderMasked and
 * renderBlended draw layer 0, layer 1 and layers 2 and up. Instanced meshes are filled from a
 * shared float buffer and drawn in batches, and decals are queued separately and drawn by
 * flushDecals.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;

public final class BoardRenderer implements Disposable {
    /**
     * Blend setting for the layer at the same index in groups. A factor of -1 means unset, and
     * renderGroup touches GL blend state only when enabled is true and srcFactor is not -1.
     */
    private final class BlendMode {
        boolean enabled = false;
        int srcFactor = -1;
        int dstFactor = -1;

        BlendMode() {
        }
    }

    /**
     * Parts within one texture group that share a ShaderProgram, matched by reference, and then
     * split again by mesh.
     */
    private final class ShaderGroup implements Disposable {
        public ShaderProgram shader = null;
        int batchedCount = 0;
        Array<MeshGroup> meshGroups = new Array<>();

        ShaderGroup(EntityMesh meshPart) {
            this.shader = meshPart.shader;
        }

        /**
         * Finds the mesh group whose mesh is the same reference as the part's, or opens a new one.
         * The first insert into a new group fills its empty head node rather than linking a second
         * node.
         */
        final void add(EntityMesh meshPart) {
            boolean found = false;
            for (int i = 0; i < this.meshGroups.size; i++) {
                MeshGroup meshGroup = this.meshGroups.get(i);
                if (meshGroup.mesh == meshPart.mesh) {
                    meshGroup.insert(meshPart);
                    // Setting i past size ends the scan at the first match.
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
            // Only the grouping is torn down; the shader program itself is not disposed here.
            this.batchedCount = 0;
            for (int i = 0; i < this.meshGroups.size; i++) {
                this.meshGroups.get(i).dispose();
            }
        }
    }

    /**
     * Depth-sorted singly linked list of parts drawn with one InstancedMesh. Its nodes are
     * borrowed from the renderer's pool, not allocated for each part.
     */
    private final class MeshGroup implements Disposable {
        public InstancedMesh mesh = null;
        /**
         * Always points at a pool node; a head whose part is null marks a group with nothing
         * queued this frame.
         */
        PartNode head = null;

        MeshGroup(EntityMesh meshPart) {
            this.mesh = meshPart.mesh;
            // Grow the node pool by 50 entries when it is exhausted
            if (BoardRenderer.this.nodeCount >= BoardRenderer.this.nodePool.length) {
                // Example: a pool of 1 with nodeCount 1 grows to 51 and copies its 1 node. copied
                // always equals oldLength here, because the new length is larger.
                PartNode[] oldPool = BoardRenderer.this.nodePool;
                int newLength = BoardRenderer.this.nodePool.length + 50;
                int oldLength = java.lang.reflect.Array.getLength(oldPool);
                Object grown = java.lang.reflect.Array.newInstance(oldPool.getClass().getComponentType(), newLength);
                int copied = Math.min(oldLength, newLength);
                if (copied > 0) {
                    System.arraycopy(oldPool, 0, grown, 0, copied);
                }
                BoardRenderer.this.nodePool = (PartNode[]) grown;
                // Slots below nodeCount are in use, and nodeCount equals the old length whenever
                // growth is reached, so this fills exactly the 50 new slots.
                for (int i = BoardRenderer.this.nodeCount; i < BoardRenderer.this.nodePool.length; i++) {
                    BoardRenderer.this.nodePool[i] = new PartNode();
                }
            }
            // The head is claimed with no part so the group reads as empty until insert fills it.
            this.head = BoardRenderer.this.nodePool[BoardRenderer.this.nodeCount++];
            this.head.next = null;
            this.head.part = null;
        }

        // Inserts the part into the list kept sorted by ascending sort depth
        final void insert(EntityMesh meshPart) {
            // newNode is claimed before the walk. When the head is still empty the part goes into
            // the head instead, and the claimed slot stays unlinked until resetNodes rewinds
            // nodeCount.
            if (BoardRenderer.this.nodeCount < BoardRenderer.this.nodePool.length) {
                PartNode node = this.head;
                PartNode newNode = BoardRenderer.this.nodePool[BoardRenderer.this.nodeCount++];
                newNode.part = meshPart;
                PartNode previous = null;
                while (node != null) {
                    EntityMesh queued = node.part;
                    if (queued != null) {
                        // A strictly greater test puts equal depths after the ones already queued,
                        // keeping arrival order among ties. Example: with depths 1 and 3 queued, a
                        // new 2 goes between them and a new 3 goes after the existing 3.
                        if (queued.sortDepth > meshPart.sortDepth) {
                            if (previous != null) {
                                previous.next = newNode;
                            } else {
                                this.head = newNode;
                            }
                            newNode.next = node;
                            break;
                        } else if (node.next != null) {
                            previous = node;
                            node = node.next;
                        } else {
                            // No deeper part was found, so the new node becomes the tail.
                            node.next = newNode;
                            newNode.next = null;
                            break;
                        }
                    } else {
                        node.part = meshPart;
                        break;
                    }
                }
                return;
            }
            // Pool exhausted: grow it by 50 as the constructor does and retry. The retry then has
            // free slots and takes the first branch.
            PartNode[] oldPool = BoardRenderer.this.nodePool;
            int newLength = BoardRenderer.this.nodePool.length + 50;
            int oldLength = java.lang.reflect.Array.getLength(oldPool);
            Object grown = java.lang.reflect.Array.newInstance(oldPool.getClass().getComponentType(), newLength);
            int copied = Math.min(oldLength, newLength);
            if (copied > 0) {
                System.arraycopy(oldPool, 0, grown, 0, copied);
            }
            BoardRenderer.this.nodePool = (PartNode[]) grown;
            for (int i = BoardRenderer.this.nodeCount; i < BoardRenderer.this.nodePool.length; i++) {
                BoardRenderer.this.nodePool[i] = new PartNode();
            }
            insert(meshPart);
        }

        @Override
        public final void dispose() {
            // Only references are dropped; the nodes stay in the pool.
            this.mesh = null;
            this.head = null;
        }
    }

    private final class PartNode {
        PartNode next = null;
        EntityMesh part = null;

        PartNode() {
        }
    }

    /**
     * Top grouping inside a layer, keyed by texture reference. Parts with a null colorTexture
     * group together, since null matches null, and no texture is bound for them.
     */
    private final class TextureGroup implements Disposable {
        public Texture texture = null;
        Array<ShaderGroup> shaderGroups = new Array<>();

        TextureGroup(EntityMesh meshPart) {
            this.texture = meshPart.colorTexture;
        }

        final void addToShaderGroup(EntityMesh meshPart) {
            int size = this.shaderGroups.size;
            boolean found = false;
            for (int i = 0; i < size; i++) {
                ShaderGroup shaderGroup = this.shaderGroups.get(i);
                if (shaderGroup.shader == meshPart.shader) {
                    shaderGroup.add(meshPart);
                    shaderGroup.batchedCount += 0;
                    // Ends the scan at the first shader match.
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
     * Indexed by layer: 0 is drawn by renderOpaque, 1 by renderMasked, 2 and up by renderBlended.
     * blendModes runs parallel to it.
     */
    private Array<Array<TextureGroup>> groups = new Array<>(3);
    /**
     * Scratch buffer shared by every instanced draw; it is cleared after each draw so batches
     * never mix.
     */
    private FloatArray instanceData = new FloatArray();
    /**
     * Bump allocator: nodeCount is the next free slot. Slots are only handed out, never returned
     * one by one, and resetNodes rewinds the count each frame.
     */
    private PartNode[] nodePool = null;
    private DecalBatch decalBatch = null;
    private int nodeCount = 0;

    BoardRenderer() {
        this.groups.add(new Array<>());
        this.groups.add(new Array<>());
        this.groups.add(new Array<>());
        (this.nodePool = new PartNode[1])[0] = new PartNode();
        this.decalBatch = null;
        // Decals are grouped and sorted against the shared perspective camera, using the given
        // depth comparator.
        this.decalBatch = new DecalBatch(new CameraGroupStrategy(GameContext.perspectiveCamera, new app.text.DecalDepthComparator(GameContext.perspectiveCamera)));
        this.blendModes.add(new BlendMode());
        this.blendModes.add(new BlendMode());
        this.blendModes.add(new BlendMode());
        // Layer 2 starts blended with GL_SRC_COLOR and GL_ONE, which weights the source by its own
        // color and adds it to the framebuffer. setBlendAlpha switches it to standard alpha
        // blending.
        this.blendModes.get(2).enabled = true;
        BlendMode blendMode = this.blendModes.get(2);
        blendMode.srcFactor = GL20.GL_SRC_COLOR;
        blendMode.dstFactor = GL20.GL_ONE;
    }

    /**
     * Walks one layer from texture group to shader group to mesh group to queued parts and issues
     * the draws.
     */
    private void renderGroup(PerspectiveCamera perspectiveCamera, int layer) {
        int size = this.groups.get(layer).size;
        // Blend state is set once per layer, and only if the layer has something queued.
        if (size > 0) {
            BlendMode blendMode = this.blendModes.get(layer);
            if (blendMode.enabled && blendMode.srcFactor != -1) {
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(blendMode.srcFactor, blendMode.dstFactor);
            }
        }
        ShaderProgram shaderProgram = null;
        EntityMesh lastPart = null;
        // texture persists across shader groups within this call, so consecutive groups sharing a
        // texture skip the rebind. shaderProgram is reset after every shader group.
        Texture texture = null;
        for (int t = 0; t < size; t++) {
            TextureGroup textureGroup = this.groups.get(layer).get(t);
            int shaderCount = textureGroup.shaderGroups.size;
            for (int s = 0; s < shaderCount; s++) {
                ShaderGroup shaderGroup = textureGroup.shaderGroups.get(s);
                // meshBatch is built lazily the first time a shader group reports batched entries,
                // and end closes it after that group's meshes.
                if (shaderGroup.batchedCount > 0) {
                    if (this.meshBatch == null) {
                        this.meshBatch = new MeshBatch(new MeshBatch.DefaultMeshPool());
                    }
                    this.meshBatch.begin();
                }
                int meshCount = shaderGroup.meshGroups.size;
                for (int m = 0; m < meshCount; m++) {
                    MeshGroup meshGroup = shaderGroup.meshGroups.get(m);
                    // Skips mesh groups that received no parts since the last resetNodes.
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
                            // The u_texture sampler is pointed at unit 0 only when the shader
                            // declares it and a texture is bound.
                            if (groupShader.hasUniform("u_texture") && texture != null) {
                                groupShader.setUniformi("u_texture", 0);
                            }
                            shaderProgram = groupShader;
                        }
                        InstancedMesh instancedMesh = meshGroup.mesh;
                        if (instancedMesh != null) {
                            // Non-instanced meshes are bound once for the whole group. Instanced
                            // ones are bound at each draw, after their instance data is uploaded.
                            if (!instancedMesh.instanced) {
                                instancedMesh.bind(shaderProgram);
                            }
                        }
                        PartNode node = meshGroup.head;
                        int offset = 0;
                        int instances = 0;
                        for (; node != null; node = node.next) {
                            EntityMesh part = node.part;
                            if (part != null) {
                                if (instancedMesh.instanced) {
                                    // Instanced parts are packed up to maxInstances per draw.
                                    // Example: a maximum of 4 with 10 parts gives draws of 4, 4
                                    // and 2.
                                    if (instances < instancedMesh.maxInstances) {
                                        instances++;
                                        // writeInstanceData returns the next write offset, which
                                        // is passed into the following part's call.
                                        offset = part.writeInstanceData(this.instanceData, offset);
                                        lastPart = node.part;
                                    } else {
                                        // Batch is full: draw it and start a new one
                                        instancedMesh.setInstanceData(this.instanceData.items, 0, this.instanceData.size);
                                        instancedMesh.bind(shaderProgram);
                                        // The batch is drawn through lastPart, the most recent
                                        // part appended through the branch above.
                                        lastPart.render(perspectiveCamera);
                                        instancedMesh.unbind(shaderProgram);
                                        this.instanceData.clear();
                                        // The overflowing part opens the next batch at offset 0 in
                                        // the cleared buffer, counted as its first instance.
                                        offset = node.part.writeInstanceData(this.instanceData, 0);
                                        instances = 1;
                                    }
                                } else {
                                    // Each non-instanced part applies its own uniforms against the
                                    // camera, with all three flags set.
                                    part.applyUniforms(perspectiveCamera, true, true, true);
                                }
                            }
                        }
                        // Draws the last, partly filled batch. The head holds a part, so with
                        // maxInstances above zero at least one part went through the append branch
                        // and lastPart is set.
                        if (instancedMesh.instanced) {
                            instancedMesh.setInstanceData(this.instanceData.items, 0, this.instanceData.size);
                            instancedMesh.bind(shaderProgram);
                            lastPart.render(perspectiveCamera);
                            this.instanceData.clear();
                        }
                        instancedMesh.unbind(shaderProgram);
                    }
                }
                if (shaderGroup.batchedCount > 0) {
                    this.meshBatch.end(shaderProgram, lastPart, perspectiveCamera);
                    lastPart = null;
                }
                // Ending the shader after every shader group means the next group begins its
                // program again, even when it is the same one.
                if (shaderProgram != null) {
                    shaderProgram.end();
                    shaderProgram = null;
                }
            }
        }
    }

    /**
     * Held in the decal batch until flushDecals.
     */
    public final void addDecal(Decal decal) {
        this.decalBatch.add(decal);
    }

    public final void addRenderables(GameBase gameBase) {
        // Only visible parts with a mesh are queued. Parts marked blended go to layer 2 instead of
        // layer 0, and this method never fills layer 1.
        int meshCount = gameBase.meshes.length;
        for (int m = 0; m < meshCount; m++) {
            EntityMesh part = gameBase.meshes[m];
            // Parts without a mesh are never queued, so every mesh group reached by renderGroup
            // has one.
            if (part != null && part.visible && part.mesh != null) {
                if (!part.blended) {
                    int groupCount = this.groups.get(0).size;
                    boolean found = false;
                    for (int t = 0; t < groupCount; t++) {
                        TextureGroup textureGroup = this.groups.get(0).get(t);
                        if (textureGroup.texture == part.colorTexture) {
                            textureGroup.addToShaderGroup(part);
                            // Texture groups are matched by reference and kept in the order first
                            // seen.
                            t = this.groups.get(0).size + 1;
                            found = true;
                        }
                    }
                    if (!found) {
                        TextureGroup textureGroup = new TextureGroup(part);
                        textureGroup.addToShaderGroup(part);
                        this.groups.get(0).add(textureGroup);
                    }
                } else {
                    int groupCount = this.groups.get(2).size;
                    boolean found = false;
                    for (int t = 0; t < groupCount; t++) {
                        TextureGroup textureGroup = this.groups.get(2).get(t);
                        if (textureGroup.texture == part.colorTexture) {
                            textureGroup.addToShaderGroup(part);
                            t = this.groups.get(2).size + 1;
                            found = true;
                        }
                    }
                    if (!found) {
                        TextureGroup textureGroup = new TextureGroup(part);
                        textureGroup.addToShaderGroup(part);
                        this.groups.get(2).add(textureGroup);
                    }
                }
            }
        }
    }

    /**
     * Queues a part in the first layer from 2 up whose blend is SRC_ALPHA and ONE_MINUS_SRC_ALPHA,
     * or creates such a layer. Example: while layer 2 is still GL_SRC_COLOR and GL_ONE, the first
     * call finds no match and appends layer 3, and later calls reuse layer 3; after setBlendAlpha,
     * layer 2 is used.
     */
    public final void addTransparent(EntityMesh part) {
        int layerCount = this.groups.size;
        boolean found = false;
        for (int layer = 2; layer < layerCount; layer++) {
            BlendMode blendMode = this.blendModes.get(layer);
            // Only layers using GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
            if (blendMode.srcFactor == GL20.GL_SRC_ALPHA && blendMode.dstFactor == GL20.GL_ONE_MINUS_SRC_ALPHA) {
                int groupCount = this.groups.get(layer).size;
                for (int t = 0; t < groupCount; t++) {
                    TextureGroup textureGroup = this.groups.get(layer).get(t);
                    if (textureGroup.texture == part.colorTexture) {
                        textureGroup.addToShaderGroup(part);
                        t = groupCount + 1;
                        found = true;
                        // Joining a group ends the layer scan too, so the part goes to one layer.
                        layer = this.groups.size + 1;
                    }
                }
                // The first qualifying layer without a matching texture gets a new group, so parts
                // never spill into later alpha layers.
                if (!found) {
                    TextureGroup textureGroup = new TextureGroup(part);
                    textureGroup.addToShaderGroup(part);
                    this.groups.get(layer).add(textureGroup);
                    found = true;
                    // Setting layer past size ends the layer scan once a new texture group is opened.
                    layer = this.groups.size + 1;
                }
            }
        }
        // A new alpha layer is appended at the end. renderBlended loops to the current size, so
        // this layer is drawn after the earlier ones.
        if (!found) {
            this.groups.add(new Array<>());
            this.blendModes.add(new BlendMode());
            int last = this.groups.size - 1;
            TextureGroup textureGroup = new TextureGroup(part);
            textureGroup.addToShaderGroup(part);
            this.groups.get(last).add(textureGroup);
            BlendMode blendMode = this.blendModes.get(last);
            blendMode.enabled = true;
            blendMode.srcFactor = GL20.GL_SRC_ALPHA;
            blendMode.dstFactor = GL20.GL_ONE_MINUS_SRC_ALPHA;
        }
    }

    /**
     * Disposes the groups and empties every layer, but keeps the layers and their blend modes. It
     * also drops the node pool and disposes the decal batch.
     */
    @Override
    public final void dispose() {
        int layerCount = this.groups.size;
        for (int layer = 0; layer < layerCount; layer++) {
            int groupSize = this.groups.get(layer).size;
            for (int t = 0; t < groupSize; t++) {
                this.groups.get(layer).get(t).dispose();
            }
            this.groups.get(layer).clear();
        }
        this.nodeCount = 0;
        this.nodePool = null;
        this.decalBatch.dispose();
        this.decalBatch = null;
    }

    /**
     * Depth testing is turned off before the flush, so decals are drawn on top and ordered only by
     * the camera group strategy. It is not turned back on here.
     */
    public final void flushDecals() {
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        this.decalBatch.flush();
    }

    public final void renderBlended(PerspectiveCamera perspectiveCamera) {
        int layerCount = this.groups.size;
        // Blended layers are drawn in index order, so any layer added by addTransparent draws
        // after layer 2.
        for (int layer = 2; layer < layerCount; layer++) {
            renderGroup(perspectiveCamera, layer);
        }
    }

    public final void renderMasked(PerspectiveCamera perspectiveCamera) {
        renderGroup(perspectiveCamera, 1);
    }

    public final void renderOpaque(PerspectiveCamera perspectiveCamera) {
        renderGroup(perspectiveCamera, 0);
    }

    /**
     * Rewinds the node pool and gives each existing mesh group a fresh, empty head. Groups persist
     * across frames, and ones that get no parts are skipped when drawing. The pool always has
     * enough nodes, because each mesh group took one node when it was created and the pool never
     * shrinks.
     */
    public final void resetNodes() {
        this.nodeCount = 0;
        int layerCount = this.groups.size;
        for (int layer = 0; layer < layerCount; layer++) {
            int groupSize = this.groups.get(layer).size;
            for (int t = 0; t < groupSize; t++) {
                TextureGroup textureGroup = this.groups.get(layer).get(t);
                for (int s = 0; s < textureGroup.shaderGroups.size; s++) {
                    ShaderGroup shaderGroup = textureGroup.shaderGroups.get(s);
                    shaderGroup.batchedCount = 0;
                    for (int m = 0; m < shaderGroup.meshGroups.size; m++) {
                        MeshGroup meshGroup = shaderGroup.meshGroups.get(m);
                        PartNode node = this.nodePool[this.nodeCount++];
                        meshGroup.head = node;
                        node.next = null;
                        node.part = null;
                    }
                }
            }
        }
    }

    /**
     * Layer 2 is already enabled from the constructor. This only changes its factors, which lets
     * addTransparent place parts in layer 2.
     */
    public final void setBlendAlpha() {
        BlendMode blendMode = this.blendModes.get(2);
        blendMode.srcFactor = GL20.GL_SRC_ALPHA;
        blendMode.dstFactor = GL20.GL_ONE_MINUS_SRC_ALPHA;
    }
}
