/*
 * MIDlet entry point: the constructor stores this object in the static instance field, and each
 * startApp shows the one GameCanvas created along with it.
 */
package torlalix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class MIDlet1 extends MIDlet {
  public static MIDlet1 instance;
  private GameCanvas canvas = new GameCanvas();
 
  public MIDlet1() {
    instance = this;
   }

  public void startApp() {
    Display.getDisplay(this).setCurrent(canvas);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean b) {
  }
}
