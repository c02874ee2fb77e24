/*
 * Full-screen canvas that runs the game loop: its own thread repaints about every 50 ms. Each
 * paint first moves GameScreen's pending keys into the current frame. While a purchase is active,
 * painting is handed to it; otherwise the canvas fills black and lists the four offers in 30-pixel
 * rows.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Painter;

public final class GameCanvas extends Canvas implements Runnable {
   public static Graphics graphics;
   public static int gameState;
   public static Actor[] actors = new Actor[]{new Actor()};
   public static int playerIndex = 0;
   public static boolean revived = false;
   private static String[] offers = new String[]{"1. Mở cốt truyện", "2. Hồi sinh", "3. 20000 đồng vàng", "4. Thần Khí"};
   SmsPurchase purchase = new SmsPurchase();

   GameCanvas() {
      this.setFullScreenMode(true);
   }

   public void run() {
      while(true) {
         this.repaint();
         // Blocks until paint returns, so repaint requests never pile up ahead of drawing.
         this.serviceRepaints();
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }
   }

   protected void paint(Graphics g) {
      graphics = g;
      GameScreen.nextFrame();
      if (this.purchase.active) {
         this.purchase.update();
      } else {
         Painter.fillBackground(g, 0);
         g.setColor(16777215);
         for(int index = 0; index < offers.length; ++index) {
            g.drawString(offers[index], 10, 10 + 30 * index, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   protected void keyPressed(int keyCode) {
      if (!this.purchase.active && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM4) {
         // KEY_NUM1 to KEY_NUM4 are consecutive codes, so pressing 3 starts option 2.
         this.purchase.startPurchase(keyCode - KEY_NUM1);
      } else {
         // A number key pressed while a purchase is active also lands here.
         GameScreen.keyPressed(keyCode, this.getGameAction(keyCode));
      }
   }
}
