// Stand-in for the 3D applet engine: a field holding an int array.
package shout3d.core;

public class IntArrayField extends Field<int[]> {
  public IntArrayField(Node owner, String name, int type, int[] value) {
    super(owner, name, value);
  }

  public void setValueByString(String value) {
    String[] numbers = split(value);
    int[] newValue = new int[numbers.length];
    for (int i = 0; i < numbers.length; i++)
      newValue[i] = Integer.parseInt(numbers[i]);
    setValue(newValue);
  }
}
