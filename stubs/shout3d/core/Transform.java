// Stand-in for the 3D applet engine: a grouping node that places its children.
package shout3d.core;

import java.util.Arrays;

import shout3d.math.MatUtil;

public class Transform extends Node {
  public NodeArrayField children = new NodeArrayField(this, "children", 0,
      new Node[0]);
  public FloatArrayField translation = new FloatArrayField(this,
      "translation", 0, new float[] {0, 0, 0});
  public FloatArrayField rotation = new FloatArrayField(this, "rotation", 0,
      new float[] {0, 0, 1, 0});
  public FloatArrayField scale = new FloatArrayField(this, "scale", 0,
      new float[] {1, 1, 1});

  public float[] getWorldBBoxMin(Node[] path) {
    return Arrays.copyOfRange(getWorldBBox(path), 0, 3);
  }

  public float[] getWorldBBoxMax(Node[] path) {
    return Arrays.copyOfRange(getWorldBBox(path), 3, 6);
  }

  /**
   * Min x y z and max x y z of every IndexedFaceSet point under the path's last node, in world
   * space; all zeros when there is none.
   */
  float[] getWorldBBox(Node[] path) {
    float inf = Float.POSITIVE_INFINITY;
    float[] box = new float[] {inf, inf, inf, -inf, -inf, -inf};
    addToBBox(path, box);
    return box[0] > box[3] ? new float[6] : box;
  }

  static void addToBBox(Node[] path, float[] box) {
    Node last = path[path.length - 1];
    if (last instanceof Transform) {
      Node[] children = ((Transform) last).children.getValue();
      for (int i = 0; i < children.length; i++) {
        Node[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = children[i];
        addToBBox(childPath, box);
      }
    }
    else if (last instanceof Shape &&
             ((Shape) last).geometry.getValue() instanceof IndexedFaceSet) {
      Node coord = ((IndexedFaceSet) ((Shape) last).geometry.getValue()).coord.
          getValue();
      if (!(coord instanceof Coordinate))
        return;
      float[] matrix = MatUtil.getMatrixAlongPath(path, false);
      float[] points = ((Coordinate) coord).point.getValue();
      for (int i = 0; i + 2 < points.length; i += 3) {
        float[] point = new float[] {points[i], points[i + 1], points[i + 2]};
        MatUtil.multVecMatrix(matrix, point);
        for (int axis = 0; axis < 3; axis++) {
          box[axis] = Math.min(box[axis], point[axis]);
          box[axis + 3] = Math.max(box[axis + 3], point[axis]);
        }
      }
    }
  }
}
