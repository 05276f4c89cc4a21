/*
 * Sorts decals back to front by straight-line distance from the camera's current position, so
 * farther decals come first.
 */
package app.text;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.decals.Decal;

import java.util.Comparator;

/** Orders decals from farthest to nearest relative to the camera position. */
public final class DecalDepthComparator implements Comparator
{
   final Camera camera;

   public DecalDepthComparator(PerspectiveCamera camera)
   {
      this.camera = camera;
   }

   @Override
   public final int compare(Object o1, Object o2)
   {
      final Decal d0 = (Decal)o1;
      final Decal d1 = (Decal)o2;
      final Camera cam = camera;
      final float dist0 = cam.position.dst(d0.getPosition());
      final float dist1 = cam.position.dst(d1.getPosition());
      // Using signum avoids truncating small gaps to zero: dist0=5, dist1=3 gives signum(-2) = -1,
      // so d0 sorts first.
      return (int)Math.signum(dist1-dist0);
   }

}
