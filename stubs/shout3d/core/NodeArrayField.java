// Stand-in for the 3D applet engine: a field holding a list of nodes.
package shout3d.core;

public class NodeArrayField extends Field<Node[]> {
  public NodeArrayField(Node owner, String name, int type, Node[] value) {
    super(owner, name, value);
  }
}
