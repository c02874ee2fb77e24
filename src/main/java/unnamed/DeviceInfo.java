/*
 * Stores the Variant application property as an int, or 0 when it is absent; a non-numeric value
 * throws NumberFormatException.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class DeviceInfo {
   private static int variant;

   public DeviceInfo(MIDlet midlet) {
      String value = midlet.getAppProperty("Variant");
      variant = value == null ? 0 : Integer.parseInt(value.trim());
   }

   public static int getVariant() {
      return variant;
   }
}
