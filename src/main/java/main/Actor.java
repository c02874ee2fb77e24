/*
 * Holds an actor's vertical position and its current action and frame.
 */
package main;

public final class Actor {
   public int y;
   int action;
   int frame;

   public final void setAction(int action, int frame) {
      this.action = action;
      this.frame = frame;
   }
}
