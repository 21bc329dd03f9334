// Stand-in for the 3D applet engine: passes device input to the observers of its type.
package shout3d.core;

import java.util.ArrayList;

public class DeviceListener {
  ArrayList<Object[]> observers = new ArrayList<Object[]>();

  public synchronized void addDeviceObserver(DeviceObserver observer,
                                             String type, Object subscription) {
    observers.add(new Object[] {observer, type, subscription});
  }

  public synchronized void removeDeviceObserver(DeviceObserver observer,
                                                String type) {
    observers.removeIf(o -> o[0] == observer && o[1].equals(type));
  }

  /**
   * Passes the input to each observer whose type names the input's class or one it extends.
   */
  public void processInput(DeviceInput input) {
    Object[][] current;
    synchronized (this) {
      current = observers.toArray(new Object[0][]);
    }
    for (int i = 0; i < current.length; i++)
      for (Class c = input.getClass(); c != null; c = c.getSuperclass())
        if (c.getSimpleName().equals(current[i][1]))
          ((DeviceObserver) current[i][0]).onDeviceInput(input, current[i][2]);
  }
}
