// Stand-in for the 3D applet engine: a field holding one node, or null.
package shout3d.core;

public class NodeField extends Field<Node> {
  public NodeField(Node owner, String name, int type, Node value) {
    super(owner, name, value);
  }
}
