// Stand-in for the 3D applet engine: the u,v points of a mesh.
package shout3d.core;

public class TextureCoordinate extends Node {
  public FloatArrayField point = new FloatArrayField(this, "point", 0,
      new float[0]);
}
