// Stand-in for the 3D applet engine's renderer: it draws nothing, it only calls its observers
// around each frame.
package shout3d.core;

import java.util.ArrayList;

public class Renderer {
  ArrayList<Object[]> observers = new ArrayList<Object[]>();

  public synchronized void addRenderObserver(RenderObserver observer,
                                             Object subscription) {
    observers.add(new Object[] {observer, subscription});
  }

  public synchronized void removeRenderObserver(RenderObserver observer) {
    observers.removeIf(o -> o[0] == observer);
  }

  /**
   * Renders one frame: each observer's onPreRender, then each one's onPostRender.
   */
  public synchronized void render() {
    Object[][] current = observers.toArray(new Object[0][]);
    for (int i = 0; i < current.length; i++)
      ((RenderObserver) current[i][0]).onPreRender(this, current[i][1]);
    for (int i = 0; i < current.length; i++)
      ((RenderObserver) current[i][0]).onPostRender(this, current[i][1]);
  }
}
