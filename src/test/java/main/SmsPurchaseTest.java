/*
 * Integration tests that boot the MIDlet in a headless MicroEmulator and drive SMS purchases with
 * key presses on the live canvas. Before every test, reset clears purchase and player state, the
 * test carrier's quota and log, and the sent tallies. It also writes a fresh saved record and
 * reloads it. Painting and sending run on other threads, so helpers poll shared static fields and
 * fail after ten seconds.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

import unnamed.LevelState;
import unnamed.SmsSender;
import unnamed.TextBox;

public class SmsPurchaseTest {
   static GameCanvas canvas;

   @BeforeClass
   public static void startHost() throws Exception {
      System.setProperty("java.awt.headless", "true");
      // System class loading lets this test and the MIDlet share the same static fields, and
      // in-memory record stores start empty in each run.
      Thread host = new Thread(() -> Headless.main(new String[]{"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "main.cMIDlet"}));
      host.setDaemon(true);
      host.start();
      // The first paint sets graphics, so by then startApp has shown the canvas.
      waitFor(() -> GameCanvas.graphics != null);
      canvas = (GameCanvas)Display.getDisplay(cMIDlet.instance).getCurrent();
   }

   @Before
   public void reset() throws Exception {
      canvas.purchase.active = false;
      Connection.accepts = 0;
      Connection.sent.removeAllElements();
      Arrays.fill(SmsSender.sentCounts, 0);
      PlayerData.gold = 0;
      PlayerData.items = new int[2][32];
      GameCanvas.gameState = 0;
      save(new int[]{1, -1, -1, 1, 1, -1, -1, 1}, false);
      SmsPurchase.loadState();
   }

   /**
    * Overwrites record 1 of the store that, as the tests below show, purchase state is loaded
    * from: eight ints, then the unlocked flag.
    */
   static void save(int[] retryCounts, boolean unlocked) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for(int count : retryCounts) {
         out.writeInt(count);
      }
      out.writeBoolean(unlocked);
      RecordStore store = RecordStore.openRecordStore("buylikeGuan_Yu", true);
      if (store.getNumRecords() > 0) {
         store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
      } else {
         store.addRecord(bytes.toByteArray(), 0, bytes.size());
      }
      store.closeRecordStore();
   }

   static void restart() throws Exception {
      GameCanvas old = canvas;
      cMIDlet.instance.startApp();
      // startApp builds a new canvas, so a change of the current displayable shows that the
      // restart finished.
      waitFor(() -> Display.getDisplay(cMIDlet.instance).getCurrent() != old);
      canvas = (GameCanvas)Display.getDisplay(cMIDlet.instance).getCurrent();
   }

   static void waitFor(BooleanSupplier condition) throws Exception {
      for(long end = System.currentTimeMillis() + 10000L; !condition.getAsBoolean(); Thread.sleep(10L)) {
         // The message includes the current text, showing which screen was up when time ran out.
         assertTrue("timed out on " + TextBox.text, System.currentTimeMillis() < end);
      }
   }

   static void showing(String prefix) throws Exception {
      waitFor(() -> TextBox.text != null && TextBox.text.startsWith(prefix));
   }

   static void ready() throws Exception {
      waitFor(() -> TextBox.isComplete() && !TextBox.isBusy());
   }

   static void press(int keyCode) {
      canvas.keyPressed(keyCode);
   }

   // Opens slot, shows its offer at once and answers it with a soft key.
   static void answer(int slot, int softKey) throws Exception {
      press(Canvas.KEY_NUM1 + slot);
      // Waiting until typing has started ensures the offer text is set before FIRE reveals all of
      // it.
      waitFor(() -> !TextBox.isComplete());
      press(canvas.getKeyCode(Canvas.FIRE));
      ready();
      // In these tests, -6 pays and -7 declines.
      press(softKey);
   }

   static void paid() throws Exception {
      showing("Thanh toán thành công");
      ready();
      // FIRE dismisses the success screen and ends the purchase.
      press(canvas.getKeyCode(Canvas.FIRE));
      waitFor(() -> !canvas.purchase.active);
   }

   @Test
   public void startLoadsSavedStateAndListsOffers() throws Exception {
      save(new int[]{1, -1, -1, 1, 1, -1, -1, 1}, true);
      SmsPurchase.unlocked = false;
      GameCanvas.graphics = null;
      restart();
      assertTrue(SmsPurchase.unlocked);
      waitFor(() -> GameCanvas.graphics != null);
      assertFalse(canvas.purchase.active);
   }

   @Test
   public void offerTypesOutAndFireShowsItAll() throws Exception {
      press(Canvas.KEY_NUM2);
      showing("Nhân vật của bạn đã chết");
      assertFalse(TextBox.isComplete());
      press(canvas.getKeyCode(Canvas.FIRE));
      // Leaves several 50 ms frames for a paint to act on the FIRE press.
      Thread.sleep(300L);
      assertTrue(TextBox.isComplete());
   }

   @Test
   public void unpaidFailsAndOffersAgain() throws Exception {
      // With no accepts set, the carrier refuses the message, and the failure screen leads back to
      // the same offer.
      answer(2, -6);
      showing("Thanh toán thất bại");
      showing("Để nhận ngay 20000");
      assertEquals(0, PlayerData.gold);
      assertEquals(0, SmsSender.sentCounts[2]);
      assertTrue(canvas.purchase.active);
   }

   @Test
   public void paidGrantsEachSlotsRewardAndGold() throws Exception {
      // One accepted message per slot; the four logged messages show that each slot sends exactly
      // one.
      Connection.accepts = 4;
      GameScreen.playerDead = true;
      for(int slot = 0; slot < 4; ++slot) {
         answer(slot, -6);
         paid();
      }
      assertTrue(SmsPurchase.unlocked);
      assertFalse(GameScreen.playerDead);
      assertTrue(GameCanvas.revived);
      // Slot 2 gives 20000, and each of the four paid purchases adds 6666.
      assertEquals(20000 + 4 * 6666, PlayerData.gold);
      // The reward may fall on id 13, 15 or 16 of type 1, so only their sum is checked.
      assertEquals(3, PlayerData.items[1][13] + PlayerData.items[1][15] + PlayerData.items[1][16]);
      assertEquals(Arrays.asList("sms://8785 SMS GAME3 CLQV", "sms://8785 SMS GAME4 CLQV", "sms://8785 SMS GAME5 CLQV", "sms://8785 SMS GAME6 CLQV"), Connection.sent);
   }

   @Test
   public void declineEndsLevelOrLeavesPlayerDeadOrCloses() throws Exception {
      int y = GameCanvas.actors[0].y;
      answer(0, -7);
      waitFor(() -> !canvas.purchase.active);
      // Declining slot 0 moves actor 0 by 12800 and stops the level; declining slot 1 leaves the
      // player dead. Both set gameState to 7, while declining slot 2 only closes the offer.
      assertEquals(y - 12800, GameCanvas.actors[0].y);
      assertFalse(LevelState.running);
      assertEquals(7, GameCanvas.gameState);
      // Reset so that the next decline's effect on gameState is seen on its own.
      GameCanvas.gameState = 0;
      answer(1, -7);
      waitFor(() -> !canvas.purchase.active);
      assertTrue(GameScreen.playerDead);
      assertEquals(7, GameCanvas.gameState);
      GameCanvas.gameState = 0;
      answer(2, -7);
      waitFor(() -> !canvas.purchase.active);
      assertEquals(0, GameCanvas.gameState);
   }

   @Test
   public void oneTimeSlotIsBoughtOnceAndRepeatableAgain() throws Exception {
      Connection.accepts = 3;
      // Slot 3 once, then slot 2 twice: three messages in all.
      for(int slot : new int[]{3, 2, 2}) {
         answer(slot, -6);
         paid();
      }
      // A second try at slot 3 shows a notice and closes without sending a fourth message.
      press(Canvas.KEY_NUM4);
      showing("tính năng này đã được bật");
      waitFor(() -> !canvas.purchase.active);
      assertEquals(3, Connection.sent.size());
      // Two slot-2 purchases give 2 × 20000, and each of the three purchases adds 6666.
      assertEquals(2 * 20000 + 3 * 6666, PlayerData.gold);
   }

   @Test
   public void partlyPaidSaysSoAndSendsOnlyTheRest() throws Exception {
      // One message already tallied for slot 2 leaves none to send, yet the purchase still
      // completes and pays out.
      SmsSender.sentCounts[2] = 1;
      answer(2, -6);
      assertTrue(TextBox.text.contains("bạn đã qua cửa1có tin nhắn. Chỉ cần gửi lại0"));
      paid();
      // With accepts at 0, any send would be refused, so the empty log shows nothing was sent.
      assertEquals(0, Connection.sent.size());
      assertEquals(26666, PlayerData.gold);
   }

   @Test
   public void purchaseStateAndSentCountsPersistAcrossRestart() throws Exception {
      Connection.accepts = 1;
      answer(0, -6);
      paid();
      // Clearing the in-memory values forces both to come back from the record stores.
      SmsPurchase.unlocked = false;
      Arrays.fill(SmsSender.sentCounts, 0);
      restart();
      // The tallies are read in SmsSender's constructor, so one is built to reload them.
      new SmsSender();
      assertTrue(SmsPurchase.unlocked);
      assertEquals(1, SmsSender.sentCounts[0]);
      RecordStore store = RecordStore.openRecordStore("buylikeGuan_Yu", false);
      // After the paid slot-0 purchase, the first saved int reads 0.
      assertEquals(0, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
      store.closeRecordStore();
   }
}
