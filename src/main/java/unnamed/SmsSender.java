/*
 * Sends paid SMS messages on a background thread and keeps a saved tally of the messages sent for
 * each purchase option. The constructor loads that tally from record 1 of the smsCounts store.
 * send stores the target and starts run, which opens one connection and sends the keyword count
 * times. After each message it bumps the tally for SmsPurchase.currentOption and saves it. Callers
 * poll isSending and getResult; result becomes 1 if any step throws, and reset clears both.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import main.SmsPurchase;

public final class SmsSender implements Runnable {
   /**
    * Eight slots, one per option index, saved as eight ints in this order.
    */
   public static int[] sentCounts = new int[8];
   private static boolean sending = false;
   private static int result = 0;
   private int count;
   private String number;
   private String keyword;

   public SmsSender() {
      try {
         RecordStore store = RecordStore.openRecordStore("smsCounts", true);
         // An empty store leaves the counts untouched; a record shorter than eight ints stops the
         // read partway, keeping the slots already read.
         if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for(int index = 0; index < sentCounts.length; ++index) {
               sentCounts[index] = in.readInt();
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public static void saveCounts() {
      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteStream);
         for(int index = 0; index < sentCounts.length; ++index) {
            out.writeInt(sentCounts[index]);
         }

         byte[] data = byteStream.toByteArray();
         RecordStore store = RecordStore.openRecordStore("smsCounts", true);
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   public final void send(int count, String number, String keyword) {
      this.count = count;
      this.number = number;
      this.keyword = keyword;
      // Cleared before the thread starts, so a poll cannot see the previous attempt's failure.
      result = 0;
      sending = true;
      new Thread(this).start();
   }

   public final void run() {
      try {
         MessageConnection connection = (MessageConnection)Connector.open("sms://" + this.number);
         for(int index = 0; index < this.count; ++index) {
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(this.keyword);
            connection.send(message);
            ++sentCounts[SmsPurchase.currentOption];
            // Saving after every message keeps the tally accurate even if a later send in the
            // batch fails.
            saveCounts();
         }

         connection.close();
      } catch (Exception e) {
         result = 1;
      }

      // Reached after success or failure, so isSending stays true for the whole batch.
      sending = false;
   }

   public static boolean isSending() {
      return sending;
   }

   public static int getResult() {
      return result;
   }

   public static void reset() {
      result = 0;
      sending = false;
   }
}
