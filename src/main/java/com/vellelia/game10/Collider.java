/*
 * Converts an axis-aligned box plus an optional matrix into a centre, half extent and orientation;
 * configure and update are plain aliases of setBounds, and copyFrom copies all three values.
 */
package com.vellelia.game10;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * An oriented box kept with each object and mesh part: the centre, the half extent and
 * the transform that orients it. Only data: nothing queries it yet.
 */
final class Collider {

    /**
     * The final fields give each collider its own vectors and matrix, and setBounds and copyFrom
     * write into them rather than keeping the caller's objects.
     */
    final Vector3 center = new Vector3();
    final Vector3 extent = new Vector3();
    final Matrix4 transform = new Matrix4();

    /**
     * Takes centre and half extent from the box, and the orientation from the matrix (none when
     * it is null).
     */
    void setBounds(BoundingBox bounds, Matrix4 matrix) {
        bounds.getCenter(center);
        // getDimensions gives the full size, so halving it stores half extents: a box 4 wide gives
        // extent.x 2.
        bounds.getDimensions(extent).scl(0.5f);
        if (matrix != null) {
            transform.set(matrix);
        } else {
            // A null matrix resets to identity, so no orientation from an earlier call carries
            // over.
            transform.idt();
        }
    }

    void configure(BoundingBox bounds, Matrix4 matrix) {
        setBounds(bounds, matrix);
    }

    void update(BoundingBox bounds, Matrix4 matrix) {
        setBounds(bounds, matrix);
    }

    void copyFrom(Collider other) {
        center.set(other.center);
        extent.set(other.extent);
        transform.set(other.transform);
    }
}
