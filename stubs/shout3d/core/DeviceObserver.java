// Stand-in for the 3D applet engine: receives device input.
package shout3d.core;

public interface DeviceObserver {
  boolean onDeviceInput(DeviceInput deviceInput, Object subscription);
}
