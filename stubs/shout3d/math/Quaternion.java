// Stand-in for the 3D applet engine: a unit quaternion rotation.
package shout3d.math;

public class Quaternion {
  float x = 0, y = 0, z = 0, w = 1;

  /**
   * From axis x, y, z and angle; a zero axis gives no rotation.
   */
  public void setAxisAngle(float[] axisAngle) {
    float length = (float) Math.sqrt(axisAngle[0] * axisAngle[0] +
                                     axisAngle[1] * axisAngle[1] +
                                     axisAngle[2] * axisAngle[2]);
    float angle = length == 0 ? 0 : axisAngle[3];
    float s = length == 0 ? 0 : (float) Math.sin(angle / 2) / length;
    x = axisAngle[0] * s;
    y = axisAngle[1] * s;
    z = axisAngle[2] * s;
    w = (float) Math.cos(angle / 2);
  }

  /**
   * Axis x, y, z and angle; no rotation gives 0 0 1 0.
   */
  public void getAxisAngle(float[] axisAngle) {
    float s = (float) Math.sqrt(x * x + y * y + z * z);
    if (s == 0) {
      axisAngle[0] = 0;
      axisAngle[1] = 0;
      axisAngle[2] = 1;
      axisAngle[3] = 0;
      return;
    }
    axisAngle[0] = x / s;
    axisAngle[1] = y / s;
    axisAngle[2] = z / s;
    axisAngle[3] = 2 * (float) Math.atan2(s, w);
  }

  /**
   * The rotation Ry(heading) Rx(pitch) Rz(roll).
   */
  public void setEulers(float heading, float pitch, float roll) {
    x = 0;
    y = (float) Math.sin(heading / 2);
    z = 0;
    w = (float) Math.cos(heading / 2);
    multiply((float) Math.sin(pitch / 2), 0, 0, (float) Math.cos(pitch / 2));
    multiply(0, 0, (float) Math.sin(roll / 2), (float) Math.cos(roll / 2));
  }

  /**
   * Heading, pitch and roll, the inverse of setEulers; at pitch +-90 degrees roll is 0.
   */
  public void getEulers(float[] eulers) {
    float[] m = getMatrix();
    eulers[1] = (float) Math.asin(Math.max(-1, Math.min(1, -m[5])));
    if (Math.abs(m[5]) < 0.99999f) {
      eulers[0] = (float) Math.atan2(m[2], m[8]);
      eulers[2] = (float) Math.atan2(m[3], m[4]);
    }
    else {
      eulers[0] = (float) Math.atan2(-m[6], m[0]);
      eulers[2] = 0;
    }
  }

  /**
   * Rotates the vector in place.
   */
  public void xform(float[] v) {
    float[] m = getMatrix();
    float v0 = v[0], v1 = v[1], v2 = v[2];
    for (int row = 0; row < 3; row++)
      v[row] = m[3 * row] * v0 + m[3 * row + 1] * v1 + m[3 * row + 2] * v2;
  }

  /**
   * The 3x3 rotation matrix, row by row.
   */
  float[] getMatrix() {
    return new float[] {
        1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w),
        2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
        2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y)};
  }

  /**
   * Sets this quaternion to this times b.
   */
  void multiply(float bx, float by, float bz, float bw) {
    float nx = w * bx + x * bw + y * bz - z * by;
    float ny = w * by + y * bw + z * bx - x * bz;
    float nz = w * bz + z * bw + x * by - y * bx;
    w = w * bw - x * bx - y * by - z * bz;
    x = nx;
    y = ny;
    z = nz;
  }
}
