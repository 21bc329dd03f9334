// Stand-in for the 3D applet engine: a camera node.
package shout3d.core;

public class Viewpoint extends Node {
  public FloatArrayField position = new FloatArrayField(this, "position", 0,
      new float[] {0, 0, 10});
  public FloatArrayField orientation = new FloatArrayField(this,
      "orientation", 0, new float[] {0, 0, 1, 0});
  public FloatField fieldOfView = new FloatField(this, "fieldOfView", 0,
      0.785398f);
}
