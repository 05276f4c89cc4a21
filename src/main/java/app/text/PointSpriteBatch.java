package app.text;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/** Renders point sprites with OpenGL ES 2.0. Points are batched per texture and shader and drawn when end() is called. */
public final class PointSpriteBatch implements Disposable
{
   private static final int POINT_SIZE = 4; // x, y, z, and rotation
   private static final int TC_SIZE = 4; // u0, v0, u1, and v1

   /**
    * Nine floats per point: 4 position and rotation, 1 packed color, 4 texture coordinates.
    */
   private static final int VERTEX_SIZE = POINT_SIZE + 1 + TC_SIZE;

   /** Render pack */
   private final class RenderPack
   {
      /** Texture to render with */
      public Texture texture;
      /** Shader containing the rendering program */
      public ShaderProgram shader;

      /** Current fill index of the vertices array */
      private int vertexIndex;
      /** Maximum number of points batched in the current stack */
      private int capacity;

      /** Number of points in the current stack */
      public int pointCount;
      /** Vertices in the batch. 9 floats per point [pX, pY, pZ, rotation, u0, v0, u1, v1, packedColor] */
      public float[] vertices;

      RenderPack(int capacity, Texture texture, ShaderProgram shader)
      {
         this.texture = texture;
         this.shader = shader;

         // The array always holds capacity + 1 points. startPack(100) stores 99 and grows at the
         // 99th point to 1122, allocating 1123 points.
         this.capacity = capacity - 1;

         vertexIndex = 0;
         pointCount = 0;

         vertices = new float[capacity * VERTEX_SIZE];
      }

      /**
       * Add a point to the render pack. If the pack is full, grows it first.
       * 
       * @param position
       *           Position of the point to place.
       * @param color
       *           Color tint to render the sprite with.
       * @param u
       *           x component of the sprite's top-left UV coordinate
       * @param v
       *           y component of the sprite's top-left UV coordinate
       * @param u2
       *           x component of the sprite's bottom-right UV coordinate
       * @param v2
       *           y component of the sprite's bottom-right UV coordinate
       * @param rotation
       *           Rotation of the point in degrees.
       */
      public void addPoint(Vector3 position, Color color, float u, float v, float u2, float v2, float rotation)
      {
         /* Grow if full */
         if (pointCount >= capacity)
         {
            final int newCap = capacity + 1023;
            capacity = newCap;
            final float[] grown = new float[(newCap + 1) * VERTEX_SIZE];
            // The new array is always larger, so every existing float is copied.
            System.arraycopy(vertices, 0, grown, 0, Math.min(vertices.length, grown.length));
            vertices = grown;
         }

         vertices[vertexIndex++] = position.x;
         vertices[vertexIndex++] = position.y;
         vertices[vertexIndex++] = position.z;
         // Stored in radians for the shader.
         vertices[vertexIndex++] = rotation * MathUtils.degreesToRadians;
         vertices[vertexIndex++] = u;
         vertices[vertexIndex++] = v;
         vertices[vertexIndex++] = u2;
         vertices[vertexIndex++] = v2;

         // Packs RGBA into one float, matching the ColorPacked attribute.
         vertices[vertexIndex++] = Color.toFloatBits(color.r, color.g, color.b, color.a);
         pointCount++;
      }
   }

   /** The stacks containing the currently batched data */
   Array<RenderPack> packs;
   /** Mesh to render the batches with */
   private Mesh mesh;
   /** Index of the current render pack */
   RenderPack currentPack;
   /** Projection and view matrices of the scene camera. */
   private final Matrix4 projectionMatrix, viewMatrix;

   /** Maximum capacity of the mesh. */
   private int meshCapacity;

   /** Initializes a new Point Sprite Batch. */
   public PointSpriteBatch(PerspectiveCamera camera)
   {
      packs = new Array<RenderPack>();
      currentPack = null;
      projectionMatrix = new Matrix4();
      viewMatrix = new Matrix4();
      resizeMesh(6 * 1024);
      camera.project(new Vector3(.5f, .5f, 1f));
      camera.project(new Vector3(-.5f, -.5f, 1f));
   }

   /**
    * Resize the mesh used by the batch.
    * 
    * @param newCapacity
    *           New maximum capacity of the mesh.
    */
   private void resizeMesh(int newCapacity)
   {
      Array<VertexAttribute> attributes = new Array<VertexAttribute>();
      // Attribute order must match the float order written in RenderPack.addPoint: position with
      // rotation, texture coordinates, then packed color.
      attributes.add(new VertexAttribute(VertexAttributes.Usage.Position, POINT_SIZE, ShaderProgram.POSITION_ATTRIBUTE));
      attributes.add(new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, TC_SIZE, ShaderProgram.TEXCOORD_ATTRIBUTE));
      attributes.add(new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE));

      VertexAttribute[] array = new VertexAttribute[attributes.size];
      for (int i = 0; i < attributes.size; i++)
         array[i] = attributes.get(i);

      meshCapacity = newCapacity;

      // The old mesh is disposed before replacement so its GPU buffer is released.
      if (mesh != null)
      {
         mesh.dispose();
         mesh = null;
      }
      // One vertex per point and no indices, so meshCapacity counts points.
      mesh = new Mesh(false, this.meshCapacity, 0, array);
   }

   /**
    * Adds a point to the batch.
    * 
    * @param position
    *           [ x, y, z ] 3D position vector.
    * @param color
    *           Color to tint the sprite with during rendering.
    * @param u
    *           x component of the sprite's top-left UV coordinate
    * @param v
    *           y component of the sprite's top-left UV coordinate
    * @param u2
    *           x component of the sprite's bottom-right UV coordinate
    * @param v2
    *           y component of the sprite's bottom-right UV coordinate
    * @param rotation
    *           Rotation value in degrees.
    */
   public void addPoint(Vector3 position, Color color, float u, float v, float u2, float v2, float rotation)
   {
      // startPack selects the pack, so calling addPoint first throws.
      if (currentPack == null)
         throw new IllegalStateException("PointSpriteBatch.startPack must be called before addPoint.");

      currentPack.addPoint(position, color, u, v, u2, v2, rotation);
   }

  
   /** Sets scene camera used by sprites in the batch */
   public final void setCamera(Camera camera)
   {
      projectionMatrix.set(camera.combined);
      viewMatrix.set(camera.view);
   }

   /**
    * Prepare for point stack rendering.
    * 
    * @param maxPoints
    *           Initial number of points the pack can hold before growing.
    * @param texture
    *           Texture to render with.
    * @param shader
    *           Shader to render this point stack with.
    */
   public void startPack(int maxPoints, Texture texture, ShaderProgram shader)
   {
      RenderPack pack = null;
      // Where a new pack goes: next to the first pack with the same texture, else at the end.
      int at = packs.size;

      /* Check if a pack with this shader & texture already exists. */
      for (int i = 0; i < packs.size; i++)
      {
         // Reset to null unless matched, so only an exact match found in this loop survives.
         pack = packs.get(i);

         if (pack.texture == texture)
         {
            if (pack.shader == shader)
            {
               /* Exact match, just set current pack and return */
               currentPack = pack;
               return;
            }
            /* Same texture with another shader: a new pack goes next to it, unless a later pack matches exactly. */
            else
            {
               pack = null;
               // Inserting at i keeps packs sharing a texture next to each other.
               if (at == packs.size)
                  at = i;
            }
         }
         else
            pack = null;
      }

      /* Pack with this shader & texture does not exist, add a new one. */
      if (pack == null)
      {
         pack = new RenderPack(maxPoints, texture, shader);
         packs.insert(at, pack);
      }

      /* Point to current working pack */
      currentPack = pack;
   }

   /**
    * Dispose of the PointSpriteBatch, cleaning up the mesh.
    */
   @Override
   public void dispose()
   {
      if (mesh != null)
      {
         mesh.dispose();
         mesh = null;
      }

   }

   /**
    * Render all batched packs to the screen and clear them.
    */
   public final void end()
   {
      // With no packs, the GL state is left untouched.
      if (packs.size == 0)
         return;

      /* Enable depth testing and blending */
      Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
      Gdx.gl.glDepthFunc(GL20.GL_LESS);
      // Depth writes stay off so overlapping translucent sprites don't cut each other, while the
      // scene still occludes them; restored at the end.
      Gdx.gl.glDepthMask(false);

      Gdx.gl.glEnable(GL20.GL_BLEND);
      Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

      /* Enable point sprites */
      Gdx.gl20.glEnable(34913); // GL_POINT_SPRITE
      Gdx.gl.glEnable(34370); // GL_VERTEX_PROGRAM_POINT_SIZE

      /* Render all point stacks */
      RenderPack stack;
      for (int i = 0; i < packs.size; i++)
      {
         stack = packs.get(i);

         /* Only render stack if it contains something */
         if (stack.pointCount <= 0)
            continue;

         /* Load the shader with projection matrix and texture attribute */
         stack.shader.begin();

         // bind() uses the active unit; the sampler uniform of 0 expects unit 0.
         stack.texture.bind();

         // The shader must declare u_mpMatrix and u_sampler0; the matrix is the camera's combined
         // matrix from setCamera.
         stack.shader.setUniformMatrix("u_mpMatrix", projectionMatrix);

         stack.shader.setUniformi("u_sampler0", 0);

            /* Grow the mesh if the stack holds more points than it can take */
            int pointsThisLoop=stack.pointCount;
            // Grows with 1024 spare points, so 7000 points give capacity 8024.
            if(pointsThisLoop>meshCapacity){
               resizeMesh(pointsThisLoop+1024);
            }
            // vertexIndex counts floats, that is pointCount * 9.
            mesh.setVertices(stack.vertices, 0, stack.vertexIndex);

            /* Render the buffer */

            mesh.render(stack.shader, 0);
            stack.shader.end();
         // Counts reset but arrays are kept, so a pack keeps its grown size and stays in the list
         // for later frames.
         stack.vertexIndex = 0;
         stack.pointCount = 0;
      }

      /* Disable point sprites & texturing */
      Gdx.gl.glDisable(34370); // GL_VERTEX_PROGRAM_POINT_SIZE
      Gdx.gl20.glDisable(34913); // GL_POINT_SPRITE
      // These states end disabled whatever they were before end().
      Gdx.gl.glDisable(GL20.GL_BLEND);
      Gdx.gl.glDepthMask(true);
      Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

   }
}
