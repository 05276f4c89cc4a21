/*
 * Builds an entity of several mesh parts from a properties description, then prepares it for
 * drawing. load puts entity-wide material values into the static colour vectors, then calls
 * loadPart for an optional EnergyShield section and for each Mesh.N section. loadPart fills one
 * EntityMesh and queues its model, textures and shader on GameAssets.assetManager. computeBounds
 * needs the meshes from load and derives the box, radius and collider. render calls snapshot,
 * rebuilds the entity matrix, has updateTransforms build each visible mesh's matrices, and sets
 * pendingDraw so that submit passes the entity to the BoardRenderer; copyFrom clones a loaded
 * entity and reuses any assets the manager has finished.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Properties;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import util.MathUtil;

/**
 * Holds one entity made of several mesh parts plus an optional shield part. Position, direction,
 * move, timer and angle data are kept in two slots, indexed by StairLevel.swapReadIndex and StairLevel.swapWriteIndex.
 * The static builders and colour vectors are shared by every instance, so loading and bounds
 * computation must not run on two entities at once.
 */
public class GameBase {
    /**
     * Receives a copy of a finished key that was formatted into valueBuilder; it is used only for
     * the pos.x, pos.y and pos.z keys.
     */
    private static StringBuilder keyBuilder = new StringBuilder();
    private static StringBuilder valueBuilder = new StringBuilder();
    /**
     * Writes into valueBuilder, so formatter.toString() returns the current key text. Clear
     * valueBuilder before each new format call, or the keys run together.
     */
    private static Formatter formatter = new Formatter(valueBuilder);
    /**
     * Hold the entity-wide material while load runs. computeBounds also uses ambientColor as
     * scratch space for the scale.
     */
    private static Vector3 ambientColor = new Vector3();
    private static Vector3 diffuseColor = new Vector3();
    private static Vector3 specularColor = new Vector3();

    /**
     * Set only by copyFrom in this class.
     */
    int meshCount;
    /**
     * render only queues meshes in state 3 and moves state 2 on to 3; setState derives active from
     * it.
     */
    int state;
    int index = -1;
    
    /**
     * Set by render when a visible mesh is found in state 3, and cleared by submit once the
     * renderer has the entity.
     */
    boolean pendingDraw = false;
    /**
     * Result of the last frustum test in render.
     */
    boolean visible = false;

    boolean active = false;

    /**
     * The value 1048576 makes load skip tangents and apply the fixed, randomised colour settings
     * to every mesh.
     */
    int flags;

    /**
     * Two slots; render builds the matrix from the read slot and tests visibility and mesh depth
     * with the write slot.
     */
    Vector3[] positions = new Vector3[2];		

    Vector3[] directions = new Vector3[2];	
    Vector3 up = new Vector3(0.0f, 1.0f, 0);				

    /**
     * Scales the entity matrix in render, is averaged into radius, and scales the collider box
     * component by component.
     */
    Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);			

    float[] timers = new float[2];								
    float[] angles = new float[2];							
    float[] spins = new float[2];								
    float[] rolls = new float[2];							
    
    /**
     * snapshot fills the read slot from the direction's write slot.
     */
    Vector3[] moves = new Vector3[2];					

    /**
     * Bounding-sphere radius from computeBounds, used for the frustum test.
     */
    float radius;

    /**
     * Rebuilt in render as translation by the read-slot position times scale; each mesh matrix
     * starts from it.
     */
    Matrix4 transform = new Matrix4();

    /**
     * Union of the mesh boxes, each moved by its mesh position; the entity scale is not applied.
     */
    BoundingBox bounds = new BoundingBox();					
    /**
     * Gets the scaled copy of bounds from computeBounds.
     */
    Collider collider = new Collider();						

    /**
     * Created by load with Mesh.count entries.
     */
    EntityMesh[] meshes = null;
    /**
     * Created only when EnergyShield.name is present. render and updateTransforms never touch it,
     * and copyFrom does not copy it.
     */
    EntityMesh shield = null;

    /**
     * directions start at zero, and the up vector is normalized to unit length.
     */
    GameBase() {
        // Each slot gets its own Vector3, so a set on the write slot never changes the read slot.
        for (int i = 0; i < 2; i += 1) {
            positions[i] = new Vector3();
            directions[i] = new Vector3(0.0f, 0.0f, 0.0f);
            moves[i] = new Vector3();
        }
        angles[0] = angles[1] = 0.0f;
        up.set(0.0f, 1.0f, 0.0f);
        up.nor();
    }

    /**
     * Reads the keys under section into mesh and queues its assets; AssetManager.load only queues
     * them, and they arrive when the manager is updated. The keys name, pos.x, pos.y and pos.z and
     * a shader key are required: a missing one gives null, and trim or parseFloat throws. Returns
     * true when an ambient, diffuse or specular colour, a specular power or an outline colour is
     * present, so the caller can tell whether the part brought its own material.
     */
    private boolean loadPart(Properties properties, String section, EntityMesh mesh, boolean textured) {
        String modelPath;
        String bumpMapPath;
        String texturePath = null;
        String collisionPath;
        String shaderPath;

        // Each key is formatted into valueBuilder, read through its toString, then cleared with
        // setLength(0); for section "Mesh.0" this gives "Mesh.0.name".
        formatter.format("%s.name", section);
        modelPath = properties.getProperty(valueBuilder.toString()).trim();
        valueBuilder.setLength(0);
        formatter.format("%s.texture", section);

        if (properties.containsKey(valueBuilder.toString())) {
            texturePath = properties.getProperty(valueBuilder.toString());
        }

        valueBuilder.setLength(0);
        formatter.format("%s.normal", section);

        if (properties.containsKey(valueBuilder.toString())) {
            bumpMapPath = properties.getProperty(valueBuilder.toString());
        } else {
            bumpMapPath = null;
        }

        valueBuilder.setLength(0);
        formatter.format("%s.collision", section);

        if (properties.containsKey(valueBuilder.toString())) {
            collisionPath = properties.getProperty(valueBuilder.toString());
        } else {
            collisionPath = null;
        }

        valueBuilder.setLength(0);

        MeshLoader.LoadParams meshParams = new MeshLoader.LoadParams();
        // Tangents default to the caller's textured flag, and use_tangent overrides it: any
        // nonzero integer means true, so 0 turns tangents off even for a textured part.
        meshParams.useTangent = textured;
        
        formatter.format("%s.use_tangent", section);
        if (properties.containsKey(valueBuilder.toString())) {
            meshParams.useTangent = Integer.parseInt(properties.getProperty(valueBuilder.toString())) != 0;
        }
        
        valueBuilder.setLength(0);
        formatter.format("%s.use_normals", section);
        if (properties.containsKey(valueBuilder.toString())) {
            meshParams.useNormals = Integer.parseInt(properties.getProperty(valueBuilder.toString())) != 0;
        }
        
        valueBuilder.setLength(0);
        formatter.format("%s.use_uv", section);
        if (properties.containsKey(valueBuilder.toString())) {
            meshParams.useUv = Integer.parseInt(properties.getProperty(valueBuilder.toString())) != 0;
        }
        
        valueBuilder.setLength(0);
        formatter.format("%s.use_color", section);
        if (properties.containsKey(valueBuilder.toString())) {
            // use_color is kept as the integer itself, not turned into a boolean.
            meshParams.useColor = Integer.parseInt(properties.getProperty(valueBuilder.toString()));
        }
        
        valueBuilder.setLength(0);

        // Prefer the GLSL 3.00 shader variant when it is available
        if (Gdx.gl30 != null) {
            // The buffer must be cleared before the fallback; otherwise section "Mesh.0" would
            // build the key "Mesh.0.shader_300Mesh.0.shader".
            formatter.format("%s.shader_300", section);
            if (properties.containsKey(valueBuilder.toString())) {
                shaderPath = properties.getProperty(valueBuilder.toString()).trim();
            }
            else {
                valueBuilder.setLength(0);
                formatter.format("%s.shader", section);
                shaderPath = properties.getProperty(valueBuilder.toString()).trim();
            }

        } else {
            formatter.format("%s.shader", section);
            shaderPath = properties.getProperty(valueBuilder.toString()).trim();
        }

        valueBuilder.setLength(0);
        
        // Used for the colour texture: mipmaps, linear filtering and repeat wrap, so the texture
        // can tile while its UVs scroll.
        TextureLoader.TextureParameter texParms = new TextureLoader.TextureParameter();
        texParms.genMipMaps = true;
        texParms.magFilter = texParms.minFilter = Texture.TextureFilter.Linear;
        texParms.wrapV = texParms.wrapU = Texture.TextureWrap.Repeat;

        // The model and the collision model are queued under their own paths, so copyFrom can
        // later find them by the same strings.
        GameAssets.assetManager.load(modelPath, InstancedMesh.class, meshParams);
        if (collisionPath != null) {
            // A fresh parameter object with no tangents, UVs or colour, instead of changing the
            // one just queued with the visual model.
            meshParams = new MeshLoader.LoadParams();
            meshParams.useTangent = false;
            meshParams.useUv = false;
            meshParams.useColor = 0;
            GameAssets.assetManager.load(collisionPath, InstancedMesh.class, meshParams);
        }
        if (texturePath != null) {
            GameAssets.assetManager.load(texturePath, Texture.class, texParms);
        }
        if (bumpMapPath != null) {
            // A parameter object of its own: the colour texture's is read only when it loads.
            TextureLoader.TextureParameter bumpParms = new TextureLoader.TextureParameter();
            bumpParms.genMipMaps = true;
            bumpParms.magFilter = bumpParms.minFilter = Texture.TextureFilter.Linear;
            bumpParms.wrapV = bumpParms.wrapU = Texture.TextureWrap.ClampToEdge;
            GameAssets.assetManager.load(bumpMapPath, Texture.class, bumpParms);
        }
        GameAssets.assetManager.load(shaderPath, ShaderProgram.class);

        boolean materialSet = false;
        
        mesh.modelPath = modelPath;
        mesh.texturePath = texturePath;
        mesh.bumpMapPath = bumpMapPath;
        mesh.shaderPath = shaderPath;
        mesh.collisionPath = collisionPath;
        mesh.parentNode = this;
        // formatter.format returns the formatter, so toString() yields the key, which is copied
        // into keyBuilder before both buffers are cleared.
        keyBuilder.append(formatter.format("%s.pos.x", section).toString());
        
        float x = Float.parseFloat(properties.getProperty(keyBuilder.toString()));
        valueBuilder.setLength(0);
        keyBuilder.setLength(0);
        keyBuilder.append(formatter.format("%s.pos.y", section).toString());

        float y = Float.parseFloat(properties.getProperty(keyBuilder.toString()));
        valueBuilder.setLength(0);
        keyBuilder.setLength(0);
        keyBuilder.append(formatter.format("%s.pos.z", section).toString());
        
        float z = Float.parseFloat(properties.getProperty(keyBuilder.toString()));
        valueBuilder.setLength(0);
        keyBuilder.setLength(0);

        mesh.position.set(x, y, z);
        // angle sets rotationY, pitch sets rotationX and roll sets rotationZ, all in degrees;
        // updateTransforms converts them to radians. A missing key leaves the mesh's current
        // value.
        formatter.format("%s.angle", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.rotationY = Float.parseFloat(properties.getProperty(valueBuilder.toString()));
        }

        valueBuilder.setLength(0);
        formatter.format("%s.pitch", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.rotationX = Float.parseFloat(properties.getProperty(valueBuilder.toString()));
        }

        valueBuilder.setLength(0);
        formatter.format("%s.roll", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.rotationZ = Float.parseFloat(properties.getProperty(valueBuilder.toString()));
        }

        // Each scale component is optional on its own. updateTransforms applies the mesh scale
        // only when mesh.scaled is true.
        valueBuilder.setLength(0);
        formatter.format("%s.scale.x", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.scale.x = Float.parseFloat(properties.getProperty(valueBuilder.toString()));
        }

        valueBuilder.setLength(0);
        formatter.format("%s.scale.y", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.scale.y = Float.parseFloat(properties.getProperty(valueBuilder.toString()));
        }

        valueBuilder.setLength(0);
        formatter.format("%s.scale.z", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.scale.z = Float.parseFloat(properties.getProperty(valueBuilder.toString()));
        }

        valueBuilder.setLength(0);
        // shift.x alone decides whether there is an offset; once it is present, shift.y and
        // shift.z are required.
        formatter.format("%s.shift.x", section);

        if (properties.containsKey(formatter.toString())) {
            x = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
            valueBuilder.setLength(0);
            y = Float.parseFloat(properties.getProperty(formatter.format("%s.shift.y", section).toString().trim()));
            valueBuilder.setLength(0);
            z = Float.parseFloat(properties.getProperty(formatter.format("%s.shift.z", section).toString().trim()));

            mesh.offset.set(x, y, z);
        }

        valueBuilder.setLength(0);
        // A missing scroll speed becomes 0, and updateTransforms skips scrolling on that axis.
        formatter.format("%s.shift.texture.U.persec", section);

        if (!properties.containsKey(formatter.toString())) {
            mesh.textureShiftSpeedX = 0.0f;
        } else {
            mesh.textureShiftSpeedX = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
        }

        valueBuilder.setLength(0);
        formatter.format("%s.shift.texture.V.persec", section);

        if (!properties.containsKey(formatter.toString())) {
            mesh.textureShiftSpeedY = 0.0f;
        } else {
            mesh.textureShiftSpeedY = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
        }

        valueBuilder.setLength(0);
        // Once the r component is present, g and b are required. Present colour keys replace the
        // entity-wide values that load filled in beforehand.
        formatter.format("%s.Material.Ambient.r", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.ambientColor.x = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
            valueBuilder.setLength(0);
            mesh.ambientColor.y = Float.parseFloat(properties.getProperty(formatter.format("%s.Material.Ambient.g", section).toString().trim()));
            valueBuilder.setLength(0);
            mesh.ambientColor.z = Float.parseFloat(properties.getProperty(formatter.format("%s.Material.Ambient.b", section).toString().trim()));

            // Components above 1 are given in the 0-255 range
            if (mesh.ambientColor.x > 1.0f || mesh.ambientColor.y > 1.0f || mesh.ambientColor.z > 1.0f) {
                mesh.ambientColor.x /= 255.0f;
                mesh.ambientColor.y /= 255.0f;
                mesh.ambientColor.z /= 255.0f;
            }

            materialSet = true;
        }

        valueBuilder.setLength(0);
        formatter.format("%s.Material.Diffuse.r", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.diffuseColor.x = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
            valueBuilder.setLength(0);
            mesh.diffuseColor.y = Float.parseFloat(properties.getProperty(formatter.format("%s.Material.Diffuse.g", section).toString().trim()));
            valueBuilder.setLength(0);
            mesh.diffuseColor.z = Float.parseFloat(properties.getProperty(formatter.format("%s.Material.Diffuse.b", section).toString().trim()));

            if (mesh.diffuseColor.x > 1.0f || mesh.diffuseColor.y > 1.0f || mesh.diffuseColor.z > 1.0f) {
                mesh.diffuseColor.x /= 255.0f;
                mesh.diffuseColor.y /= 255.0f;
                mesh.diffuseColor.z /= 255.0f;
            }

            materialSet = true;
        }

        valueBuilder.setLength(0);
        formatter.format("%s.Material.Specular.r", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.specularColor.x = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
            valueBuilder.setLength(0);
            mesh.specularColor.y = Float.parseFloat(properties.getProperty(formatter.format("%s.Material.Specular.g", section).toString().trim()));
            valueBuilder.setLength(0);
            mesh.specularColor.z = Float.parseFloat(properties.getProperty(formatter.format("%s.Material.Specular.b", section).toString().trim()));
            valueBuilder.setLength(0);

            if (mesh.specularColor.x > 1.0f || mesh.specularColor.y > 1.0f || mesh.specularColor.z > 1.0f) {
                mesh.specularColor.x /= 255.0f;
                mesh.specularColor.y /= 255.0f;
                mesh.specularColor.z /= 255.0f;
            }

            materialSet = true;
        }

        valueBuilder.setLength(0);
        formatter.format("%s.Material.SpecularPower", section);

        // A specular power on its own also counts as part-specific material.
        if (properties.containsKey(formatter.toString())) {
            mesh.specularPower = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
            materialSet = true;
        }

        valueBuilder.setLength(0);
        // The dot factor alone does not count as material.
        formatter.format("%s.Outline.dotfactor", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.outlineDotFactor = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
        }

        valueBuilder.setLength(0);
        formatter.format("%s.Outline.Color.r", section);

        if (properties.containsKey(formatter.toString())) {
            mesh.outlineColor.r = Float.parseFloat(properties.getProperty(formatter.toString().trim()));
            valueBuilder.setLength(0);
            mesh.outlineColor.g = Float.parseFloat(properties.getProperty(formatter.format("%s.Outline.Color.g", section).toString().trim()));
            valueBuilder.setLength(0);
            mesh.outlineColor.b = Float.parseFloat(properties.getProperty(formatter.format("%s.Outline.Color.b", section).toString().trim()));
            valueBuilder.setLength(0);
            mesh.outlineColor.a = Float.parseFloat(properties.getProperty(formatter.format("%s.Outline.Color.a", section).toString().trim()));
            valueBuilder.setLength(0);

            // Alpha is part of the 0-255 test, so (255, 0, 0, 1) becomes (1, 0, 0, about 0.0039),
            // because r exceeds 1 and all four components are divided.
            if (mesh.outlineColor.r > 1.0f || mesh.outlineColor.g > 1.0f || mesh.outlineColor.b > 1.0f || mesh.outlineColor.a > 1.0f) {
                mesh.outlineColor.r /= 255.0f;
                mesh.outlineColor.g /= 255.0f;
                mesh.outlineColor.b /= 255.0f;
                mesh.outlineColor.a /= 255.0f;
            }

            materialSet = true;
        } else {
            // Without an outline colour the outline is opaque black, and materialSet stays as it
            // was.
            mesh.outlineColor.set(0.0f, 0.0f, 0.0f, 1.0f);
        }

        valueBuilder.setLength(0);
        formatter.format("%s.Blended", section);

        if (properties.containsKey(formatter.toString())) {
            // Blended=0 clears blended but leaves lighting, fog, colour multiply and texture shift
            // as they were.
            mesh.blended = Integer.parseInt(properties.getProperty(formatter.toString().trim())) != 0;

            if (mesh.blended) {
                mesh.useLighting = true;
                mesh.fogEnabled = false;
                mesh.colorMultEnabled = false;
                mesh.textureShiftEnabled = false;
            }
        }

        valueBuilder.setLength(0);
        formatter.format("%s.Alpha", section);

        if (properties.containsKey(formatter.toString())) {
            // An alpha below 1 forces the blended settings even when Blended is absent or 0. An
            // alpha of 1 or more leaves blended as Blended set it.
            mesh.alpha = Float.parseFloat(properties.getProperty(formatter.toString().trim()));

            if (mesh.alpha < 1.0f && !mesh.blended) {
                mesh.blended = true;
                mesh.useLighting = true;
                mesh.fogEnabled = false;
                mesh.colorMultEnabled = false;
                mesh.textureShiftEnabled = false;
            }
        }

        valueBuilder.setLength(0);
        formatter.format("%s.joined_to", section);

        if (properties.containsKey(formatter.toString())) {
            // Index of another entry in the entity's meshes array; updateTransforms puts that
            // mesh's auxMatrix in front of this one's.
            mesh.joinedIndex = Integer.parseInt(properties.getProperty(formatter.toString().trim()));
        } else {
            mesh.joinedIndex = -1;
        }

        valueBuilder.setLength(0);
        return materialSet;
    }

    /**
     * Needs meshes from load. Fills bounds, radius and the collider, and calls initialize on the
     * shield and on every mesh first.
     */
    public void computeBounds() {
        BoundingBox aux = new BoundingBox();

        radius = 0.0f;
        if (shield != null) {
            shield.initialize();
        }

        bounds.clr();

        for (int i = 0; i < meshes.length; i += 1) {
            meshes[i].initialize();
            // The mesh's local box is moved by its position only; its offset, rotation and scale
            // don't affect the box.
            aux.set(meshes[i].localBounds);

            aux.max.add(meshes[i].position);
            aux.min.add(meshes[i].position);
            bounds.ext(aux);

            // A conservative reach from the entity origin: mesh radius 2, offset length 0 and
            // position length 3 give 5. The largest reach over all meshes wins.
            float len = meshes[i].radius + meshes[i].offset.len() + meshes[i].position.len();

            if (radius < len)
                radius = len;
        }

        // Multiplied by the average scale: a reach of 5 with scale (1, 2, 3) gives 5 × 2 = 10.
        radius *= (scale.x + scale.y + scale.z) / 3.0f;
        // The static ambientColor serves as scratch space for the scale vector; scl(1.0f) leaves
        // it unchanged.
        ambientColor.set(scale).scl(1.0f);
        aux.set(bounds);
        aux.min.scl(ambientColor);
        aux.max.scl(ambientColor);
        // Re-sorts the corners after scaling: x from -1 to 2 under scale -1 becomes min 1 and max
        // -2, and set orders this back to -2 to 1.
        aux.set(aux.min, aux.max);
        collider.setBounds(aux, null);
    }
    
    /**
     * Passes the entity to the renderer once for each render call that set pendingDraw, then
     * clears the flag so the next submit adds nothing until render sets it again.
     */
    public void submit(float delta, BoardRenderer renderer) {
        if (pendingDraw) {
            renderer.addRenderables(this);
            pendingDraw = false;
        }    
    }

    public void update(float delta) {

    }

    /**
     * Reads the entity description from a properties file. If reading fails, the stream is closed
     * and the failure is thrown with the file's path.
     */
    final void load(String path) {
        Properties properties = new Properties();
        InputStream is = Gdx.files.internal(path).read();

        try {
            properties.load(is);
            is.close();
        } catch (IOException e) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
            throw new GdxRuntimeException("Error reading file: " + path, e);
        }

        // Stays 1 only when the Object.Material keys are absent.
        float shininess = 1.0f;

        // When Ambient.r is present, the other eight colour components and SpecularPower are all
        // required; a missing one gives null and trim throws.
        if (properties.containsKey("Object.Material.Ambient.r")) {
            ambientColor.x = Float.parseFloat(properties.getProperty("Object.Material.Ambient.r").trim());
            ambientColor.y = Float.parseFloat(properties.getProperty("Object.Material.Ambient.g").trim());
            ambientColor.z = Float.parseFloat(properties.getProperty("Object.Material.Ambient.b").trim());
            diffuseColor.x = Float.parseFloat(properties.getProperty("Object.Material.Diffuse.r").trim());
            diffuseColor.y = Float.parseFloat(properties.getProperty("Object.Material.Diffuse.g").trim());
            diffuseColor.z = Float.parseFloat(properties.getProperty("Object.Material.Diffuse.b").trim());
            specularColor.x = Float.parseFloat(properties.getProperty("Object.Material.Specular.r").trim());
            specularColor.y = Float.parseFloat(properties.getProperty("Object.Material.Specular.g").trim());
            specularColor.z = Float.parseFloat(properties.getProperty("Object.Material.Specular.b").trim());


            // The same rule as in loadPart: any component above 1 means all three are in 0-255 and
            // are divided by 255.
            if (ambientColor.x > 1.0f || ambientColor.y > 1.0f || ambientColor.z > 1.0f) {
                ambientColor.x /= 255.0f;
                ambientColor.y /= 255.0f;
                ambientColor.z /= 255.0f;
            }

            if (diffuseColor.x > 1.0f || diffuseColor.y > 1.0f || diffuseColor.z > 1.0f) {
                diffuseColor.x /= 255.0f;
                diffuseColor.y /= 255.0f;
                diffuseColor.z /= 255.0f;
            }

            if (specularColor.x > 1.0f || specularColor.y > 1.0f || specularColor.z > 1.0f) {
                specularColor.x /= 255.0f;
                specularColor.y /= 255.0f;
                specularColor.z /= 255.0f;
            }

            shininess = Float.parseFloat(properties.getProperty("Object.Material.SpecularPower").trim());
            
        } else {
            // Without an entity material, parts default to white.
            ambientColor.set(1.0f, 1.0f, 1.0f);
            diffuseColor.set(1.0f, 1.0f, 1.0f);
            specularColor.set(1.0f, 1.0f, 1.0f);
        }


        if (properties.containsKey("EnergyShield.name")) {
            // These defaults apply before loadPart, so the part's Blended or Alpha keys can still
            // change them.
            shield = new EntityMesh();
            shield.blended = true;
            shield.useLighting = false;
            shield.fogEnabled = false;
            shield.colorMultEnabled = true;
            shield.textureShiftEnabled = false;

            // A shield with no material keys of its own takes the entity-wide colours and power.
            if (!loadPart(properties, "EnergyShield", shield, false)) {
                shield.ambientColor.set(ambientColor);
                shield.diffuseColor.set(diffuseColor);
                shield.specularColor.set(specularColor);
                shield.specularPower = shininess;
            }
        }

        if (properties.containsKey("Object.customParam.0")) {
            int customParam = Integer.parseInt(properties.getProperty("Object.customParam.0").trim());
        }

        // Parts load with tangents unless flags equals 1048576; use_tangent can still override
        // this for each part.
        boolean textured = flags != 1048576;
        // Mesh.count is required, and its value sets the array length; the sections Mesh.0 up to
        // Mesh.(count-1) are then read.
        meshes = new EntityMesh[Integer.parseInt(properties.getProperty("Mesh.count"))];

        for (int i = 0; i < meshes.length; i += 1) {
            meshes[i] = new EntityMesh();
            // Filled before loadPart, so colour keys missing from the part keep the entity-wide
            // material.
            meshes[i].ambientColor.set(ambientColor);
            meshes[i].diffuseColor.set(diffuseColor);
            meshes[i].specularColor.set(specularColor);
            meshes[i].specularPower = shininess;

            loadPart(properties, "Mesh." + i, meshes[i], textured);

            // These assignments run after loadPart and override whatever the part's Blended or
            // Alpha keys set.
            if (flags == 1048576) {
                meshes[i].blended = false;
                meshes[i].useLighting = false;
                meshes[i].fogEnabled = true;
                meshes[i].colorMultEnabled = true;
                meshes[i].colorVecEnabled = true;
                meshes[i].textureShiftEnabled = false;
                // colorMultiplier comes from MathUtil.randomRange with bounds 0.35 and 0.61, so
                // copies made by load differ; copyFrom carries the value over instead.
                meshes[i].colorMultiplier = MathUtil.randomRange(DrawUtils.random, 0.35f, 0.61f);
                meshes[i].ambientColor.scl(StairLevel.ambientColor);
            } else {
                // This runs after loadPart, so it also overrides the false that Blended or Alpha
                // set there.
                meshes[i].textureShiftEnabled = true;
            }
        }
    }

    /**
     * Order matters: snapshot aligns the two slots, the entity matrix must exist before
     * updateTransforms multiplies it into each mesh, and the frustum test then decides whether to
     * queue. Returns true on every path.
     */
    public boolean render(int slot, float delta, PerspectiveCamera camera) {
        snapshot(delta);

        // The angle goes the other way from snapshot: the read slot overwrites the write slot.
        angles[StairLevel.swapWriteIndex] = angles[StairLevel.swapReadIndex];

        // Only one 360 step per call: 370 becomes 10, but -725 becomes -365.
        if (spins[StairLevel.swapWriteIndex] >= 360.0f) {
            spins[StairLevel.swapWriteIndex] -= 360.0f;
        } else if (spins[StairLevel.swapWriteIndex] <= -360.0f) {
            spins[StairLevel.swapWriteIndex] += 360.0f;
        }

        // Translation followed by scale, so the parts are scaled about the entity origin before
        // they are moved to the read-slot position.
        transform.idt();
        transform.translate(positions[StairLevel.swapReadIndex]);
        transform.scale(scale.x, scale.y, scale.z);
        updateTransforms(delta);


        // Uses GameContext.perspectiveCamera, not the camera argument, which only feeds
        // updateLightVectors. After snapshot the write slot equals the read slot.
        visible = GameContext.perspectiveCamera.frustum.sphereInFrustumWithoutNearFar(positions[StairLevel.swapWriteIndex], radius);

        if (visible && state == 3) {
            for (EntityMesh mesh: meshes) {
                if (mesh != null) {
                    if (mesh.visible) {
                        mesh.updateLightVectors(camera);
                        pendingDraw = true;
                    }
                }
            }
        }

        // The move from 2 to 3 happens after the draw check, so an entity that enters state 2
        // starts drawing on the following render.
        if (state == 2) {
            state = 3;
        }

        return true;
    }

    /**
     * Copies the write slot into the read slot. The moves' read slot takes the direction, not the
     * position.
     */
    public void snapshot(float delta) {
        positions[StairLevel.swapReadIndex].x = positions[StairLevel.swapWriteIndex].x;
        positions[StairLevel.swapReadIndex].y = positions[StairLevel.swapWriteIndex].y;
        positions[StairLevel.swapReadIndex].z = positions[StairLevel.swapWriteIndex].z;
        directions[StairLevel.swapReadIndex].x = directions[StairLevel.swapWriteIndex].x;
        directions[StairLevel.swapReadIndex].y = directions[StairLevel.swapWriteIndex].y;
        directions[StairLevel.swapReadIndex].z = directions[StairLevel.swapWriteIndex].z;
        moves[StairLevel.swapReadIndex].x = directions[StairLevel.swapWriteIndex].x;
        moves[StairLevel.swapReadIndex].y = directions[StairLevel.swapWriteIndex].y;
        moves[StairLevel.swapReadIndex].z = directions[StairLevel.swapWriteIndex].z;
    }

    /**
     * Needs meshes from load and a current entity transform, so render calls it after rebuilding
     * transform. Meshes that are null or not visible keep their previous matrices and depth.
     */
    public void updateTransforms(float delta) {
        for (int i = 0; i < meshes.length; i += 1) {
            if (meshes[i] != null) {
                if (meshes[i].visible) {
                    // Camera-relative position of the part, ignoring rotation and scale. With the
                    // entity at the origin, mesh position (3, 0, 0), offset (0, 4, 0) and the
                    // camera at the origin, sortDepth is 9 + 16 = 25.
                    float x = positions[StairLevel.swapWriteIndex].x + meshes[i].position.x + meshes[i].offset.x - GameContext.perspectiveCamera.position.x;
                    float y = positions[StairLevel.swapWriteIndex].y + meshes[i].position.y + meshes[i].offset.y - GameContext.perspectiveCamera.position.y;
                    float z = positions[StairLevel.swapWriteIndex].z + meshes[i].position.z + meshes[i].offset.z - GameContext.perspectiveCamera.position.z;

                    // Squared distance to the camera
                    meshes[i].sortDepth = x * x + y * y + z * z;

                    // The texture scroll is advanced by speed times delta and wrapped once per
                    // update, so it stays near the range -1 to 1. For example, -0.95 with speed
                    // 0.1 and delta 1 gives -1.05, which wraps to -0.05.
                    if (meshes[i].textureShiftSpeedX != 0.0f) {
                        meshes[i].textureShiftX -= meshes[i].textureShiftSpeedX * delta;

                        if (meshes[i].textureShiftX > 1.0f) {
                            meshes[i].textureShiftX -= 1.0f;
                        }

                        if (meshes[i].textureShiftX < -1.0f) {
                            meshes[i].textureShiftX += 1.0f;
                        }
                    }

                    if (meshes[i].textureShiftSpeedY != 0.0f) {
                        meshes[i].textureShiftY -= meshes[i].textureShiftSpeedY * delta;

                        if (meshes[i].textureShiftY > 1.0f) {
                            meshes[i].textureShiftY -= 1.0f;
                        }

                        if (meshes[i].textureShiftY < -1.0f) {
                            meshes[i].textureShiftY += 1.0f;
                        }
                    }

                    meshes[i].transform.idt();
                    meshes[i].auxMatrix.idt();
                    meshes[i].transform.mul(transform);

                    // The joined mesh's auxMatrix is used as it stands. A lower index was already
                    // rebuilt in this pass, while a higher index or an invisible mesh supplies the
                    // value from its last update.
                    if (meshes[i].joinedIndex != -1) {
                        meshes[i].auxMatrix.mul(meshes[meshes[i].joinedIndex].auxMatrix);
                    }

                    // Each step multiplies on the right, so a vertex is rotated about X, then Y,
                    // then Z, then moved by position, and then by any joined mesh's matrix.
                    meshes[i].auxMatrix.translate(meshes[i].position.x, meshes[i].position.y, meshes[i].position.z);
                    meshes[i].auxMatrix.rotateRad(0.0f, 0.0f, 1.0f, meshes[i].rotationZ * MathUtils.degreesToRadians);
                    meshes[i].auxMatrix.rotateRad(0.0f, 1.0f, 0.0f, meshes[i].rotationY * MathUtils.degreesToRadians);
                    meshes[i].auxMatrix.rotateRad(1.0f, 0.0f, 0.0f, meshes[i].rotationX * MathUtils.degreesToRadians);

                    // Stores entity transform times auxMatrix in transform.
                    Matrix4.mul(meshes[i].transform.val, meshes[i].auxMatrix.val);

                    // Multiplied after the rotations, so the offset is measured along the part's
                    // rotated axes.
                    meshes[i].transform.translate(meshes[i].offset.x, meshes[i].offset.y, meshes[i].offset.z);

                    if (meshes[i].scaled) {
                        meshes[i].transform.scale(meshes[i].scale.x, meshes[i].scale.y, meshes[i].scale.z);
                    }

                    // A matrix that can't be inverted, such as one with a zero scale component,
                    // throws here. The exception is caught so the remaining meshes are still
                    // updated.
                    try {
                    	meshes[i].inverseTransform.set(meshes[i].transform);
                    	meshes[i].inverseTransform.inv();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Deep-copies the slots, matrices, collider and every mesh's settings from an entity already
     * built by load. The shield, pendingDraw, visible and state are not copied.
     */
    public final void copyFrom(GameBase entity) {
        meshCount = entity.meshCount;
        flags = entity.flags;
        index = entity.index;
        active = entity.active;
        radius = entity.radius;
        positions[0].set(entity.positions[0]);
        positions[1].set(entity.positions[1]);
        directions[0].set(entity.directions[0]);
        directions[1].set(entity.directions[1]);
        up.set(entity.up);
        scale.set(entity.scale);
        timers[0] = entity.timers[0];
        timers[1] = entity.timers[1];
        angles[0] = entity.angles[0];
        angles[1] = entity.angles[1];
        spins[0] = entity.spins[0];
        spins[1] = entity.spins[1];
        rolls[0] = entity.rolls[0];
        rolls[1] = entity.rolls[1];
        moves[0].set(entity.moves[0]);
        moves[1].set(entity.moves[1]);
        transform.set(entity.transform);
        bounds.set(entity.bounds);
        collider.copyFrom(entity.collider);
        // A new EntityMesh for each entry, so changes to a copy's part settings never reach the
        // source.
        meshes = new EntityMesh[entity.meshes.length];

        for (int i = 0; i < meshes.length; i += 1) {
            meshes[i] = new EntityMesh();
            meshes[i].transform.set(entity.meshes[i].transform);
            meshes[i].auxMatrix.set(entity.meshes[i].auxMatrix);
            meshes[i].inverseTransform.set(entity.meshes[i].inverseTransform);
            meshes[i].localBounds.set(entity.meshes[i].localBounds);
            meshes[i].worldBounds.set(entity.meshes[i].worldBounds);
            meshes[i].orientedBounds.copyFrom(entity.meshes[i].orientedBounds);
            meshes[i].visible = entity.meshes[i].visible;
            meshes[i].blended = entity.meshes[i].blended;
            meshes[i].useLighting = entity.meshes[i].useLighting;
            meshes[i].fogEnabled = entity.meshes[i].fogEnabled;
            meshes[i].colorMultEnabled = entity.meshes[i].colorMultEnabled;
            meshes[i].colorVecEnabled = entity.meshes[i].colorVecEnabled;
            meshes[i].textureShiftEnabled = entity.meshes[i].textureShiftEnabled;
            meshes[i].outlineEnabled = entity.meshes[i].outlineEnabled;
            meshes[i].outlineDotFactor = entity.meshes[i].outlineDotFactor;
            meshes[i].radius = entity.meshes[i].radius;
            meshes[i].sortDepth = entity.meshes[i].sortDepth;
            meshes[i].rotationY = entity.meshes[i].rotationY;
            meshes[i].rotationX = entity.meshes[i].rotationX;
            meshes[i].rotationZ = entity.meshes[i].rotationZ;
            meshes[i].colorMultiplier = entity.meshes[i].colorMultiplier;
            meshes[i].textureShiftX = entity.meshes[i].textureShiftX;
            meshes[i].textureShiftY = entity.meshes[i].textureShiftY;
            meshes[i].textureShiftSpeedX = entity.meshes[i].textureShiftSpeedX;
            meshes[i].textureShiftSpeedY = entity.meshes[i].textureShiftSpeedY;
            // Points back to this entity, not the source.
            meshes[i].parentNode = this;
            meshes[i].joinedIndex = entity.meshes[i].joinedIndex;
            meshes[i].position.set(entity.meshes[i].position);
            meshes[i].offset.set(entity.meshes[i].offset);
            meshes[i].scale.set(entity.meshes[i].scale);
            meshes[i].scaled = entity.meshes[i].scaled;
            meshes[i].alpha = entity.meshes[i].alpha;
            meshes[i].ambientColor.set(entity.meshes[i].ambientColor);
            meshes[i].diffuseColor.set(entity.meshes[i].diffuseColor);
            meshes[i].specularColor.set(entity.meshes[i].specularColor);
            meshes[i].specularPower = entity.meshes[i].specularPower;
            meshes[i].outlineColor.set(entity.meshes[i].outlineColor);
            meshes[i].materialIndex = entity.meshes[i].materialIndex;
            meshes[i].alternateAmbient.set(entity.meshes[i].alternateAmbient);
            meshes[i].alternateDiffuse.set(entity.meshes[i].alternateDiffuse);
            meshes[i].modelPath = entity.meshes[i].modelPath;
            meshes[i].collisionPath = entity.meshes[i].collisionPath;
            meshes[i].texturePath = entity.meshes[i].texturePath;
            meshes[i].bumpMapPath = entity.meshes[i].bumpMapPath;
            meshes[i].skinPath = entity.meshes[i].skinPath;
            meshes[i].shaderPath = entity.meshes[i].shaderPath;
            meshes[i].initialized = entity.meshes[i].initialized;

            // Assets come from the manager by the same paths, so the copy holds the instances that
            // the manager stores under them. One that hasn't finished loading stays at the
            // EntityMesh default.
            if (GameAssets.assetManager.isLoaded(meshes[i].modelPath, InstancedMesh.class)) {
                meshes[i].mesh = GameAssets.assetManager.get(meshes[i].modelPath, InstancedMesh.class);
            }

            if (meshes[i].texturePath != null && GameAssets.assetManager.isLoaded(meshes[i].texturePath, Texture.class)) {
                meshes[i].colorTexture = GameAssets.assetManager.get(meshes[i].texturePath, Texture.class);
            }

            if (meshes[i].bumpMapPath != null && GameAssets.assetManager.isLoaded(meshes[i].bumpMapPath, Texture.class)) {
                meshes[i].bumpMap = GameAssets.assetManager.get(meshes[i].bumpMapPath, Texture.class);
            }

            if (meshes[i].skinPath != null && GameAssets.assetManager.isLoaded(meshes[i].skinPath, Texture.class)) {
                meshes[i].skinTexture = GameAssets.assetManager.get(meshes[i].skinPath, Texture.class);
            }

            if (GameAssets.assetManager.isLoaded(meshes[i].shaderPath, ShaderProgram.class)) {
                meshes[i].shader = GameAssets.assetManager.get(meshes[i].shaderPath, ShaderProgram.class);
            }

            if (meshes[i].collisionPath != null && GameAssets.assetManager.isLoaded(meshes[i].collisionPath, InstancedMesh.class)) {
                meshes[i].collisionMesh = GameAssets.assetManager.get(meshes[i].collisionPath, InstancedMesh.class);
            }
        }
    }

    /**
     * After this the entity can't be used: render, copyFrom and the getters would reach null
     * fields. Each entry in meshes must be non-null here.
     */
    public void dispose() {
        positions = null;
        directions = null;
        up = null;
        timers = null;
        angles = null;
        spins = null;
        rolls = null;
        moves = null;
        transform = null;
        bounds = null;
        collider = null;

        if (meshes != null) {
            for (int i = 0; i < meshes.length; i += 1) {
                meshes[i].dispose();
                meshes[i] = null;
            }

            meshes = null;
        }

        if (shield != null) {
            shield.dispose();
            shield = null;
        }
    }

    /**
     * Returns the write slot, so the vector changes with StairLevel.swapWriteIndex.
     */
    public final Vector3 getPosition() {
        return positions[StairLevel.swapWriteIndex];
    }

    /**
     * Writes slot 0 regardless of StairLevel.swapWriteIndex. If slot 0 is the read slot, the next
     * snapshot overwrites the value with the write slot.
     */
    public final void setPosition(float x, float y, float z) {
        positions[0].set(x, y, z);
    }

    /**
     * Together with render: state 2 becomes 3 on the next render, and only state 3 lets render
     * queue meshes for drawing.
     */
    public final void setState(int value) {
        state = value;

        // States 3 through 9 inclusive mark the entity active. Every other state clears the
        // flag.
        if (state < 3 || state > 9) {
            active = false;
        } else {
            active = true;
        }
    }

    public void reset() {

    }
}
