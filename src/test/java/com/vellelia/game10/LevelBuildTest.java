/*
 * Builds levels through LevelRig and checks their structure: the ball is object 0, the slabs run
 * from stairBaseIndex to the finish slab at 0.27 steps, each part's collider matches its bounds,
 * and the style comes from the stage. It also checks that a stage rebuilds the same layout string
 * and that stages 8 and 9 differ. A second test calls GameBase's private loadPart by reflection on
 * a one-mesh section and checks the wrap modes of the texture and the normal map.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.collision.BoundingBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;

/** G3: a level is built for the current stage, its layout seeded by the stage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class LevelBuildTest {

    /** What a player sees of the layout: slab heights, slider setup and slider places. */
    private static String layout(LevelRig rig) {
        // One line per slab, holding its index, height, slider alignments, speeds, width scales,
        // edge squeeze, first part's x and target width, so two builds can be compared as plain
        // strings.
        StringBuilder sb = new StringBuilder();
        // The bound is inclusive, so the finish slab is part of the layout.
        for (int k = StairLevel.stairBaseIndex; k <= rig.finishIndex(); k++) {
            SwingSegment s = rig.slab(k);
            sb.append(s.index).append(' ').append(s.getPosition().y).append(' ')
                    .append(Arrays.toString(s.alignments)).append(Arrays.toString(s.baseSpeeds))
                    .append(Arrays.toString(s.widthScales)).append(Arrays.toString(s.squeezeAtEdge))
                    .append(s.meshes[0].position.x).append(s.targetWidth).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void aStageBuildsItsOwnLayoutAndTheSameOneAgain() {
        LevelRig rig = new LevelRig();
        Ball ball = rig.build(3);

        // The ball and its afterburn come first, then one slab per stair, 0.27 apart going down,
        // each numbered by its place, and the finish slab last.
        assertSame(ball, StairLevel.objects.get(0));
        // The ball wears the chosen skin: its index is the skin id.
        assertEquals(GameState.skinIndex.get(), ball.index);
        // Objects 0 and 1 are the ball and its afterburn, so the first stair is object 2.
        assertEquals(2, StairLevel.stairBaseIndex);
        // With n stairs, the finish slab sits at index 2 + n and the object list holds n + 3
        // entries.
        assertEquals(StairLevel.stairBaseIndex + StairLevel.totalStairs, rig.finishIndex());
        for (int k = StairLevel.stairBaseIndex; k <= rig.finishIndex(); k++) {
            assertEquals(k, rig.slab(k).index);
            if (k > StairLevel.stairBaseIndex)
                assertEquals(-0.27f, rig.slab(k).getPosition().y - rig.slab(k - 1).getPosition().y, 1e-4f);
        }
        assertTrue(rig.slab(rig.finishIndex()).finished);
        // Each slab part's collider, placed by its transform, covers just the part's own bounds.
        for (EntityMesh part : rig.slab(StairLevel.stairBaseIndex).meshes) {
            Collider c = part.orientedBounds;
            // The box is built in the collider's local space from centre ± extent, then mul
            // transforms it and takes the axis-aligned hull of the transformed corners.
            BoundingBox box = new BoundingBox(c.center.cpy().sub(c.extent), c.center.cpy().add(c.extent)).mul(c.transform);
            assertTrue(box.min.epsilonEquals(part.worldBounds.min, 1e-4f) && box.max.epsilonEquals(part.worldBounds.max, 1e-4f));
        }
        // Stages below 5 take their style from the table: stage 3 builds style 6.
        assertEquals(6, StairLevel.stairStyle);

        String first = layout(rig);
        // Because the layout random is seeded by the stage, building stage 3 a second time must
        // reproduce the first layout.
        rig.build(3);
        assertEquals(first, layout(rig));

        rig.build(8);
        String eight = layout(rig);
        rig.build(9);
        // Stage 9 must differ from stage 8, and rebuilding 8 after 9 must restore 8's layout, so
        // the previous build cannot leak into the next one.
        assertNotEquals(eight, layout(rig));
        rig.build(8);
        assertEquals(eight, layout(rig));
    }

    /** An object's mesh section with a texture and a normal map: the texture repeats, the map clamps. */
    @Test
    public void aMeshWithANormalMapKeepsItsTextureRepeating() throws Exception {
        // The rig is made only to bring up the game and its asset manager; it is not used
        // afterwards.
        new LevelRig();
        Properties section = new Properties();
        section.load(new StringReader("Mesh.0.name=models/piece.obj\nMesh.0.shader=shaders/plastic-model-00-v300\n"
                + "Mesh.0.texture=textures/game004icon.png\nMesh.0.normal=textures/game007icon.png\n"
                + "Mesh.0.pos.x=0\nMesh.0.pos.y=0\nMesh.0.pos.z=0\n"));
        // loadPart is private, so it is looked up with exactly its declared parameter types and
        // made accessible.
        Method loadPart = GameBase.class.getDeclaredMethod("loadPart", Properties.class, String.class, EntityMesh.class, boolean.class);
        loadPart.setAccessible(true);
        // Any exception thrown inside loadPart arrives wrapped in an InvocationTargetException,
        // and the throws clause lets that fail the test.
        loadPart.invoke(new GameBase(), section, "Mesh.0", new EntityMesh(), true);
        // Queued textures load asynchronously; finishLoading blocks until they are in, so the get
        // calls below find them.
        GameAssets.assetManager.finishLoading();
        assertEquals(Texture.TextureWrap.Repeat, GameAssets.assetManager.get("textures/game004icon.png", Texture.class).getUWrap());
        assertEquals(Texture.TextureWrap.ClampToEdge, GameAssets.assetManager.get("textures/game007icon.png", Texture.class).getUWrap());
    }
}
