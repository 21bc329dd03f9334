// Stand-in for the 3D applet engine: an input event from a device.
package shout3d.core;

public class DeviceInput {
}
