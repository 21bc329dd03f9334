// Stand-in for the 3D applet engine: a scene node, which holds its fields by name.
package shout3d.core;

import java.util.HashMap;

public class Node {
  HashMap<String, Field<?>> fields = new HashMap<String, Field<?>>();

  /**
   * The field of this node with the given name, or null; the scene loader sets fields this way.
   */
  public Field<?> getField(String name) {
    return fields.get(name);
  }
}
