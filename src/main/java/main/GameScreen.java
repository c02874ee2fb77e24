/*
 * Collects key presses as bit flags between frames: keyPressed ORs one bit per recognised key into
 * the pending set, and nextFrame, called once per paint, publishes that set and clears it. It also
 * holds the shared player-death and invincibility state.
 */
package main;

import javax.microedition.lcdui.Canvas;

public final class GameScreen {
   public static boolean playerDead = false;
   public static int invincibleTime;
   // Presses wait in latched until the next frame moves them to keys, where that frame alone sees them.
   private static int latched;
   private static int keys;

   static synchronized void keyPressed(int keyCode, int action) {
      switch(keyCode) {
      case -7:
         latched |= 65536;
         break;
      case -6:
         latched |= 32768;
         break;
      case Canvas.KEY_NUM2:
         latched |= 1024;
         break;
      case Canvas.KEY_NUM5:
         latched |= 16384;
         break;
      case Canvas.KEY_NUM8:
         latched |= 2048;
         break;
      default:
         // Other keys count only by their game action, and an unmatched action adds no bit.
         latched |= action == Canvas.FIRE ? 32 : (action == Canvas.DOWN ? 256 : (action == Canvas.UP ? 4 : 0));
      }
   }

   static synchronized void nextFrame() {
      keys = latched;
      latched = 0;
   }

   public static boolean isKeyPressed(int mask) {
      return (keys & mask) != 0;
   }

   /**
    * Bits outside mask are dropped, so passing the complement of a key's bit clears it from both
    * sets.
    */
   public static synchronized void releaseKeys(int mask) {
      keys &= mask;
      latched &= mask;
   }
}
