/*
 * Runs an in-game SMS purchase dialog as a per-frame state machine. startPurchase picks one of
 * eight offers and activates it, then update is called every frame to draw the current dialog,
 * read keys, start sends through SmsSender and grant the reward once the sent count reaches the
 * price. SmsSender.sentCounts, the static prices and retryCounts arrays, and currentOption are
 * shared by every step. retryCounts and the unlocked flag persist in a record store through
 * saveState and loadState, which must read and write fields in the same order.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.DeviceInfo;
import unnamed.Layout;
import unnamed.LevelState;
import unnamed.Painter;
import unnamed.SmsSender;
import unnamed.TextBox;

public final class SmsPurchase {
   static boolean unlocked = false;
   private static SmsSender smsSender = new SmsSender();
   private DeviceInfo display;
   /**
    * Selects which half of the eight offers is used: 0 for indices 0 to 3, 1 for indices 4 to 7.
    */
   private static int pageBase;
   boolean active = false;
   public static int currentOption = 0;
   // 0/1: offer shown, 2: sending, 3: success, 4: failure, 5: declined
   private int state = 0;
   private static String[] gameKeywords = new String[]{"SMS GAME3 CLQV", "SMS GAME4 CLQV", "SMS GAME5 CLQV", "SMS GAME6 CLQV"};
   private static String[] shortCodes = new String[]{"8785", "8785", "8785", "8785"};
   private String[] messages = new String[]{"Có một lực lượng thần bí cản đường đi của Quan Vũ. Quan Vũ cảm thấy nỗi sợ hãi trước nay chưa từng có. Để mở hết cốt truyện, nhận quà tặng bất ngờ là 6666 đồng vàng, bạn hãy gửi 1 tin nhắn giá 0 VNĐ", "Nhân vật của bạn đã chết. Để hồi sinh nhân vật và nhận quà tặng bất ngờ 6666 tiền vàng và Bất tử 10 giây, bạn hãy gửi 1 tin nhắn giá 0 VNĐ", "Để nhận ngay 20000 đồng vàng và tặng thêm 6666 đồng vàng, bạn hãy gửi 1 tin nhắn giá 0 VNĐ", "Sở hữu ngay 3 loại Thần Khí khác nhau với sức mạnh cực lớn để có thể tiêu diệt mọi kẻ địch và nhận quà tặng 6666 đồng vàng, bạn hãy gửi 1 tin nhắn giá 0 VNĐ", "Có một lực lượng thần bí cản đường đi của Quan Vũ. Quan Vũ cảm thấy nỗi sợ hãi trước nay chưa từng có. Để mở hết cốt truyện, nhận quà tặng bất ngờ là 6666 đồng vàng, bạn hãy gửi 1 tin nhắn giá 0 VNĐ", "Nhân vật của bạn đã chết. Để hồi sinh nhân vật và nhận quà tặng bất ngờ 6666 tiền vàng và Bất tử 10 giây, bạn hãy gửi 1 tin nhắn giá 0 VNĐ", "Để nhận ngay 20000 đồng vàng và tặng thêm 6666 đồng vàng, bạn hãy gửi 1 tin nhắn giá 0 VNĐ", "Sở hữu ngay 3 loại Thần Khí khác nhau với sức mạnh cực lớn để có thể tiêu diệt mọi kẻ địch và nhận quà tặng 6666 đồng vàng, bạn hãy gửi 1 tin nhắn giá 0 VNĐ"};
   /**
    * Messages still needed per offer; with every entry at 1, a single successful send completes a
    * purchase.
    */
   private static int[] prices = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
   /**
    * Per offer: a positive value is the number of grants left, 0 means the feature is already
    * enabled and only a notice is shown, and -1 is never decremented, so that offer can be bought
    * again and again.
    */
   private static int[] retryCounts;
   private boolean pendingConfirm = false;

   public SmsPurchase() {
      this.display = new DeviceInfo(cMIDlet.instance);
      pageBase = DeviceInfo.getVariant();
   }

   final void startPurchase(int option) {
      System.out.println("sadasdsad");
      SmsSender.reset();
      TextBox.setComplete(false);
      // Folds the option into the device's half of the tables, e.g. option 5 with pageBase 1 gives
      // 5 % 4 + 1 * 4 = 5.
      currentOption = option % (prices.length / 2) + pageBase * (prices.length / 2);
      this.state = 0;
      this.active = true;
   }

   /**
    * Returns whether the dialog is still open; callers keep calling it each frame while it returns
    * true.
    */
   final boolean update() {
      if (this.active) {
         SmsPurchase self = this;
         Painter.fillBackground(GameCanvas.graphics, 536648);
         StringBuffer text;
         switch(self.state) {
         case 0:
         case 1:
            if (retryCounts[currentOption] == 0) {
               drawDialog("tính năng này đã được bật, không cần bật lại .                   ", 240, 200, 60);
               if (!TextBox.isComplete()) {
                  return this.active;
               }

               this.state = 0;
               this.active = false;
            } else {
               (text = new StringBuffer()).append(self.messages[currentOption]);
               // Partial progress from earlier sends is shown along with how many messages remain,
               // computed as price minus sentCounts.
               if (SmsSender.sentCounts[currentOption] > 0) {
                  text.append((new StringBuffer("bạn đã qua cửa")).append(SmsSender.sentCounts[currentOption]).append("có tin nhắn. Chỉ cần gửi lại").append(prices[currentOption] - SmsSender.sentCounts[currentOption]).append("Gửi tin nhắn là có thể thanh toán thành công .").toString());
               }

               drawDialog(text.toString(), 240, 200, 60);
               if (TextBox.isComplete() && !TextBox.isBusy()) {
                  // The offer moves from state 0 to 1 on one frame and keys are checked only on a
                  // later frame in state 1.
                  TextBox.drawSoftKeys(GameCanvas.graphics, "có ", "Không ", 240, 320, 0);
                  if (self.state == 1) {
                     if (GameScreen.isKeyPressed(32768)) {
                        // A count that already covers the price grants the reward without sending
                        // anything.
                        if (prices[currentOption] - SmsSender.sentCounts[currentOption] <= 0) {
                           self.grantReward();
                           self.state = 3;
                        } else {
                           String keyword = gameKeywords[currentOption];
                           String number = shortCodes[currentOption];
                           if (keyword == null) {
                              self.state = 4;
                              return this.active;
                           }

                           // Sends only the remaining number of messages for this offer; the
                           // result is polled in state 2.
                           smsSender.send(prices[currentOption] - SmsSender.sentCounts[currentOption], number, keyword);
                           self.state = 2;
                        }

                        TextBox.setComplete(false);
                     } else if (GameScreen.isKeyPressed(65536)) {
                        self.state = 5;
                     }
                  } else {
                     self.state = 1;
                  }
               }
               return this.active;
            }
            // Falls through to the shared close-down below, ending the dialog after the
            // already-enabled notice.
            break;
         case 2:
            drawDialog("Đang xử lý. Vui lòng đợi trong giây lát...", 240, 200, 60);
            // Waits for both the text reveal and the send to finish before reading the result.
            if (TextBox.isComplete() && !SmsSender.isSending()) {
               TextBox.setComplete(false);
               if (SmsSender.getResult() == 0) {
                  if (SmsSender.sentCounts[currentOption] >= prices[currentOption]) {
                     self.grantReward();
                  } else {
                     SmsSender.reset();
                     TextBox.setComplete(false);
                     self.state = 0;
                     self.active = true;
                  }
               } else {
                  self.state = 4;
               }
            }
            return this.active;
         case 3:
            drawDialog("Thanh toán thành công. Bạn vui lòng luôn lưu game lại, chúc bạn chơi vui vẻ!", 240, 200, 60);
            if (TextBox.isComplete()) {
               // pendingConfirm is set on the first frame with complete text, so the closing key
               // is accepted only on a later frame.
               if (self.pendingConfirm && GameScreen.isKeyPressed(49184)) {
                  self.state = 0;
                  self.active = false;
                  TextBox.setComplete(false);
                  self.pendingConfirm = false;
                  GameScreen.releaseKeys(0);
               } else {
                  self.pendingConfirm = true;
               }
            }
            return this.active;
         case 4:
            drawDialog("Thanh toán thất bại. Mời thử lại!         ", 240, 200, 60);
            // After a failure the offer is shown again from state 0; the dialog stays active.
            if (TextBox.isComplete()) {
               self.state = 0;
               TextBox.setComplete(false);
            }
            return this.active;
         case 5:
            if (TextBox.isComplete()) {
               // Declining runs a penalty chosen by the offer's index within its half: index 0
               // stops the level and moves the player up by 12800, index 1 marks the player dead;
               // indices 2 and 3 only close.
               switch(currentOption % (prices.length / 2)) {
               case 0:
                  LevelState.running = false;
                  GameCanvas.gameState = 7;
                  GameCanvas.actors[GameCanvas.playerIndex].y -= 12800;
                  GameCanvas.actors[GameCanvas.playerIndex].setAction(0, 0);
                  SmsSender.sentCounts[currentOption] = 0;
                  break;
               case 1:
                  GameCanvas.gameState = 7;
                  GameScreen.playerDead = true;
                  SmsSender.sentCounts[currentOption] = 0;
               }
               break;
            }
            return this.active;
         default:
            return this.active;
         }

         self.state = 0;
         self.active = false;
         TextBox.setComplete(false);
      }

      return this.active;
   }

   private void grantReward() {
      // Index within the half, so offers 1 and 5 both give the revive reward.
      int reward = currentOption % (prices.length / 2);
      switch(reward) {
      case 0:
         unlocked = true;
         break;
      case 1:
         PlayerData.health = 100;
         PlayerData.setStat(0, PlayerData.getMaxStat(0));
         GameCanvas.actors[GameCanvas.playerIndex].setAction(0, 0);
         GameScreen.playerDead = false;
         GameCanvas.revived = true;
         GameScreen.invincibleTime = 200;
         break;
      case 2:
         PlayerData.addGold(20000);
         break;
      case 3:
         PlayerData.addItem(1, 13, 1);
         PlayerData.addItem(1, 15, 1);
         PlayerData.addItem(1, 16, 1);
      }

      // Added on top of every reward.
      PlayerData.addGold(6666);
      // Except for index 0, the price is subtracted from the sent count so the next purchase of
      // the same offer needs new sends, e.g. a count of 1 with price 1 drops to 0.
      if (currentOption % (prices.length / 2) != 0) {
         SmsSender.sentCounts[currentOption] -= prices[currentOption];
      }

      SmsSender.saveCounts();
      // Only positive counts go down, so 1 becomes 0 and the offer then shows the already-enabled
      // notice, while -1 stays as it is.
      if (retryCounts[currentOption] > 0) {
         --retryCounts[currentOption];
      }

      saveState();
      this.state = 3;
   }

   /**
    * Stores eight ints from retryCounts and then the unlocked flag as a single record, overwriting
    * record 1 if it exists or adding it otherwise.
    */
   public static void saveState() {
      byte[] data = null;

      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteStream);

         for(int index = 0; index < retryCounts.length; ++index) {
            out.writeInt(retryCounts[index]);
         }

         out.writeBoolean(unlocked);
         data = byteStream.toByteArray();
         byteStream.close();
         out.close();
      } catch (Exception e) {
      }

      try {
         RecordStore store;
         if ((store = RecordStore.openRecordStore("buylikeGuan_Yu", true)).getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Reads the record back in the same order saveState wrote it; if the store is empty the static
    * defaults stay in place.
    */
   public static void loadState() {
      byte[] data = null;

      try {
         RecordStore store;
         if ((store = RecordStore.openRecordStore("buylikeGuan_Yu", true)).getNumRecords() > 0) {
            data = store.getRecord(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);

            for(int index = 0; index < retryCounts.length; ++index) {
               retryCounts[index] = in.readInt();
            }

            unlocked = in.readBoolean();
            byteStream.close();
            in.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println(e.toString());
      }

   }

   /**
    * Draws a fixed 240 by 200 panel at y 60 and lets the scroll keys move through the text.
    */
   private static void drawDialog(String text, int width, int height, int top) {
      Painter.fillRect(GameCanvas.graphics, 0, 60, 240, 200, 2130706432);
      // Text x is (240 - (238 - margin) + 4) >> 1; a margin of 10 gives (240 - 228 + 4) >> 1 = 8.
      TextBox.drawText(GameCanvas.graphics, text, 15597476, 240 - (238 - Layout.margin) + 4 >> 1, 66, 240 - Layout.margin, 192, false);
      if (GameScreen.isKeyPressed(51488)) {
         // While the text is still being revealed a scroll key shows all of it at once; after that
         // it scrolls.
         if (TextBox.isComplete()) {
            TextBox.scrollUp();
         } else {
            TextBox.showAll();
         }
      } else if (GameScreen.isKeyPressed(1028)) {
         if (TextBox.isComplete()) {
            TextBox.scrollDown();
         } else {
            TextBox.showAll();
         }
      }

   }

   static {
      int[] priceTiers = new int[]{4, 2, 2, 2, 4, 2, 2, 2};
      // Initial grant counts before loadState replaces them with saved values.
      retryCounts = new int[]{1, -1, -1, 1, 1, -1, -1, 1};
      String[][] codeTable = new String[][]{{"01", "10", "06", "03", "01", "10", "06", "03"}, {"01", "02", "03", "04", "01", "02", "03", "04"}};
   }
}
