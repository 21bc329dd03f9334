// Stand-in for the 3D applet engine: a mesh node.
package shout3d.core;

public class IndexedFaceSet extends Node {
  public NodeField coord = new NodeField(this, "coord", 0, null);
  public NodeField texCoord = new NodeField(this, "texCoord", 0, null);
  public IntArrayField coordIndex = new IntArrayField(this, "coordIndex", 0,
      new int[0]);
  public IntArrayField texCoordIndex = new IntArrayField(this,
      "texCoordIndex", 0, new int[0]);
}
