/*
 * Entry point: startApp publishes the instance and loads saved purchase state before building the
 * canvas. It then shows the canvas and starts its repaint thread, with a new canvas on every call.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class cMIDlet extends MIDlet {
   public static cMIDlet instance;

   protected void startApp() {
      instance = this;
      SmsPurchase.loadState();
      GameCanvas canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(canvas).start();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
