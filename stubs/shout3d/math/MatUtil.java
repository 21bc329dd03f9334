// Stand-in for the 3D applet engine: 4x4 matrices as float[16], row by row, that transform a
// column vector.
package shout3d.math;

import shout3d.core.Node;
import shout3d.core.Transform;

public class MatUtil {
  /**
   * The product of the matrices of the Transforms along the path, root first; other nodes add
   * nothing. The stand-in does not invert.
   */
  public static float[] getMatrixAlongPath(Node[] path, boolean inverse) {
    if (inverse)
      throw new UnsupportedOperationException("inverse");
    float[] matrix = new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    for (int i = 0; i < path.length; i++)
      if (path[i] instanceof Transform)
        matrix = multiply(matrix, getMatrix((Transform) path[i]));
    return matrix;
  }

  /**
   * Transforms the point in place.
   */
  public static void multVecMatrix(float[] matrix, float[] point) {
    float p0 = point[0], p1 = point[1], p2 = point[2];
    for (int row = 0; row < 3; row++)
      point[row] = matrix[4 * row] * p0 + matrix[4 * row + 1] * p1 +
          matrix[4 * row + 2] * p2 + matrix[4 * row + 3];
  }

  /**
   * translation * rotation * scale
   */
  static float[] getMatrix(Transform transform) {
    float[] matrix = new float[16];
    float[] scale = transform.scale.getValue();
    float[] translation = transform.translation.getValue();
    Quaternion rotation = new Quaternion();
    rotation.setAxisAngle(transform.rotation.getValue());
    for (int column = 0; column < 3; column++) {
      float[] axis = new float[3];
      axis[column] = scale[column];
      rotation.xform(axis);
      for (int row = 0; row < 3; row++)
        matrix[4 * row + column] = axis[row];
      matrix[4 * column + 3] = translation[column];
    }
    matrix[15] = 1;
    return matrix;
  }

  static float[] multiply(float[] a, float[] b) {
    float[] product = new float[16];
    for (int row = 0; row < 4; row++)
      for (int column = 0; column < 4; column++)
        for (int k = 0; k < 4; k++)
          product[4 * row + column] += a[4 * row + k] * b[4 * k + column];
    return product;
  }
}
