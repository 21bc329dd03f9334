/*
 * Drives ExamineApplet without a browser: start writes a scene to a temporary directory, serves
 * parameters through an anonymous AppletStub and calls init, and mouse sends press (0), release
 * (1) and drag (3) input through the device listener. The render thread is never started, so a
 * frame happens only when the test calls render, and the frame rate stays at its initial 20 a
 * second. Each helper renders once, so the camera is updated before the asserts that follow.
 */
package applets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shout3d.core.MouseInput;
import shout3d.core.Viewpoint;

class ExamineAppletTest {
  // A cube of side 2 centred on 1 2 3.
  static final String CUBE = "Shape { geometry IndexedFaceSet { coord Coordinate { point [ "
      + "0 1 2, 2 1 2, 2 3 2, 0 3 2, 0 1 4, 2 1 4, 2 3 4, 0 3 4 ] } } }\n";
  // 1.1 * (2 / (2 tan(0.785398 / 2)) + 1)
  static final float DISTANCE = 3.7554f;

  @TempDir
  Path dir;

  ExamineApplet applet;
  Viewpoint camera;

  /**
   * parameters holds name, value pairs; src always names the scene.wrl written here.
   */
  void start(String scene, String... parameters) throws Exception {
    Path file = dir.resolve("scene.wrl");
    Files.writeString(file, scene);
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("src", "scene.wrl");
    for (int i = 0; i < parameters.length; i += 2)
      map.put(parameters[i], parameters[i + 1]);
    URL base = dir.toUri().toURL();
    applet = new ExamineApplet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return map.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    applet.init();
    // The scene's first Viewpoint, or the default one the loader adds when there is none.
    camera = (Viewpoint) applet.getCurrentBindableNode("Viewpoint");
    applet.getRenderer().render();
  }

  void mouse(int which, int x, int y, int modifiers) {
    MouseInput input = new MouseInput();
    input.which = which;
    input.x = x;
    input.y = y;
    input.modifiers = modifiers;
    applet.getDeviceListener().processInput(input);
    applet.getRenderer().render();
  }

  void assertPosition(float x, float y, float z) {
    assertArrayEquals(new float[] {x, y, z}, camera.position.getValue(), 1e-3f);
  }

  @Test
  void firstFramePlacesCameraInFrontOfTheBox() throws Exception {
    start(CUBE);
    assertPosition(1, 2, 3 + DISTANCE);
    // An angle of 0 keeps the default view direction down -z.
    assertEquals(0, camera.orientation.getValue()[3], 1e-6f);
  }

  @Test
  void sceneWithoutGeometryLeavesCameraAlone() throws Exception {
    start("Viewpoint { position 0 0 10 }");
    applet.getRenderer().render();
    assertPosition(0, 0, 10);
  }

  @Test
  void byOffsetDragRotatesPansAndZooms() throws Exception {
    start(CUBE, "dragStyle", "by_offset");
    mouse(0, 100, 100, 0);
    mouse(3, 110, 100, 0);
    // heading -10 * 0.016
    assertArrayEquals(new float[] {0, -1, 0, 0.16f}, camera.orientation.getValue(), 1e-4f);
    // A 10 pixel drag turns 0.16 radians about the centre 1 2 3, so x = 1 - 3.7554 sin 0.16, about
    // 0.402.
    assertPosition(1 - DISTANCE * (float) Math.sin(0.16), 2, 3 + DISTANCE * (float) Math.cos(0.16));
    // by_offset turns by the offset from the press point, so coming back to it restores the start.
    mouse(3, 100, 100, 0);
    mouse(1, 100, 100, 0);
    assertEquals(0, camera.orientation.getValue()[3], 1e-4f);
    assertPosition(1, 2, 3 + DISTANCE);

    mouse(0, 100, 100, 1);
    // Panning moves 0.005 units a pixel: 10 and 20 pixels give -0.05 in x and +0.1 in y.
    mouse(3, 110, 120, 1);
    assertPosition(1 - 0.05f, 2 + 0.1f, 3 + DISTANCE);
    mouse(1, 110, 120, 1);
    mouse(0, 100, 100, 2);
    // The zoom drag of 10 pixels backs the camera off by 0.1.
    mouse(3, 100, 110, 2);
    assertPosition(1 - 0.05f, 2 + 0.1f, 3 + DISTANCE + 0.1f);
  }

  @Test
  void bySpeedDragTurnsEachFrameUntilRelease() throws Exception {
    start(CUBE);
    mouse(0, 100, 100, 0);
    mouse(3, 110, 100, 0);
    float first = camera.position.getValue()[0];
    applet.getRenderer().render();
    // Each render after the drag turns again: 0.33 / 20 = 0.0165 radians a frame, so two frames
    // give 0.033.
    float second = camera.position.getValue()[0];
    // heading speed -0.33 per second at 20 frames a second
    assertEquals(1 - DISTANCE * (float) Math.sin(0.0165), first, 1e-3f);
    assertEquals(1 - DISTANCE * (float) Math.sin(0.033), second, 1e-3f);
    mouse(1, 110, 100, 0);
    applet.getRenderer().render();
    assertEquals(second, camera.position.getValue()[0]);
  }

  @Test
  void rotationCenterIsOrbitedAndResetRestoresOrientation() throws Exception {
    start(CUBE + "Viewpoint { orientation 0 1 0 0.5 }", "rotationCenter", "0 0 0",
          "dragStyle", "by_offset");
    // The box widened about 0 0 0 is 4 by 6 by 8.
    float distance = 1.1f * (8 / 0.828427f + 4);
    float[] position = camera.position.getValue();
    assertArrayEquals(new float[] {distance * (float) Math.sin(0.5), 0,
        distance * (float) Math.cos(0.5)}, position, 1e-3f);
    mouse(0, 100, 100, 0);
    mouse(3, 130, 80, 0);
    mouse(1, 130, 80, 0);
    position = camera.position.getValue();
    // Orbiting about the origin keeps the camera at that distance.
    assertEquals(distance, (float) Math.sqrt(position[0] * position[0] + position[1] * position[1]
        + position[2] * position[2]), 1e-3f);
    assertTrue(Math.abs(camera.orientation.getValue()[3] - 0.5f) > 0.1f);
    applet.getRenderer().render();
    ((ExaminePanel) applet.panel).resetCamera();
    applet.getRenderer().render();
    assertArrayEquals(new float[] {0, 1, 0, 0.5f}, camera.orientation.getValue(), 1e-4f);
  }
}
