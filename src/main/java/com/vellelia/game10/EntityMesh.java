/*
 * Holds one drawable mesh part of a game object and everything needed to draw it. That covers
 * asset paths resolved by initialize, a transform built from position, rotations, offset and
 * scale, bounds, a radius, material colours and shader feature switches. initialize runs once the
 * assets are loaded; each frame, updateLightVectors then computes the model-view matrix and the
 * model-space light and eye. Drawing then goes through applyUniforms (full uniform set, optional
 * draw), render (no model-view, light or material uniforms, always draws), or writeInstanceData
 * after enableInstancing. dispose releases resources and asset entries and leaves the object
 * unusable. The static vectors are scratch space shared by every instance, so all calls must come
 * from one thread.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.FloatBuffer;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * A single 3D mesh with its textures, shader, transform and material parameters.
 * Sets the shader uniforms for normal rendering and writes per-instance data for instanced rendering.
 */
public final class EntityMesh {
    /**
     * Shared scratch vector, overwritten for every vertex in initialize; it holds nothing
     * meaningful between calls.
     */
    static Vector3 tmpVertex = new Vector3();
    /**
     * Scratch corners used to rebuild localBounds in initialize.
     */
    private static Vector3 tmpMin;
    private static Vector3 tmpMax;
    /**
     * Scratch vector for the camera position in model space, used by the unlit branch of
     * applyUniforms.
     */
    static Vector3 tmpViewNormal;

    static {
        tmpMin = new Vector3();
        tmpMax = new Vector3();
        tmpViewNormal = new Vector3();
    }

    int role;
    /**
     * Fetched from the asset manager by initialize; its instanced flag decides whether
     * enableInstancing sets up instancing and is recorded in the shader error entry.
     */
    InstancedMesh mesh = null;
    Texture colorTexture = null;
    /**
     * Optional textures: at draw time the bump map goes to texture unit 1 and the skin to the next
     * free unit.
     */
    Texture bumpMap = null;
    Texture skinTexture = null;
    /**
     * Neither applyUniforms nor render binds this shader, so the caller must have it active before
     * they set uniforms.
     */
    ShaderProgram shader = null;
    /**
     * Model-to-world matrix built by initialize; the bounds, the collider and the light vectors
     * are all derived from it.
     */
    Matrix4 transform = new Matrix4();
    Matrix4 auxMatrix = new Matrix4();
    Matrix4 inverseTransform = new Matrix4();
    /**
     * Both boxes are recomputed on each initialize: localBounds is axis-aligned with no rotation,
     * and worldBounds encloses every vertex after the full transform.
     */
    BoundingBox localBounds = new BoundingBox();
    BoundingBox worldBounds = new BoundingBox();
    /**
     * Oriented box of the mesh under the full transform, refreshed in initialize.
     */
    Collider orientedBounds = new Collider();

    /**
     * Optional mesh loaded from collisionPath; initialize fetches it and dispose releases it.
     */
    Mesh collisionMesh = null;

    /**
     * Owners check this before drawing or queueing the mesh, as AfterburnTrail's render and submit
     * do.
     */
    boolean visible = true;
    boolean blended = false;
    /**
     * Picks the lit or the unlit uniform branch in applyUniforms; render does not read it.
     */
    boolean useLighting = true;
    /**
     * Fog is applied only while this is true and no tint bit (16 or 32) is set in materialIndex.
     */
    boolean fogEnabled = true;
    /**
     * colorMultEnabled, textureShiftEnabled and outlineEnabled switch themselves off the first
     * time the shader lacks their uniform; applyUniforms and render never clear colorVecEnabled.
     */
    boolean colorMultEnabled = false;
    boolean colorVecEnabled = false;
    boolean textureShiftEnabled = false;
    /**
     * On by default, so the first draw checks the shader for both outline uniforms, and it stays
     * on only if both exist.
     */
    boolean outlineEnabled = true;

    /**
     * Sent as u_outlineDotFactor together with outlineColor whenever the outline is on.
     */
    float outlineDotFactor = 0.15f;
    /**
     * Set by initialize to the largest scaled vertex distance from the local origin.
     */
    float radius = 0f;
    float sortDepth = 0;
    /**
     * Angles in degrees, applied by initialize about x, then y, then z, after the translation to
     * position.
     */
    float rotationY = 0f;
    float rotationX = 0f;
    float rotationZ = 0f;
    /**
     * Sent as u_colorMult while colorMultEnabled holds.
     */
    float colorMultiplier = 1;
    /**
     * Current texture offset, sent as u_vecTextureShift while textureShiftEnabled holds.
     */
    float textureShiftX = 0f;
    float textureShiftY = 0f;
    float textureShiftSpeedX = 0f;
    float textureShiftSpeedY = 0f;

    /**
     * Owning object; its scale multiplies this part's scale when the light direction is built.
     */
    GameBase parentNode = null;

    int joinedIndex = -1;

    /**
     * Inputs to initialize's transform: translate by position, rotate, translate by offset in the
     * rotated frame, then scale.
     */
    Vector3 position = new Vector3(0, 0, 0);
    Vector3 offset = new Vector3(0, 0, 0);
    Vector3 scale = new Vector3(1, 1, 1);

    boolean scaled = false;
    /**
     * Goes into the w of every material colour, both in uniforms and in instance data.
     */
    float alpha = 1f;

    /**
     * Base colours for materialIndex 0. specularColor is used for every material index, with
     * specularPower in w.
     */
    Vector3 ambientColor = new Vector3(1f, 1f, 1f);
    Vector3 diffuseColor = new Vector3(1f, 1f, 1f);
    Vector3 specularColor = new Vector3(1f, 1f, 1f);
    float specularPower = 1f;
    /**
     * Dark and 85% opaque by default; both draw paths send it unchanged.
     */
    Color outlineColor = new Color(0, 0, 0, 0.85f);

    /**
     * 0 uses the base colours and 1 the alternate ones. Bit 16 gives a red tint and bit 32 a blue
     * tint, and either bit also turns fog off.
     */
    int materialIndex = 0;
    /**
     * Colours used when materialIndex is 1; both default to black.
     */
    Vector3 alternateAmbient = new Vector3(0f, 0f, 0f);
    Vector3 alternateDiffuse = new Vector3(0f, 0f, 0f);

    /**
     * Asset manager keys. initialize requires modelPath and shaderPath and treats the others as
     * optional; dispose clears each one only after unloading it.
     */
    String modelPath = null;
    String collisionPath = null;
    String texturePath = null;
    String bumpMapPath = null;
    String skinPath = null;
    String shaderPath = null;

    boolean initialized = false;
    /**
     * Filled by updateLightVectors.
     */
    Matrix4 modelViewMatrix = new Matrix4();
    /**
     * Model-space values sent as lit uniforms and as instance attributes; lightDirection is unit
     * length, eyePosition is not normalized.
     */
    Vector3 lightDirection = new Vector3();
    Vector3 eyePosition = new Vector3();

    EntityMesh() {}

    /**
     * Fetches the loaded assets, builds the transform and computes bounds and radius.
     */
    final void initialize() {
        // This flag is cleared at the start, and this method does not set it back to true.
        initialized = false;

        // modelPath and shaderPath must be loaded in the asset manager before this runs. The
        // optional paths are fetched only when non-null.
        mesh = GameAssets.assetManager.get(modelPath, InstancedMesh.class);
        if (texturePath != null) {
            colorTexture = GameAssets.assetManager.get(texturePath, Texture.class);
        }
        if (bumpMapPath != null) {
            bumpMap = GameAssets.assetManager.get(bumpMapPath, Texture.class);
        }
        if (skinPath != null) {
            skinTexture = GameAssets.assetManager.get(skinPath, Texture.class);
        }
        shader = GameAssets.assetManager.get(shaderPath, ShaderProgram.class);
        if (collisionPath != null) {
            collisionMesh = GameAssets.assetManager.get(collisionPath, InstancedMesh.class);
        }

        // Reordering these calls changes the result. Offset is applied after the three rotations
        // and scale is the last call.
        transform.idt();
        transform.translate(position);
        transform.rotate(1.0f, 0.0f, 0.0f, rotationX);
        transform.rotate(0.0f, 1.0f, 0.0f, rotationY);
        transform.rotate(0.0f, 0.0f, 1.0f, rotationZ);
        // The offset moves along the rotated axes: with rotationY 90 and offset (1, 0, 0), the
        // shift points along world -z.
        transform.translate(offset);
        transform.scale(scale.x, scale.y, scale.z);

        // True when any axis differs from exactly 1.
        scaled = (scale.x == 1) && (scale.y == 1) && (scale.z == 1) ? false : true;
        // inverseTransform holds the full inverse of transform. It maps world points and directions
        // into model space for eyePosition, lightDirection and tmpViewNormal.
        inverseTransform.set(transform).inv();
        // The raw vertex box: vertices spanning -1..1 in y, with scale 2 and offset (0, 1, 0), end
        // up as -1..3.
        mesh.calculateBoundingBox(localBounds);
        // localBounds is only scaled and offset here, for the parent's bounds.
        localBounds.min.scl(scale).add(offset);
        localBounds.max.scl(scale).add(offset);

        // Copies are needed because set() writes localBounds.min before it reads the max argument.
        // BoundingBox.set also sorts each axis, which undoes a swap caused by negative scale. With
        // scale.x = -2, min.x -1 and max.x 1 become 2 and -2, and set restores the range -2..2.
        tmpMin.set(localBounds.min);
        tmpMax.set(localBounds.max);
        localBounds.set(tmpMin, tmpMax);

        // The collider takes the mesh's own box: transform scales, offsets, rotates and places it.
        orientedBounds.update(mesh.calculateBoundingBox(), transform);

        int numVertices = mesh.getNumVertices();
        // An empty mesh is rejected here, after the bounds above have already been computed.
        if (numVertices == 0) {
            throw new GdxRuntimeException("No vertices defined");
        }

        worldBounds.inf();
        // Positions are read with absolute get(index), so the buffer's own position is not moved.
        FloatBuffer verticesBuffer = mesh.getVerticesBuffer();
        // Byte sizes divided by 4 give float counts. For example, a 32-byte vertex gives a stride
        // of 8 floats.
        final int posOff = mesh.getVertexAttribute(Usage.Position).offset / 4;
        final int stride = mesh.getVertexSize() / 4;
        DrawUtils.RunningAverage meanX = new DrawUtils.RunningAverage();
        DrawUtils.RunningAverage meanY = new DrawUtils.RunningAverage();
        DrawUtils.RunningAverage meanZ = new DrawUtils.RunningAverage();
        // Reset here so that a repeated initialize does not keep the previous radius.
        radius = 0f;
        // radius holds the largest squared scaled vertex distance until the square root below
        for (int i = 0, offset = posOff; i < numVertices; i++, offset += stride) {
            // First read: scaled but not transformed, for the radius only.
            tmpVertex.set(verticesBuffer.get(offset), verticesBuffer.get(offset + 1),
                    verticesBuffer.get(offset + 2)).scl(scale);
            // The radius uses only scaled local positions, with no offset, rotation or position. A
            // scaled vertex (3, 4, 0) gives len2 25 and a radius of 5 after the square root.
            final float len2 = tmpVertex.len2();
            if (radius < len2) {
                radius = len2;
            }

            // The raw position is read again because transform already contains the scale; the
            // scaled copy would be scaled twice.
            tmpVertex.set(verticesBuffer.get(offset), verticesBuffer.get(offset + 1),
                    verticesBuffer.get(offset + 2));
            // worldBounds gets fully transformed vertices. inf() above empties it first, so only
            // this mesh's vertices count.
            tmpVertex.mul(transform);
            worldBounds.ext(tmpVertex);

            meanX.add(tmpVertex.x);
            meanY.add(tmpVertex.y);
            meanZ.add(tmpVertex.z);
        }
        tmpVertex.set(meanX.getAverage(), meanY.getAverage(), meanZ.getAverage()).len();
        // A single square root at the end turns the largest squared length into the distance.
        radius = (float) Math.sqrt(radius);
    }

    /**
     * Sets every uniform needed for non-instanced drawing and binds the bump and skin textures. It
     * draws only when mustRender is true. With useModelView true it sends modelViewMatrix, which
     * updateLightVectors must have filled; with false it sends camera.view alone. With
     * applyMatParams false, the lit ambient and diffuse uniforms keep their last values.
     */
    final void applyUniforms(PerspectiveCamera camera, boolean useModelView, boolean applyMatParams, boolean mustRender) {
        if (shader.hasUniform("u_mvMatrix")) {
            if (useModelView) {
                // modelViewMatrix is only as current as the last updateLightVectors call.
                shader.setUniformMatrix("u_mvMatrix", modelViewMatrix);
            } else {
                // camera.view alone leaves the mesh transform out, so vertices are taken as
                // already in world space.
                shader.setUniformMatrix("u_mvMatrix", camera.view);
            }
        } else {
            // A missing u_mvMatrix is recorded rather than thrown. Each call replaces the whole
            // array, and the index comments mark each entry's position.
            GameContext.pendingShaderError = new Object[]{
                    "u_mvMatrix",//0
                    shaderPath,//1
                    shader.getLog(),//2
                    shader.isCompiled(),//3
                    modelPath,//4
                    mesh.instanced//5
            };
        }
        // Set without a hasUniform check, so every shader used here must declare u_pMatrix.
        shader.setUniformMatrix("u_pMatrix", camera.projection);
        if (useLighting) {

            // Both model-space vectors come from the last updateLightVectors call.
            if (shader.hasUniform("u_vecToLightModelNorm")) {
                shader.setUniformf("u_vecToLightModelNorm", lightDirection.x, lightDirection.y, lightDirection.z);
            }
            if (shader.hasUniform("u_vecEyePosModel")) {
                shader.setUniformf("u_vecEyePosModel", eyePosition.x, eyePosition.y, eyePosition.z);
            }

            if (applyMatParams) {
                // 0 and 1 pick the base or alternate colours. Otherwise bit 4 (16) wins over bit 5
                // (32), so 48 gives the red tint. Any other value leaves these uniforms unchanged.
                if (materialIndex == 0) {
                    if (shader.hasUniform("u_materialAmbient")) {
                        shader.setUniformf("u_materialAmbient",
                                ambientColor.x,
                                ambientColor.y,
                                ambientColor.z
                                , alpha);
                    }
                    if (shader.hasUniform("u_materialDiffuse")) {
                        shader.setUniformf("u_materialDiffuse",
                                diffuseColor.x,
                                diffuseColor.y,
                                diffuseColor.z,
                                alpha);
                    }
                } else if (materialIndex == 1) {
                    if (shader.hasUniform("u_materialAmbient")) {
                        shader.setUniformf("u_materialAmbient",
                                alternateAmbient.x,
                                alternateAmbient.y,
                                alternateAmbient.z
                                , alpha);
                    }
                    if (shader.hasUniform("u_materialDiffuse")) {
                        shader.setUniformf("u_materialDiffuse",
                                alternateDiffuse.x,
                                alternateDiffuse.y,
                                alternateDiffuse.z,
                                alpha);
                    }
                } else if ((materialIndex & (1 << 4)) != 0) {
                    if (shader.hasUniform("u_materialAmbient"))
                        shader.setUniformf("u_materialAmbient", 1.0f, 0.1f, 0.1f, alpha);
                    if (shader.hasUniform("u_materialDiffuse"))
                        shader.setUniformf("u_materialDiffuse", 1.0f, 0.1f, 0.1f, alpha);
                } else if ((materialIndex & (1 << 5)) != 0) {
                    if (shader.hasUniform("u_materialAmbient"))
                        shader.setUniformf("u_materialAmbient", 0.0f, 0.3f, 1.0f, alpha);
                    if (shader.hasUniform("u_materialDiffuse"))
                        shader.setUniformf("u_materialDiffuse", 0.0f, 0.3f, 1.0f, alpha);
                }
            }

            // Sent on every lit call, even with applyMatParams false, with specularPower as the w
            // component.
            if (shader.hasUniform("u_materialSpecular")) {
                shader.setUniformf("u_materialSpecular",
                        specularColor.x,
                        specularColor.y,
                        specularColor.z,
                        specularPower);
            }
        } else {
            // Unlit branch: only a view direction and the ambient colour are sent, and
            // applyMatParams is ignored.
            if (shader.hasUniform("u_vecToViewNormModel")) {
                // With the camera at (0, 0, 5) and an identity transform, the uniform becomes (0,
                // 0, 1).
                tmpViewNormal.set(camera.position.x, camera.position.y, camera.position.z);
                // camera position in model space
                tmpViewNormal.mul(inverseTransform);
                // nor() runs in the first argument, and Java evaluates arguments left to right, so
                // the y and z read below already come from the normalized vector.
                shader.setUniformf("u_vecToViewNormModel",
                        tmpViewNormal.nor().x,
                        tmpViewNormal.y,
                        tmpViewNormal.z);
            }
            // Same priority as in the lit branch, but only the ambient colour is sent.
            if (materialIndex == 0) {
                if (shader.hasUniform("u_materialAmbient")) {
                    shader.setUniformf("u_materialAmbient",
                            ambientColor.x,
                            ambientColor.y,
                            ambientColor.z
                            , alpha);
                }
            } else if (materialIndex == 1) {
                if (shader.hasUniform("u_materialAmbient")) {
                    shader.setUniformf("u_materialAmbient",
                            alternateAmbient.x,
                            alternateAmbient.y,
                            alternateAmbient.z
                            , alpha);
                }
            } else if ((materialIndex & (1 << 4)) != 0) {
                if (shader.hasUniform("u_materialAmbient"))
                    shader.setUniformf("u_materialAmbient", 1.0f, 0.1f, 0.1f, alpha);
            } else if ((materialIndex & (1 << 5)) != 0) {
                if (shader.hasUniform("u_materialAmbient"))
                    shader.setUniformf("u_materialAmbient", 0.0f, 0.3f, 1.0f, alpha);
            }
        }
        // Fog is skipped for the fixed tints, using the mask 16 | 32 = 48. Density and distance
        // are scaled by 0.001, so a fogDensity of 500 is sent as 0.5. w is 1 when a skin texture
        // is present.
        if (fogEnabled && (materialIndex & (1 << 4 | 1 << 5)) == 0) {
            if (shader.hasUniform("u_fogColor"))
                shader.setUniformf("u_fogColor",
                        StairLevel.ambientTint.x,
                        StairLevel.ambientTint.y,
                        StairLevel.ambientTint.z,
                        1f);
            if (shader.hasUniform("u_fogParams")) {
                shader.setUniformf("u_fogParams",
                        StairLevel.fogStrength,
                        StairLevel.fogDensity * 0.001f,
                        StairLevel.fogDistance * 0.001f,
                        skinTexture == null ? 0 : 1);
            }
        } else if (shader.hasUniform("u_fogParams")) {
            // Fog off or a tint bit set: strength, density and distance go out as 0, but w still
            // carries the skin flag.
            shader.setUniformf("u_fogParams",
                    0,
                    0,
                    0,
                    skinTexture == null ? 0 : 1);
        }
        // This flag is cleared for good once the shader lacks its uniform, so later calls skip the
        // lookup. Set it again after switching shaders.
        if (colorMultEnabled) {
            if (shader.hasUniform("u_colorMult")) {
                shader.setUniformf("u_colorMult", colorMultiplier);
            } else {
                colorMultEnabled = false;
            }
        }

        // u_colorVec is set without a hasUniform check, and only for materialIndex 0 or 1.
        if (colorVecEnabled) {
            if (materialIndex == 0) {
                shader.setUniformf("u_colorVec",
                        ambientColor.x,
                        ambientColor.y,
                        ambientColor.z, alpha);
            } else if (materialIndex == 1) {
                shader.setUniformf("u_colorVec",
                        alternateAmbient.x,
                        alternateAmbient.y,
                        alternateAmbient.z, alpha);
            }
        }

        // Like colorMultEnabled, this switches off for good once the shader lacks
        // u_vecTextureShift.
        if (textureShiftEnabled) {
            if (shader.hasUniform("u_vecTextureShift")) {
                shader.setUniformf("u_vecTextureShift", textureShiftX, textureShiftY);
            } else {
                textureShiftEnabled = false;
            }
        }

        // Needs both outline uniforms; if either is missing, the outline stays off for later calls
        // too.
        if (outlineEnabled) {
            if (shader.hasUniform("u_outlineColor") && shader.hasUniform("u_outlineDotFactor")) {
                shader.setUniformf("u_outlineColor", outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
                shader.setUniformf("u_outlineDotFactor", outlineDotFactor);
            } else {
                outlineEnabled = false;
            }
        }

        int textureUnit;
        // The bump map uses unit 1. The skin takes the next unit, which is 2 with a bump map and 1
        // without, and u_skin receives that unit number.
        if (bumpMap != null) {
            // GL_TEXTURE0 + 1 is texture unit 1, while the sampler uniform takes the plain index
            // 1.
            textureUnit = GL20.GL_TEXTURE0 + 1;
            Gdx.gl20.glActiveTexture(textureUnit);
            bumpMap.bind();
            if (shader.hasUniform("u_bumpMap"))
                shader.setUniformi("u_bumpMap", 1);
        } else {
            textureUnit = GL20.GL_TEXTURE0;
        }

        if (skinTexture != null) {
            textureUnit += 1;
            Gdx.gl20.glActiveTexture(textureUnit);
            skinTexture.bind();
            if (shader.hasUniform("u_skin"))
                shader.setUniformi("u_skin", textureUnit - GL20.GL_TEXTURE0);
        }
// ensure base texture is active each time
        Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
        // With mustRender false nothing is drawn, and the uniforms and texture bindings stay set
        // for the caller.
        if (mustRender) {
            // Draws the whole mesh as triangles; this method does not bind colorTexture.
            mesh.render(shader, GL20.GL_TRIANGLES);
        }
    }

    /**
     * Must run after initialize and before applyUniforms with useModelView or writeInstanceData,
     * because those read modelViewMatrix, eyePosition and lightDirection. eyePosition is the
     * camera position in model space.
     */
    final void updateLightVectors(PerspectiveCamera camera) {
        // Matrix4.mul multiplies on the right, giving view × transform, which maps model space to
        // camera space.
        modelViewMatrix.set(camera.view).mul(transform);
        eyePosition.set(camera.position);
        // The camera position goes through the full inverse, translation included, which puts the
        // eye in model space.
        eyePosition.mul(inverseTransform);
        final float sx;
        final float sy;
        final float sz;
        // Parent scale multiplies this part's scale per axis. A parent scale of 2 and an own scale
        // of 0.5 give 1.
        if (parentNode != null) {
            // The parent's scale is read on every call, so a change to it takes effect at the next
            // update.
            sx = parentNode.scale.x * scale.x;
            sy = parentNode.scale.y * scale.y;
            sz = parentNode.scale.z * scale.z;
        } else {
            sx = scale.x;
            sy = scale.y;
            sz = scale.z;
        }
        // The light is scaled per axis before entering model space, and nor() below restores unit
        // length.
        lightDirection.set(StairLevel.lightDirection.x * sx, StairLevel.lightDirection.y * sy, StairLevel.lightDirection.z * sz);
        // rotate the light direction into model space with the upper 3x3 of the inverse transform
        lightDirection.set(lightDirection.x * inverseTransform.val[0] + lightDirection.y * inverseTransform.val[4] + lightDirection.z * inverseTransform.val[8] + 0,
                lightDirection.x * inverseTransform.val[1] + lightDirection.y * inverseTransform.val[5] + lightDirection.z * inverseTransform.val[9] + 0,
                lightDirection.x * inverseTransform.val[2] + lightDirection.y * inverseTransform.val[6] + lightDirection.z * inverseTransform.val[10] + 0).nor();
    }

    /**
     * When initialized is true, held resources are disposed directly; otherwise the references are
     * only dropped. In both cases each loaded path is then unloaded from the asset manager.
     */
    public final void dispose() {
        if (initialized) {
            // Each reference is set to null right after it is disposed, so a second dispose skips
            // it.
            if (mesh != null) {
                mesh.dispose();
                mesh = null;
            }
            if (colorTexture != null) {
                colorTexture.dispose();
                colorTexture = null;
            }
            if (bumpMap != null) {
                bumpMap.dispose();
                bumpMap = null;
            }
            if (shader != null) {
                shader.dispose();
                shader = null;
            }
            if (collisionMesh != null) {
                collisionMesh.dispose();
                collisionMesh = null;
            }
        } else {
            // Here the references are dropped without disposing; the resources are left to the
            // asset manager's unload below.
            mesh = null;
            colorTexture = null;
            bumpMap = null;
            shader = null;
            collisionMesh = null;
        }
        // After this, initialize would fail on the null transform.
        transform = null;
        inverseTransform = null;
        localBounds = null;
        worldBounds = null;
        orientedBounds = null;
        parentNode = null;
        position = null;
        offset = null;
        scale = null;
        ambientColor = null;
        diffuseColor = null;
        specularColor = null;
        // A path is cleared only when it was loaded and unloaded here. A path that is not loaded
        // stays set.
        if ((modelPath != null) && (GameAssets.assetManager.isLoaded(modelPath))) {
            GameAssets.assetManager.unload(modelPath);
            modelPath = null;
        }
        if ((collisionPath != null) && (GameAssets.assetManager.isLoaded(collisionPath))) {
            GameAssets.assetManager.unload(collisionPath);
            collisionPath = null;
        }
        if ((texturePath != null) && (GameAssets.assetManager.isLoaded(texturePath))) {
            GameAssets.assetManager.unload(texturePath);
            texturePath = null;
        }
        if ((bumpMapPath != null) && (GameAssets.assetManager.isLoaded(bumpMapPath))) {
            GameAssets.assetManager.unload(bumpMapPath);
            bumpMapPath = null;
        }
        if (skinPath != null && GameAssets.assetManager.isLoaded(skinPath)) {
            GameAssets.assetManager.unload(skinPath);
            skinPath = null;
        }
        if ((shaderPath != null) && (GameAssets.assetManager.isLoaded(shaderPath))) {
            GameAssets.assetManager.unload(shaderPath);
            shaderPath = null;
        }
    }

    /**
     * Must follow initialize, since it reads the mesh that initialize fetches.
     */
    final void enableInstancing() {
        // Needs an OpenGL ES 3 context; without one this returns and the mesh stays non-instanced.
        if (Gdx.gl30 == null) return;
        // Attribute order and sizes must match the append order in writeInstanceData: four vec4
        // matrix columns, 3 light, 3 eye, then 4 ambient, 4 diffuse and 4 specular, 34 floats in
        // total. Setup happens once; later calls do nothing while mesh.instanced is true.
        if (!mesh.instanced)
            mesh.enableInstancedRendering(true, 2 * 225,
                    new VertexAttribute(Usage.Position, 4, "i_mvMatrix0"),
                    new VertexAttribute(Usage.Position, 4, "i_mvMatrix1"),
                    new VertexAttribute(Usage.Position, 4, "i_mvMatrix2"),
                    new VertexAttribute(Usage.Position, 4, "i_mvMatrix3"),
                    new VertexAttribute(Usage.Position, 3, "i_vecToLightModelNorm"),
                    new VertexAttribute(Usage.Position, 3, "i_vecEyePosModel"),
                    new VertexAttribute(Usage.ColorUnpacked, 4, "i_materialAmbient"),
                    new VertexAttribute(Usage.ColorUnpacked, 4, "i_materialDiffuse"),
                    new VertexAttribute(Usage.ColorUnpacked, 4, "i_materialSpecular")
            );
    }

    /**
     * Appends this mesh's per-instance data and returns the given offset advanced by the number of floats written.
     */
    final int writeInstanceData(FloatArray data, int offset) {
        // The 16 matrix floats are copied in val order and become the four i_mvMatrix columns.
        data.addAll(modelViewMatrix.val, 0, 16);
        // Light direction and eye position follow as three floats each, matching
        // i_vecToLightModelNorm and i_vecEyePosModel.
        data.add(lightDirection.x);
        data.add(lightDirection.y);
        data.add(lightDirection.z);
        data.add(eyePosition.x);
        data.add(eyePosition.y);
        data.add(eyePosition.z);
        // With the 4 + 4 material floats and the 4 specular floats, each instance takes 34 floats.
        // That matches the component counts declared in enableInstancing. When materialIndex is,
        // for example, 2 (not 0 or 1, and neither bit 4 nor bit 5 set), no material floats are
        // written and only 26 are added.
        offset += 16 + 3 + 3;
        // Same priority as applyUniforms: 0, then 1, then bit 16 before bit 32. For example,
        // ambientColor (1, 0.5, 0.5) under StairLevel.ambientColor (0.5, 0.5, 0.5) is written as
        // (0.5, 0.25, 0.25, alpha).
        if (materialIndex == 0) {
            // Colours are multiplied by StairLevel.ambientColor, whereas applyUniforms sends them
            // unmultiplied. The fixed tints below are not multiplied.
            data.add(ambientColor.x * StairLevel.ambientColor.x,
                    ambientColor.y * StairLevel.ambientColor.y,
                    ambientColor.z * StairLevel.ambientColor.z,
                    alpha);

            // offset counts floats, advancing by 4 for each vec4, so a full instance written at
            // offset 0 returns 34.
            offset += 4;

            data.add(diffuseColor.x * StairLevel.ambientColor.x,
                    diffuseColor.y * StairLevel.ambientColor.y,
                    diffuseColor.z * StairLevel.ambientColor.z,
                    alpha);
            offset += 4;
        } else if (materialIndex == 1) {
            data.add(alternateAmbient.x * StairLevel.ambientColor.x,
                    alternateAmbient.y * StairLevel.ambientColor.y,
                    alternateAmbient.z * StairLevel.ambientColor.z,
                    alpha);

            offset += 4;

            data.add(alternateDiffuse.x * StairLevel.ambientColor.x,
                    alternateDiffuse.y * StairLevel.ambientColor.y,
                    alternateDiffuse.z * StairLevel.ambientColor.z,
                    alpha);
            offset += 4;
        } else if ((materialIndex & (1 << 4)) != 0) {
            // The fixed tints skip the ambient multiplier, so they look the same under any level
            // lighting.
            data.add(1.0f, 0.1f, 0.1f, alpha);

            offset += 4;

            data.add(1.0f, 0.1f, 0.1f, alpha);
            offset += 4;
        } else if ((materialIndex & (1 << 5)) != 0) {
            data.add(0.0f, 0.3f, 1.0f, alpha);
            offset += 4;

            data.add(0.0f, 0.3f, 1.0f, alpha);
            offset += 4;
        }

        // w carries specularPower, which is not multiplied.
        data.add(specularColor.x * StairLevel.ambientColor.x,
                specularColor.y * StairLevel.ambientColor.y,
                specularColor.z * StairLevel.ambientColor.z,
                specularPower
        );
        offset += 4;
        // The caller chains calls with the result: two full instances end at 68, and a third
        // returns 102.
        return offset;
    }

    /**
     * Sets only projection, fog, colour, texture shift, outline and texture state, then always
     * draws. Model-view, light and material uniforms are not set here.
     */
    final void render(PerspectiveCamera camera) {
        // Set without a hasUniform check, so the shader must declare u_pMatrix.
        shader.setUniformMatrix("u_pMatrix", camera.projection);
        if (fogEnabled && (materialIndex & (1 << 4 | 1 << 5)) == 0) {
            if (shader.hasUniform("u_fogParams"))
                shader.setUniformf("u_fogParams",
                        StairLevel.fogStrength,
                        StairLevel.fogDensity * 0.001f,
                        StairLevel.fogDistance * 0.001f,
                        skinTexture == null ? 0 : 1
                );
            // Unlike applyUniforms, the fog colour is updated only while StairLevel.fogStrength is
            // non-zero.
            if (StairLevel.fogStrength != 0 && shader.hasUniform("u_fogColor")) {
                shader.setUniformf("u_fogColor",
                        StairLevel.ambientTint.x,
                        StairLevel.ambientTint.y,
                        StairLevel.ambientTint.z,
                        1f);
            }
        } else if (shader.hasUniform("u_fogParams")) {
            shader.setUniformf("u_fogParams",
                    0,
                    0,
                    0,
                    skinTexture == null ? 0 : 1);
        }
        // The colour, texture shift and outline blocks match applyUniforms step for step, so both
        // methods must change together.
        if (colorMultEnabled) {
            if (shader.hasUniform("u_colorMult")) {
                shader.setUniformf("u_colorMult", colorMultiplier);
            } else {
                colorMultEnabled = false;
            }
        }

        if (colorVecEnabled) {
            if (materialIndex == 0) {
                shader.setUniformf("u_colorVec",
                        ambientColor.x,
                        ambientColor.y,
                        ambientColor.z, alpha);
            } else if (materialIndex == 1) {
                shader.setUniformf("u_colorVec",
                        alternateAmbient.x,
                        alternateAmbient.y,
                        alternateAmbient.z, alpha);
            }
        }

        if (textureShiftEnabled) {
            if (shader.hasUniform("u_vecTextureShift")) {
                shader.setUniformf("u_vecTextureShift", textureShiftX, textureShiftY);
            } else {
                textureShiftEnabled = false;
            }
        }

        if (outlineEnabled) {
            if (shader.hasUniform("u_outlineColor") && shader.hasUniform("u_outlineDotFactor")) {
                shader.setUniformf("u_outlineColor", outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
                shader.setUniformf("u_outlineDotFactor", outlineDotFactor);
            } else {
                outlineEnabled = false;
            }
        }

        int textureUnit;
        if (bumpMap != null) {
            textureUnit = GL20.GL_TEXTURE0 + 1;
            // Texture units are switched through Gdx.gl30 here, so this path needs an OpenGL ES 3
            // context.
            Gdx.gl30.glActiveTexture(textureUnit);
            bumpMap.bind();
            if (shader.hasUniform("u_bumpMap"))
                shader.setUniformi("u_bumpMap", 1);
        } else {
            textureUnit = GL20.GL_TEXTURE0;
        }
        if (skinTexture != null) {
            textureUnit += 1;
            Gdx.gl30.glActiveTexture(textureUnit);
            skinTexture.bind();
            if (shader.hasUniform("u_skin"))
                shader.setUniformi("u_skin", textureUnit - GL20.GL_TEXTURE0);
        }
// ensure base texture is active each time
        Gdx.gl30.glActiveTexture(GL20.GL_TEXTURE0);

        // Draws every time, unlike applyUniforms with mustRender false.
        mesh.render(shader, GL20.GL_TRIANGLES);
    }
}
