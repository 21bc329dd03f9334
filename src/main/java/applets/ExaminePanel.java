/*
 * Orbits the bound viewpoint around the world bounding box of the scene, driven by mouse drags. A
 * mouse down records the start point and mode, and each drag turns the distance from that point
 * into either speeds or absolute offsets. After each frame, onPostRender rebuilds the orientation
 * from heading, pitch and roll and places the camera at the box center plus the rotated offset.
 * Before that, checkCameraChange detects a newly bound viewpoint or scene, restores the initial
 * orientation and measures the box and the starting distance. customInitialize must run first: it
 * reads the applet parameters and registers the input and render observers that finalize removes.
 */
package applets;

import shout3d.Shout3DApplet;
import shout3d.Shout3DPanel;
import shout3d.core.DeviceInput;
import shout3d.core.DeviceObserver;
import shout3d.core.FloatArrayField;
import shout3d.core.MouseInput;
import shout3d.core.Node;
import shout3d.core.Renderer;
import shout3d.core.Searcher;
import shout3d.core.Transform;
import shout3d.core.Viewpoint;
import shout3d.math.MatUtil;
import shout3d.math.Quaternion;

public class ExaminePanel extends Shout3DPanel implements DeviceObserver {
  /**
   * BY_SPEED makes drag distance set a velocity that is applied every frame; BY_OFFSET maps drag
   * distance directly to a displacement from the drag start.
   */
  public static final int BY_SPEED = 0, BY_OFFSET = 1;
  int currentDragStyle = BY_SPEED;
  float[] rotationCenter = null;
  /**
   * performInitialCameraPlacement multiplies the chosen fitting distance by 1 + backupSlack, so
   * 0.1 backs the camera off 10% further.
   */
  float backupSlack = 0.1f; // the multiple of the max-bbox size that we backup, by default
  /**
   * Per-pixel multipliers for BY_SPEED; the products are per-second rates, scaled by the frame
   * time in onPostRender.
   */
  float bySpeedZoomDragFactor = .05f,
      bySpeedPanDragFactor = .025f,
      bySpeedRotateDragFactor = .033f;
  /**
   * Per-pixel multipliers for BY_OFFSET; for example, a 100-pixel vertical zoom drag moves the
   * camera 100 * .01 = 1 unit along its view axis.
   */
  float byOffsetZoomDragFactor = .01f,
      byOffsetPanDragFactor = .005f,
      byOffsetRotateDragFactor = .016f;

  // the current mouse interface mode
  static final int PAN = 0, ROTATE = 1, ZOOM = 2;
  /**
   * Set on mouse down from the modifier bits by getManipulationMode, and compared on each drag to
   * detect a modifier change.
   */
  int
      currentMode;
  Viewpoint camera;
  /**
   * Nodes from the scene root down to the camera's parent, excluding the camera; when set, initial
   * placement transforms the camera position by the matrix along this path.
   */
  Node[] pathToCameraParent = null;
  Transform root;
  /**
   * Pointer position at mouse down; each drag measures its delta from here.
   */
  float
      startX = 0,
      startY = 0;
  /**
   * Camera offset from the box center in the camera's own frame, with z as the distance along the
   * view axis; onPostRender rotates a copy into rotatedCameraOffset.
   */
  float[] unrotatedCameraOffset = new float[3];
  float[] rotatedCameraOffset = new float[3];
  /**
   * Snapshots taken at mouse down in BY_OFFSET style, so each drag event sets an absolute value
   * from the start instead of accumulating.
   */
  float[] startUnrotatedCameraOffset = new float[3];
  float[] startHeadingPitchRoll = new float[3];
  /**
   * Scratch quaternion shared by onMouseDown and onPostRender, so no new one is allocated per
   * frame.
   */
  Quaternion tempQuat = new Quaternion();

  // speeds (amounts per second)
  float
      cameraXPanSpeed = 0,
      cameraYPanSpeed = 0,
      cameraHeadingSpeed = 0,
      cameraPitchSpeed = 0,
      cameraZoomSpeed = 0;

  // tracking of camera position
  float
      cameraHeading = 0, cameraPitch = -0.2f, cameraRoll = 0,
      cameraDist = 0;

  /**
   * bboxMin stays null until a non-empty box is found; checkCameraChange and onPostRender use that
   * null to mean "not yet measured".
   */
  float[] bboxMin, bboxMax, bboxCenter;

  /**
   * Set by resetCamera or by a camera or scene change, and consumed on the next checkCameraChange.
   */
  boolean wantToReset = false;
  boolean gotInitCameraOrientation = false;
  /**
   * Axis-angle orientation (x, y, z, angle) captured from the bound camera, restored on each
   * reset.
   */
  float[] initCameraOrientation = new float[4];

  /**
   * Used in customInitialize to parse the rotationCenter parameter string into three floats.
   */
  FloatArrayField rotationCenterField = new FloatArrayField(getScene(),
      "rotationCenterField", 0, new float[3]);

  /**
   * Euclidean distance between the first three components of two points.
   */
  float getDistance(float[] v1, float[] v2) {
    float xDiff = v1[0] - v2[0];
    float yDiff = v1[1] - v2[1];
    float zDiff = v1[2] - v2[2];
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff + zDiff * zDiff);
  }

  /**
   * Dispatches mouse down, up and drag by their which code; any other code is ignored. Always
   * returns false.
   */
  public boolean onDeviceInput(DeviceInput deviceInput, Object subscription) {
    if (deviceInput instanceof MouseInput) {
      MouseInput mi = (MouseInput) deviceInput;
      switch (mi.which) {
        case 0: // mouse down
          onMouseDown(mi);
          break;
        case 1: // mouse up
          onMouseUp(mi);
          break;
        case 3: // mouse drag
          onMouseDrag(mi);
          break;
      }
    }
    return false;
  }

  /**
   * Fits the box in view. For each axis, extent / (2 tan(fov/2)) is the distance at which that
   * extent fills the field of view, and half the box depth is added so the near face sits at that
   * distance. The largest of the three, padded by backupSlack, is added to the center's z. For
   * example, with fov 0.785 and x extent 2: 2 / 0.828 ≈ 2.41, plus 0.5 for depth 1 gives 2.91, and
   * slack 0.1 gives 3.2.
   */
  public void performInitialCameraPlacement() {
    float[] bestCenter = new float[] {
        bboxCenter[0], bboxCenter[1], bboxCenter[2]};
    float distx = (float) ( (bboxMax[0] - bboxMin[0]) / (2 * Math.tan(camera.
        fieldOfView.getValue() / 2)));
    float disty = (float) ( (bboxMax[1] - bboxMin[1]) / (2 * Math.tan(camera.
        fieldOfView.getValue() / 2)));
    float distz = (float) ( (bboxMax[2] - bboxMin[2]) / (2 * Math.tan(camera.
        fieldOfView.getValue() / 2)));
    float halfDepth = (bboxMax[2] - bboxMin[2]) / 2;
    distx += halfDepth;
    disty += halfDepth;
    distz += halfDepth;
    if (distx > disty && distx > distz) {
      bestCenter[2] += (1 + backupSlack) * distx;
    }
    else if (disty > distz) {
      bestCenter[2] += (1 + backupSlack) * disty;
    }
    else {
      bestCenter[2] += (1 + backupSlack) * distz;
    }
    // Transforms the point by the matrix along the camera parent path before it is assigned.
    if (pathToCameraParent != null) {
      float[] camParentMat = MatUtil.getMatrixAlongPath(pathToCameraParent,
          false);
      MatUtil.multVecMatrix(camParentMat, bestCenter);
    }

    camera.position.setValue(bestCenter);

    // Reads heading and pitch back from the camera's current orientation so the orbit starts from
    // it; roll keeps the value set by checkCameraChange.
    Quaternion quat = new Quaternion();
    quat.setAxisAngle(camera.orientation.getValue());
    float[] rot = new float[3];
    quat.getEulers(rot);
    cameraHeading = rot[0];
    cameraPitch = rot[1];
  }

  public ExaminePanel(Shout3DApplet applet) {
    super(applet);
  }

  public ExaminePanel(Shout3DApplet applet, int width, int height) {
    super(applet, width, height);
  }

  public ExaminePanel(Shout3DApplet applet, int width, int height,
                      int viewWidth, int viewHeight) {
    super(applet, width, height, viewWidth, viewHeight);
  }

  /**
   * Handle user interaction - mouse up.
   */

  void onMouseUp(MouseInput deviceInput) {
    // Stops all BY_SPEED motion; in BY_OFFSET style these speeds stay zero, because onMouseDrag
    // sets them only in BY_SPEED.
    cameraXPanSpeed = 0;
    cameraYPanSpeed = 0;
    cameraHeadingSpeed = 0;
    cameraPitchSpeed = 0;
    cameraZoomSpeed = 0;
  }

  public void finalize() throws Throwable {
    // Removes the two observers that customInitialize registered.
    applet.getDeviceListener().removeDeviceObserver(this, "DeviceInput");
    applet.getRenderer().removeRenderObserver(this);
    super.finalize();
  }

  public void customInitialize() {

    // checkCameraChange compares these references against the current ones to detect a switch.
    camera = (Viewpoint) applet.getCurrentBindableNode("Viewpoint");
    root = (Transform) getScene();

    String dragStyleParam = applet.getParameter("dragStyle");
    // Only these four spellings select BY_OFFSET; any other value keeps BY_SPEED.
    if (dragStyleParam != null && (dragStyleParam.equals("by offset") ||
                                   dragStyleParam.equals("by_offset") ||
                                   dragStyleParam.equals("BY OFFSET") ||
                                   dragStyleParam.equals("BY_OFFSET"))) {
      currentDragStyle = BY_OFFSET;
    }

    String rotationCenterStr = applet.getParameter("rotationCenter");
    if (rotationCenterStr != null) {
      // checkCameraChange then orbits around this point instead of the box midpoint.
      rotationCenterField.setValueByString(rotationCenterStr);
      rotationCenter = rotationCenterField.getValue();
    }

    // Each numeric parameter, if present, overrides its default; a malformed number makes
    // Float.valueOf throw NumberFormatException.
    String backupSlackStr = applet.getParameter("backupSlack");
    if (backupSlackStr != null)
      backupSlack = Float.valueOf(backupSlackStr).floatValue();

    String bySpeedZoomDragFactorStr = applet.getParameter("bySpeedZoomDragFactor");
    if (bySpeedZoomDragFactorStr != null)
      bySpeedZoomDragFactor = Float.valueOf(bySpeedZoomDragFactorStr).floatValue();
    
    String bySpeedPanDragFactorStr = applet.getParameter("bySpeedPanDragFactor");
    if (bySpeedPanDragFactorStr != null)
      bySpeedPanDragFactor = Float.valueOf(bySpeedPanDragFactorStr).floatValue();
    
    String bySpeedRotateDragFactorStr = applet.getParameter("bySpeedRotateDragFactor");
    if (bySpeedRotateDragFactorStr != null)
      bySpeedRotateDragFactor = Float.valueOf(bySpeedRotateDragFactorStr).floatValue();
    
    String byOffsetZoomDragFactorStr = applet.getParameter("byOffsetZoomDragFactor");
    if (byOffsetZoomDragFactorStr != null)
      byOffsetZoomDragFactor = Float.valueOf(byOffsetZoomDragFactorStr).floatValue();
    
    String byOffsetPanDragFactorStr = applet.getParameter("byOffsetPanDragFactor");
    if (byOffsetPanDragFactorStr != null)
      byOffsetPanDragFactor = Float.valueOf(byOffsetPanDragFactorStr).floatValue();
    
    String byOffsetRotateDragFactorStr = applet.getParameter("byOffsetRotateDragFactor");
    if (byOffsetRotateDragFactorStr != null)
      byOffsetRotateDragFactor = Float.valueOf(byOffsetRotateDragFactorStr).floatValue();

    // Once registered, mouse input reaches onDeviceInput and onPostRender runs after each rendered
    // frame.
    applet.getDeviceListener().addDeviceObserver(this, "DeviceInput",
                                                 null);
    applet.getRenderer().addRenderObserver(this, null);
  }

  /**
   * Handle user interaction - mouse down.
   */


  void onMouseDown(MouseInput deviceInput) {
    startX = deviceInput.x;
    startY = deviceInput.y;
    currentMode = getManipulationMode(deviceInput);
    // BY_OFFSET snapshots the current offset and the camera's current Euler angles as the base
    // that drags are measured from.
    if (currentDragStyle == BY_OFFSET) {
      for (int i = 0; i < 3; i++)
        startUnrotatedCameraOffset[i] = unrotatedCameraOffset[i];
      tempQuat.setAxisAngle(camera.orientation.getValue());
      tempQuat.getEulers(startHeadingPitchRoll);
    }
  }

  /**
   * RenderObserver method - overriding panel's method.
   */
  public void onPostRender(Renderer renderer, Object subscription) {
    super.onPostRender(renderer, subscription);

    // render observer function
    checkCameraChange();
    // No box yet (no geometry): there is no center to orbit, so the camera is left as it is.
    if (bboxMin == null)
      return;

    // BY_SPEED integrates the speeds over one frame's time; for example, at 20 fps and a heading
    // speed of 1.65 per second, heading grows by 0.0825 per frame.
    if (currentDragStyle == BY_SPEED) {
      float deltaTime = 1.0f / getFramesPerSecond();
      cameraHeading = cameraHeading + cameraHeadingSpeed * deltaTime;
      cameraPitch = cameraPitch + cameraPitchSpeed * deltaTime;
      unrotatedCameraOffset[0] += cameraXPanSpeed * deltaTime;
      unrotatedCameraOffset[1] += cameraYPanSpeed * deltaTime;
      unrotatedCameraOffset[2] += cameraZoomSpeed * deltaTime;
    }
    // The orientation is rebuilt from the angles every frame, but the field is written only when a
    // component differs.
    tempQuat.setEulers(cameraHeading, cameraPitch, cameraRoll);

    float[] newOrientation = new float[4];
    tempQuat.getAxisAngle(newOrientation);
    if (newOrientation[0] != camera.orientation.getValue()[0] ||
        newOrientation[1] != camera.orientation.getValue()[1] ||
        newOrientation[2] != camera.orientation.getValue()[2] ||
        newOrientation[3] != camera.orientation.getValue()[3]
        ) {
      camera.orientation.setValue(newOrientation);
    }
    // Works on a copy so unrotatedCameraOffset keeps its camera-frame values.
    rotatedCameraOffset[0] = unrotatedCameraOffset[0];
    rotatedCameraOffset[1] = unrotatedCameraOffset[1];
    rotatedCameraOffset[2] = unrotatedCameraOffset[2];
    // Rotating the offset into world space makes z the distance along the view direction and makes
    // x and y pan in screen directions.
    tempQuat.xform(rotatedCameraOffset);
    float[] newPosition = new float[3];
    newPosition[0] = bboxCenter[0] + rotatedCameraOffset[0];
    newPosition[1] = bboxCenter[1] + rotatedCameraOffset[1];
    newPosition[2] = bboxCenter[2] + rotatedCameraOffset[2];
    if (newPosition[0] != camera.position.getValue()[0] ||
        newPosition[1] != camera.position.getValue()[1] ||
        newPosition[2] != camera.position.getValue()[2]
        ) {
      camera.position.setValue(newPosition);
    }

  }

  public void checkCameraChange() {
    Viewpoint localCamera = (Viewpoint) applet.getCurrentBindableNode(
        "Viewpoint");
    Transform localRoot = (Transform) getScene();
    // A different bound viewpoint or scene root invalidates the cached path and orientation and
    // forces a reset.
    if (localCamera != camera || localRoot != root) {
      camera = localCamera;
      pathToCameraParent = null;
      root = localRoot;
      gotInitCameraOrientation = false;
      wantToReset = true;
    }
    if (!gotInitCameraOrientation && camera != null) {
      System.arraycopy(camera.orientation.getValue(), 0, initCameraOrientation,
                       0, 4);
      gotInitCameraOrientation = true;
    }
    if (wantToReset) {
      cameraRoll = 0;
      // Copies the initial orientation into the field's array, then passes that array to setValue
      // so the change goes through the setter; clearing bboxMin makes the box be measured again
      // below.
      System.arraycopy(initCameraOrientation, 0, camera.orientation.getValue(),
                       0, 4);
      camera.orientation.setValue(camera.orientation.getValue());
      bboxMin = null;
      wantToReset = false;
    }
    if (bboxMin == null) {
      // Searches once for root to get its path and once for the camera to get the path to it.
      Searcher searcher = getNewSearcher();
      searcher.setNode(root);
      Node[] nodePath = searcher.searchFirst(root);
      searcher.setNode(camera);
      Node[] cameraPath = searcher.searchFirst(root);

      bboxMin = root.getWorldBBoxMin(nodePath);
      bboxMax = root.getWorldBBoxMax(nodePath);

      // An all-zero box is treated as no geometry yet; bboxMin returns to null, so the search
      // repeats on the next frame.
      if (bboxMin[0] == 0 && bboxMin[1] == 0 && bboxMin[2] == 0 &&
          bboxMax[0] == 0 && bboxMax[1] == 0 && bboxMax[2] == 0
          ) {
        bboxMin = null;
        return;
      }
      bboxCenter = new float[3];
      // Drops the last node, the camera itself, and keeps its ancestors.
      if (cameraPath != null && cameraPath.length > 1) {
        pathToCameraParent = new Node[cameraPath.length - 1];
        System.arraycopy(cameraPath, 0, pathToCameraParent, 0,
                         pathToCameraParent.length);
      }

      // recenter bbox based on rotation center
      for (int i = 0; i < 3; i++) {
        // With a rotation center, each axis is widened symmetrically about it to the farther face.
        // For example, with min 0, max 4 and center 1, max is 3 away, so min becomes -2 and the
        // center stays at 1.
        if (rotationCenter != null) {
          if (Math.abs(bboxMax[i] - rotationCenter[i]) > Math.abs(bboxMin[i] -
              rotationCenter[i]))
            bboxMin[i] = rotationCenter[i] -
                Math.abs(bboxMax[i] - rotationCenter[i]);
          else
            bboxMax[i] = rotationCenter[i] +
                Math.abs(bboxMin[i] - rotationCenter[i]);
          bboxCenter[i] = rotationCenter[i];
        }
        else {
          bboxCenter[i] = (bboxMax[i] - bboxMin[i]) / 2 + bboxMin[i];
        }
      }
      performInitialCameraPlacement();
      // The starting offset is pure depth: the distance from the placed camera to the center.
      unrotatedCameraOffset[0] = 0;
      unrotatedCameraOffset[1] = 0;
      unrotatedCameraOffset[2] = getDistance(camera.position.getValue(),
                                             bboxCenter);
    }

  }

  /**
   * Handle user interaction - mouse drag.
   *
   * @param deviceInput MouseInput
   */

  void onMouseDrag(MouseInput deviceInput) {
    // A modifier change mid-drag restarts the drag from this point in the new mode.
    if (currentMode != getManipulationMode(deviceInput)) {
      onMouseUp(deviceInput);
      onMouseDown(deviceInput);
    }
    if (currentDragStyle == BY_SPEED) {
      dragMouseBySpeedStyle(deviceInput);
    }
    else if (currentDragStyle == BY_OFFSET) {
      dragMouseByOffsetStyle(deviceInput);
    }
  }

  public void resetCamera() {
    // Takes effect on the next checkCameraChange, which runs at the next post-render.
    wantToReset = true;
  }

  int getManipulationMode(MouseInput deviceInput) {
    // Bit 2 is tested first, so when both bits are set zoom wins over pan.
    if ( (deviceInput.modifiers & 2) != 0)
      return ZOOM;
    else if ( (deviceInput.modifiers & 1) != 0)
      return PAN;
    else
      return ROTATE; // default is rotate
  }

  /**
   * Sets absolute values from the mouse-down snapshot; for example, a 50-pixel drag right in
   * rotate mode with factor .016 moves heading by -0.8 from its start.
   */
  void dragMouseByOffsetStyle(MouseInput deviceInput) {
    if (currentMode == ZOOM) {
      unrotatedCameraOffset[2] = startUnrotatedCameraOffset[2] +
          (deviceInput.y - startY) * byOffsetZoomDragFactor;
    }
    else if (currentMode == PAN) {
      unrotatedCameraOffset[0] = startUnrotatedCameraOffset[0] -
          (deviceInput.x - startX) * byOffsetPanDragFactor;
      unrotatedCameraOffset[1] = startUnrotatedCameraOffset[1] +
          (deviceInput.y - startY) * byOffsetPanDragFactor;
    }
    else { // modeROTATE
      cameraPitch = startHeadingPitchRoll[1] -
          (deviceInput.y - startY) * byOffsetRotateDragFactor;
      cameraHeading = startHeadingPitchRoll[0] -
          (deviceInput.x - startX) * byOffsetRotateDragFactor;
    }
  }

  void dragMouseBySpeedStyle(MouseInput deviceInput) {
    // All speeds are zeroed first, so only the current mode's axes move. Speed grows with distance
    // from the drag start; for example, a 100-pixel drag down in zoom mode gives 100 * .05 = 5
    // units per second.
    cameraXPanSpeed = 0;
    cameraYPanSpeed = 0;
    cameraHeadingSpeed = 0;
    cameraPitchSpeed = 0;
    cameraZoomSpeed = 0;

    if (currentMode == ZOOM) {
      cameraZoomSpeed = (deviceInput.y - startY) * bySpeedZoomDragFactor;
    }
    else if (currentMode == PAN) {
      cameraXPanSpeed = -(deviceInput.x - startX) * bySpeedPanDragFactor;
      cameraYPanSpeed = (deviceInput.y - startY) * bySpeedPanDragFactor;
    }
    else { // modeROTATE
      cameraHeadingSpeed = -(deviceInput.x - startX) * bySpeedRotateDragFactor;
      cameraPitchSpeed = -(deviceInput.y - startY) * bySpeedRotateDragFactor;
    }
  }

}
