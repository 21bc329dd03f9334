package applets;

import shout3d.Shout3DApplet;

/**
 * The applet that a page or viewer loads for examine navigation: its panel is an ExaminePanel.
 */
public class ExamineApplet extends Shout3DApplet {
  public void initShout3DPanel() {
    panel = new ExaminePanel(this);
  }
}
