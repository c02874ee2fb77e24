/*
 * Static player state: health, gold, current and maximum stats, and item counts. The stat arrays
 * hold one entry, so only stat 0 is valid, and an out-of-range index throws
 * ArrayIndexOutOfBoundsException.
 */
package main;

public final class PlayerData {
   public static int health = 100;
   static int gold;
   static int[] stats = new int[]{100};
   static int[] maxStats = new int[]{100};
   // The count of each item, by type and id.
   static int[][] items = new int[2][32];

   public static void setStat(int stat, int value) {
      stats[stat] = value;
   }

   public static int getMaxStat(int stat) {
      return maxStats[stat];
   }

   public static void addGold(int amount) {
      gold += amount;
   }

   public static void addItem(int type, int id, int count) {
      items[type][id] += count;
   }
}
