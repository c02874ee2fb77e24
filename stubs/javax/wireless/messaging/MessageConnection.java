// Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves: only what SmsSender calls.
// No sms: connection is written: MicroEmulator has none, so every message is refused (the carrier's billing).
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
   String TEXT_MESSAGE = "text";

   Message newMessage(String type);

   void send(Message message) throws IOException;
}
