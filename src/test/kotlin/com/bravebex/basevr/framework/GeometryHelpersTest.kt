/*
 * Checks two geometry helpers: intersectRayWithSquare, which writes a ray's hit on a square into a
 * result vector, and BoundingBox, which grows from flat xyz vertex arrays. The three corner
 * vectors are shared by both ray tests.
 */
package com.bravebex.basevr.framework

import com.bravebex.basevr.components.Ray
import com.google.vr.sdk.base.sensors.internal.Vector3d
import org.junit.Assert.assertEquals
import org.junit.Test

class GeometryHelpersTest {

    /**
     * Together with v1 and v2 these corners span a square in the plane z = -2, reaching from -1 to
     * 1 in both x and y, with v0 as the corner both edges leave from.
     */
    private val v0 = Vector3d(-1.0, -1.0, -2.0)
    private val v1 = Vector3d(1.0, -1.0, -2.0)
    private val v2 = Vector3d(-1.0, 1.0, -2.0)

    @Test
    fun rayThroughSquareGivesEdgeProjectionsAsUv() {
        val result = Vector3d()
        // The ray at x = 0.5, y = 0 meets the plane inside the square. Measured from v0 along the
        // edge to v1, which is 2 long, that gives (0.5 + 1) / 2 = 0.75. Along the edge to v2 it
        // gives (0 + 1) / 2 = 0.5, and z is left at 0.
        GeometryHelpers.intersectRayWithSquare(result, Ray(0.5, 0.0, 0.0, 0.5, 0.0, -10.0), v0, v1, v2)
        assertEquals(listOf(0.75, 0.5, 0.0), listOf(result.x, result.y, result.z))
    }

    @Test
    fun rayBesideSquareStaysOffScreen() {
        val result = Vector3d()
        // At x = 5 the ray passes outside the -1..1 range, so the result is set to (0, 0, -1), the
        // value this test expects for a miss.
        GeometryHelpers.intersectRayWithSquare(result, Ray(5.0, 0.0, 0.0, 5.0, 0.0, -10.0), v0, v1, v2)
        assertEquals(listOf(0.0, 0.0, -1.0), listOf(result.x, result.y, result.z))
    }

    /** A box grown from xyz vertices spans each axis by that axis' values, and its corners follow each growth. */
    @Test
    fun boundingBoxSpansEachAxisOfTheVertices() {
        val box = BoundingBox()
        box.update(floatArrayOf(1f, 2f, 3f, -1f, -2f, -3f))
        assertEquals(listOf(-1f, 1f, -2f, 2f, -3f, 3f), listOf(box.minX, box.maxX, box.minY, box.maxY, box.minZ, box.maxZ))
        // The first corner pairs minX and minY with maxZ, giving (-1, -2, 3).
        assertEquals(listOf(-1f, -2f, 3f), box.vertices!!.take(3))

        box.update(floatArrayOf(-4f, 0f, 0f))
        // The point (-4, 0, 0) lowers only minX, so that corner moves to (-4, -2, 3).
        assertEquals(listOf(-4f, -2f, 3f), box.vertices!!.take(3))
    }
}
