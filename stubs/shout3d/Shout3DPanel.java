// Stand-in for the 3D applet engine: the panel that shows a scene. It draws nothing; it turns
// its mouse events into MouseInput for the applet's device listener.
package shout3d;

import java.awt.Panel;
import java.awt.event.MouseEvent;

import shout3d.core.MouseInput;
import shout3d.core.Node;
import shout3d.core.RenderObserver;
import shout3d.core.Renderer;
import shout3d.core.Searcher;

public class Shout3DPanel extends Panel implements RenderObserver {
  public Shout3DApplet applet;

  public Shout3DPanel(Shout3DApplet applet) {
    this.applet = applet;
    enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK |
                 java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public Shout3DPanel(Shout3DApplet applet, int width, int height) {
    this(applet);
    setSize(width, height);
  }

  /**
   * The view size is not used: nothing is drawn.
   */
  public Shout3DPanel(Shout3DApplet applet, int width, int height,
                      int viewWidth, int viewHeight) {
    this(applet, width, height);
  }

  public Node getScene() {
    return applet.scene;
  }

  public Searcher getNewSearcher() {
    return new Searcher();
  }

  public float getFramesPerSecond() {
    return applet.framesPerSecond;
  }

  public void customInitialize() {
  }

  public void onPreRender(Renderer renderer, Object subscription) {
  }

  public void onPostRender(Renderer renderer, Object subscription) {
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
      sendMouseInput(0, e);
    else if (e.getID() == MouseEvent.MOUSE_RELEASED)
      sendMouseInput(1, e);
    super.processMouseEvent(e);
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_DRAGGED)
      sendMouseInput(3, e);
    super.processMouseMotionEvent(e);
  }

  /**
   * Input is handled between frames, never during one.
   */
  void sendMouseInput(int which, MouseEvent e) {
    MouseInput input = new MouseInput();
    input.which = which;
    input.x = e.getX();
    input.y = e.getY();
    input.modifiers = e.getModifiers();
    synchronized (applet.getRenderer()) {
      applet.getDeviceListener().processInput(input);
    }
  }
}
