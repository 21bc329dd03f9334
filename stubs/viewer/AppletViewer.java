// Stand-in for a browser's applet runtime: shows one applet in a Frame.
// Usage: java viewer.AppletViewer <applet class> [name=value ...]
package viewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AppletViewer implements AppletStub {
  HashMap<String, String> parameters = new HashMap<String, String>();
  Applet applet;

  public static void main(String[] args) throws Exception {
    AppletViewer viewer = new AppletViewer();
    for (int i = 1; i < args.length; i++) {
      int equals = args[i].indexOf('=');
      viewer.parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
    }
    viewer.applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    viewer.applet.setStub(viewer);
    Frame frame = new Frame(args[0]);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    frame.add(viewer.applet);
    frame.setSize(400, 400);
    viewer.applet.init();
    frame.setVisible(true);
    viewer.applet.start();
  }

  /**
   * Always active here, even before start; a browser's applet runtime reports true only between
   * start and stop.
   */
  public boolean isActive() {
    return true;
  }

  /**
   * The working directory.
   */
  public URL getDocumentBase() {
    try {
      return new URL("file:" + System.getProperty("user.dir") + "/");
    }
    catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  public URL getCodeBase() {
    return getDocumentBase();
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  /**
   * A browser's applet runtime supplies a context; this one gives null.
   */
  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
    applet.setSize(width, height);
  }
}
