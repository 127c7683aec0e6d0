package com.bravebex.basevr.framework;

import android.graphics.PointF;

import com.bravebex.basevr.components.Ray;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public final class GeometryHelpers {
  /**
   * These scratch vectors are shared by every call, so intersectRayWithSquare must not run from
   * two threads at once.
   */
  static Vector3d edge1 = new Vector3d();
  static Vector3d edge2 = new Vector3d();
  static Vector3d normal = new Vector3d();
  static Vector3d originOffset = new Vector3d();
  static Vector3d hitOffset = new Vector3d();
  static Vector3d hitPoint = new Vector3d();
  static Vector3d rayDirection = new Vector3d();

  private GeometryHelpers() {
  }

  // Compute the model space coordinates for a given item, x,y pair in a grid.
  public static PointF calculatePointForItemBalanced(int x, int y, int rows, int columns, float yGap, float xGap, float oy, float ox) {
    // Even counts are shifted by half a step so the grid stays centered. A step is the item size
    // plus the gap.
    final float startX = (rows % 2 == 0) ? (xGap + ox) / 2 : 0;
    final float startY = (columns % 2 == 0) ? (yGap + oy) / 2 : 0;

    // Indices alternate around the center: x = 0, 1, 2, 3, 4 gives 0, -1, +1, -2, +2 steps. With
    // ox 1 and xGap 0.1, x = 3 gives -2.2, plus 0.55 when rows is even.
    final int x2 = x % 2;
    final int y2 = y % 2;
    final float xMul = x2 == 0 ? 1 : -1;
    final float yMul = y2 == 0 ? 1 : -1;
    return new PointF(startX + xMul * (x / 2 + x2) * (ox + xGap), startY + yMul * (y / 2 + y2) * (oy + yGap));
  }

  // Compute the UV coordinate for an intersection between a ray and square.
  // Two UV coordinates will be returned between [0,1].
  public static void intersectRayWithSquare(Vector3d result, Ray ray,
                                            Vector3d v0, Vector3d v1, Vector3d v2) {
    // By default the intersection will be off screen.
    result.set(0, 0, -1);

    // Compute the squares normal.
    Vector3d.sub(v1, v0, edge1);
    Vector3d.sub(v2, v0, edge2);
    Vector3d.cross(edge1, edge2, normal);

    // Intersect ray with plane.
    final Vector3d start = ray.getDirect();
    Vector3d.sub(ray.getDirect(), ray.getStart(), rayDirection);
    rayDirection.normalize();

    final double dotNormal = Vector3d.dot(normal, rayDirection);
    // A ray this close to parallel with the plane counts as a miss, which avoids dividing by a
    // near-zero value.
    if (Math.abs(dotNormal) < 1.0000000195414814e-25) {
      return;
    }

    Vector3d.sub(start, v0, originOffset);
    // Solves start + t·rayDirection for the point on the plane through v0. Only hits with negative
    // t are accepted below.
    double t = -Vector3d.dot(normal, originOffset) / dotNormal;
    // Scales the shared direction in place, so after this line it holds the offset from start to
    // the hit.
    rayDirection.scale(t);
    hitPoint.set(start.x + rayDirection.x, start.y + rayDirection.y, start.z + rayDirection.z);

    // Project the hit point onto both edges of the square.
    Vector3d.sub(hitPoint, v0, hitOffset);
    // UV values are projections divided by the squared edge length, which is only exact when the
    // edges are perpendicular. For example, edge1 (2,0,0) and offset (1,0.5,0) give u = 2/4 = 0.5.
    // Zero-length edges are rejected by the > 0 checks.
    double edge1DotEdge1 = Vector3d.dot(edge1, edge1);
    double hitDotEdge1 = Vector3d.dot(hitOffset, edge1);
    double edge2DotEdge2 = Vector3d.dot(edge2, edge2);
    double hitDotEdge2 = Vector3d.dot(hitOffset, edge2);

    // Make sure the intersection happened between v0<->v1 and v0<->v2
    // instead of the opposite side of the square.
    if (t < 0 && edge1DotEdge1 > 0 && edge2DotEdge2 > 0 && hitDotEdge1 >= 0 && hitDotEdge1 <= edge1DotEdge1 && hitDotEdge2 >= 0 && hitDotEdge2 <= edge2DotEdge2) {
      // Edge projections as UV coordinates.
      result.set(hitDotEdge1 / edge1DotEdge1, hitDotEdge2 / edge2DotEdge2, 0);
    }
  }
}
