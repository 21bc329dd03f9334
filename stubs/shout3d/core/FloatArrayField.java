// Stand-in for the 3D applet engine: a field holding a float array.
package shout3d.core;

public class FloatArrayField extends Field<float[]> {
  public FloatArrayField(Node owner, String name, int type, float[] value) {
    super(owner, name, value);
  }

  public void setValueByString(String value) {
    String[] numbers = split(value);
    float[] newValue = new float[numbers.length];
    for (int i = 0; i < numbers.length; i++)
      newValue[i] = Float.parseFloat(numbers[i]);
    setValue(newValue);
  }
}
