package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter {
   public static void fillBackground(Graphics g, int rgb) {
      g.setColor(rgb);
      g.fillRect(0, 0, 240, 320);
   }

   public static void fillRect(Graphics g, int x, int y, int width, int height, int argb) {
      int[] row = new int[width];
      for(int index = 0; index < width; ++index) {
         row[index] = argb;
      }

      // A scan length of 0 draws the same row on every line.
      g.drawRGB(row, 0, 0, x, y, width, height, true);
   }
}
