// Stand-in for the 3D applet engine: a mouse event; which is 0 press, 1 release, 3 drag.
package shout3d.core;

public class MouseInput extends DeviceInput {
  public int which, x, y, modifiers;
}
