/*
 * Draws word-wrapped text that types itself out two characters per draw call and scrolls by whole
 * lines. drawText re-wraps only when the string changes and recomputes how many rows fit. It then
 * advances shown until the visible page is complete and draws each visible line cut to what
 * remains of shown. Callers use isComplete and isBusy to wait until the page is typed out and
 * nothing lies below it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {
   public static String text;
   private static Vector lines = new Vector();
   // Characters typed so far, counted over the wrapped lines from the first.
   private static int shown;
   private static int top;
   private static int rows = 1;

   public static void drawText(Graphics g, String value, int color, int x, int y, int width, int height, boolean flag) {
      Font font = g.getFont();
      if (!value.equals(text)) {
         text = value;
         wrap(font, width);
      }

      rows = height / font.getHeight();
      if (!isComplete()) {
         shown += 2;
      }

      g.setColor(color);
      int left = shown;
      for(int index = 0; index < lines.size() && index < top + rows; ++index) {
         String line = (String)lines.elementAt(index);
         if (index >= top && left > 0) {
            g.drawSubstring(line, 0, Math.min(left, line.length()), x, y + (index - top) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
         }

         // Subtracting even for lines above top keeps left in step with shown.
         left -= line.length();
      }
   }

   private static void wrap(Font font, int width) {
      Vector wrapped = new Vector();
      int start = 0;
      int end = 0;
      for(int index = 0; index <= text.length(); ++index) {
         if (index == text.length() || text.charAt(index) == ' ') {
            // A line breaks at the previous space once the text up to this space is too wide. For
            // "aa bb cc" with room for five characters, the lines are "aa bb" and "cc". A first
            // word wider than width stays whole, because end must pass start.
            if (end > start && font.substringWidth(text, start, index - start) > width) {
               wrapped.addElement(text.substring(start, end));
               start = end + 1;
            }

            end = index;
         }
      }

      wrapped.addElement(text.substring(start));
      lines = wrapped;
   }

   public static boolean isComplete() {
      int end = 0;
      for(int index = 0; index < lines.size() && index < top + rows; ++index) {
         end += ((String)lines.elementAt(index)).length();
      }

      return shown >= end;
   }

   public static void setComplete(boolean complete) {
      // MAX_VALUE is past any end, so isComplete holds at once and drawText adds nothing more.
      shown = complete ? Integer.MAX_VALUE : 0;
      top = 0;
   }

   public static void showAll() {
      shown = Integer.MAX_VALUE;
   }

   public static void scrollUp() {
      // Moves on by one line only while lines remain below the visible rows.
      if (isBusy()) {
         ++top;
      }
   }

   public static void scrollDown() {
      if (top > 0) {
         --top;
      }
   }

   public static boolean isBusy() {
      return top + rows < lines.size();
   }

   public static void drawSoftKeys(Graphics g, String left, String right, int width, int height, int margin) {
      g.drawString(left, margin, height - margin, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(right, width - margin, height - margin, Graphics.BOTTOM | Graphics.RIGHT);
   }
}
