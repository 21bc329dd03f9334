// Stand-in for the 3D applet engine: called before and after each frame.
package shout3d.core;

public interface RenderObserver {
  void onPreRender(Renderer renderer, Object subscription);

  void onPostRender(Renderer renderer, Object subscription);
}
