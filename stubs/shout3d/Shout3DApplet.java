// Stand-in for the 3D applet engine: the applet that loads a scene, makes its panel and runs
// the render thread. Its scene loader reads the text form of scene files (VRML 2.0 syntax).
package shout3d;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shout3d.core.Coordinate;
import shout3d.core.DeviceListener;
import shout3d.core.Field;
import shout3d.core.FloatArrayField;
import shout3d.core.FloatField;
import shout3d.core.IndexedFaceSet;
import shout3d.core.IntArrayField;
import shout3d.core.Node;
import shout3d.core.NodeArrayField;
import shout3d.core.NodeField;
import shout3d.core.Renderer;
import shout3d.core.Shape;
import shout3d.core.TextureCoordinate;
import shout3d.core.Transform;
import shout3d.core.Viewpoint;

public class Shout3DApplet extends Applet implements Runnable {
  static final Pattern TOKEN = Pattern.compile(
      "\"(?:[^\"\\\\]|\\\\.)*\"|#.*|[\\[\\]{}]|[^\\s,\\[\\]{}\"#]+");
  static final int FRAME_MILLIS = 50;

  public Shout3DPanel panel;
  Node scene;
  Viewpoint viewpoint;
  float framesPerSecond = 1000f / FRAME_MILLIS;
  Renderer renderer = new Renderer();
  DeviceListener deviceListener = new DeviceListener();
  volatile Thread renderThread;
  ArrayList<String> tokens;
  int nextToken;

  public void initShout3DPanel() {
    panel = new Shout3DPanel(this);
  }

  /**
   * Loads the scene named by the src parameter, then makes, adds and initializes the panel.
   */
  public void init() {
    try {
      scene = loadScene(new URL(getDocumentBase(), getParameter("src")));
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    initShout3DPanel();
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
    panel.customInitialize();
  }

  public void start() {
    renderThread = new Thread(this);
    renderThread.start();
  }

  public void stop() {
    renderThread = null;
  }

  /**
   * Renders a frame every FRAME_MILLIS and measures the rate.
   */
  public void run() {
    long last = System.currentTimeMillis();
    while (renderThread == Thread.currentThread()) {
      renderer.render();
      try {
        Thread.sleep(Math.max(1, last + FRAME_MILLIS - System.currentTimeMillis()));
      }
      catch (InterruptedException e) {
        return;
      }
      long now = System.currentTimeMillis();
      framesPerSecond = 1000f / Math.max(1, now - last);
      last = now;
    }
  }

  public Node getCurrentBindableNode(String type) {
    return type.equals("Viewpoint") ? viewpoint : null;
  }

  public DeviceListener getDeviceListener() {
    return deviceListener;
  }

  public Renderer getRenderer() {
    return renderer;
  }

  /**
   * Loads a scene file. Its top-level nodes become the children of one root Transform, and its
   * first Viewpoint is bound; when it has none, a default one is added to the root.
   */
  public Transform loadScene(URL url) throws IOException {
    InputStream in = url.openStream();
    String text;
    try {
      text = new String(in.readAllBytes(), "UTF-8");
    }
    finally {
      in.close();
    }
    // The top-level nodes are read as one list.
    tokens = new ArrayList<String>();
    tokens.add("[");
    Matcher matcher = TOKEN.matcher(text);
    while (matcher.find())
      if (!matcher.group().startsWith("#"))
        tokens.add(matcher.group());
    tokens.add("]");
    nextToken = 0;
    viewpoint = null;
    ArrayList<Node> children = new ArrayList<Node>(Arrays.asList(readNodes()));
    if (viewpoint == null)
      children.add(viewpoint = new Viewpoint());
    Transform root = new Transform();
    root.children.setValue(children.toArray(new Node[0]));
    return root;
  }

  String next() {
    return tokens.get(nextToken++);
  }

  String peek(int ahead) {
    int i = nextToken + ahead;
    return i < tokens.size() ? tokens.get(i) : "";
  }

  boolean isNumber(String token) {
    return token.length() > 0 && "0123456789+-.".indexOf(token.charAt(0)) >= 0;
  }

  /**
   * Reads [DEF name] Type { fields }. USE, NULL and node types that the stand-in does not know
   * give null; fields that it does not know are skipped.
   */
  Node readNode() {
    String type = next();
    if (type.equals("DEF")) {
      next();
      type = next();
    }
    if (type.equals("USE")) {
      next();
      return null;
    }
    if (type.equals("NULL"))
      return null;
    Node node = null;
    if (type.equals("Transform"))
      node = new Transform();
    else if (type.equals("Viewpoint"))
      node = new Viewpoint();
    else if (type.equals("Shape"))
      node = new Shape();
    else if (type.equals("IndexedFaceSet"))
      node = new IndexedFaceSet();
    else if (type.equals("Coordinate"))
      node = new Coordinate();
    else if (type.equals("TextureCoordinate"))
      node = new TextureCoordinate();
    if (viewpoint == null && node instanceof Viewpoint)
      viewpoint = (Viewpoint) node;
    next(); // {
    while (!peek(0).equals("}")) {
      String name = next();
      Field<?> field = node == null ? null : node.getField(name);
      if (field instanceof NodeField)
        ((NodeField) field).setValue(readNode());
      else if (field instanceof NodeArrayField)
        ((NodeArrayField) field).setValue(readNodes());
      else if (field instanceof FloatArrayField)
        ((FloatArrayField) field).setValueByString(readNumbers());
      else if (field instanceof IntArrayField)
        ((IntArrayField) field).setValueByString(readNumbers());
      else if (field instanceof FloatField)
        ((FloatField) field).setValue(Float.parseFloat(next()));
      else
        skipValue();
    }
    next(); // }
    return node;
  }

  /**
   * Reads one node or a [ ] list of them, leaving out the nulls.
   */
  Node[] readNodes() {
    ArrayList<Node> nodes = new ArrayList<Node>();
    boolean list = peek(0).equals("[");
    if (list)
      next();
    for (int count = 0; list ? !peek(0).equals("]") : count == 0; count++) {
      Node node = readNode();
      if (node != null)
        nodes.add(node);
    }
    if (list)
      next();
    return nodes.toArray(new Node[0]);
  }

  /**
   * Reads a [ ] list of numbers, or the numbers that follow, as one string.
   */
  String readNumbers() {
    StringBuilder numbers = new StringBuilder();
    boolean list = peek(0).equals("[");
    if (list)
      next();
    while (list ? !peek(0).equals("]") : isNumber(peek(0)))
      numbers.append(next()).append(' ');
    if (list)
      next();
    return numbers.toString();
  }

  /**
   * Skips a value: a [ ] list, a node, or one value with the numbers after it.
   */
  void skipValue() {
    if (peek(0).equals("[")) {
      int depth = 0;
      do {
        String token = next();
        if (token.equals("[") || token.equals("{"))
          depth++;
        else if (token.equals("]") || token.equals("}"))
          depth--;
      } while (depth > 0);
    }
    else if (peek(0).equals("DEF") || peek(0).equals("USE") ||
             peek(1).equals("{")) {
      readNode();
    }
    else {
      next();
      while (isNumber(peek(0)))
        next();
    }
  }
}
