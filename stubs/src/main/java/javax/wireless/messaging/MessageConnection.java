/*
 * Stand-in for JSR-120's javax.wireless.messaging.MessageConnection (Wireless Messaging API, which no
 * registry serves). Connector.open("sms://number") gives MicroEmulator's org.microemu.cldc.sms.Connection,
 * the stand-in that records what is sent.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Unlike JSR-120, there is no receive, setMessageListener or BINARY_MESSAGE.
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
