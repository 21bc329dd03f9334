// Stand-in for the 3D applet engine: a shape node; only its geometry is kept.
package shout3d.core;

public class Shape extends Node {
  public NodeField geometry = new NodeField(this, "geometry", 0, null);
}
