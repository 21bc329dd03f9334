// Stand-in for the 3D applet engine: a field holding one float.
package shout3d.core;

public class FloatField extends Field<Float> {
  public FloatField(Node owner, String name, int type, float value) {
    super(owner, name, value);
  }
}
