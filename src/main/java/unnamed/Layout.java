/*
 * Holds one shared margin value, which starts at 10.
 */
package unnamed;

public final class Layout {
   public static int margin = 10;
}
