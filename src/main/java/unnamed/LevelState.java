/*
 * Shared flag for whether the level is running; it starts true.
 */
package unnamed;

public final class LevelState {
   public static boolean running = true;
}
