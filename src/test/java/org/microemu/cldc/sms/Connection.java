// For the tests alone: a carrier that accepts the next `accepts` messages and records them.
// MicroEmulator opens sms:// through this class name; without it every purchase is refused.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection, TextMessage {
   public static int accepts;
   public static Vector sent = new Vector();
   private String url;
   private String payload;

   public javax.microedition.io.Connection open(String name) {
      Connection connection = new Connection();
      connection.url = name;
      return connection;
   }

   public Message newMessage(String type) {
      return this;
   }

   public void setPayloadText(String text) {
      payload = text;
   }

   public void send(Message message) throws IOException {
      if (accepts == 0) {
         throw new IOException("refused");
      }
      --accepts;
      sent.addElement(url + " " + payload);
   }

   public void close() {
   }
}
