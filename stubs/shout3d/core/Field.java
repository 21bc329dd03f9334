// Stand-in for the 3D applet engine: a named field of a node, holding a value. The type code
// that the subclasses take is not used.
package shout3d.core;

public class Field<T> {
  T value;

  public Field(Node owner, String name, T value) {
    owner.fields.put(name, this);
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    this.value = value;
  }

  /**
   * Splits numbers by white space or commas; brackets are allowed and dropped.
   */
  static String[] split(String value) {
    String trimmed = value.replaceAll("[\\[\\],]", " ").trim();
    return trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
  }
}
