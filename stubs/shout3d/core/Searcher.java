// Stand-in for the 3D applet engine: finds the path to a node through Transform children.
package shout3d.core;

public class Searcher {
  Node node;

  public void setNode(Node node) {
    this.node = node;
  }

  /**
   * The path from root to the node that was set, or null when it is not under root.
   */
  public Node[] searchFirst(Node root) {
    if (root == node)
      return new Node[] {root};
    if (root instanceof Transform) {
      Node[] children = ((Transform) root).children.getValue();
      for (int i = 0; i < children.length; i++) {
        Node[] childPath = searchFirst(children[i]);
        if (childPath != null) {
          Node[] path = new Node[childPath.length + 1];
          path[0] = root;
          System.arraycopy(childPath, 0, path, 1, childPath.length);
          return path;
        }
      }
    }
    return null;
  }
}
