/*
 * Stand-in for the phone's SMS sending (JSR-120 "sms://" connections), which MicroEmulator 2.0.4 lacks.
 * MicroEmulator's Connector opens "proto://..." through the class org.microemu.cldc.<proto>.Connection, so
 * this class, on the emulator's classpath, serves "sms://". Nothing leaves the machine: each text message
 * sent is recorded in SENT (address and text, in order) and printed on standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /// Every message sent: String[] { address, text }.
    public static final Vector<String[]> SENT = new Vector<String[]>();

    private String address;

    private boolean closed;

    public Connection() {
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sms://") || name.length() <= "sms://".length()) {
            throw new IllegalArgumentException("not an sms address: " + name);
        }
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text(address);
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(msg instanceof TextMessage) || ((TextMessage) msg).getPayloadText() == null) {
            throw new IllegalArgumentException("no text to send");
        }
        String text = ((TextMessage) msg).getPayloadText();
        SENT.addElement(new String[] { msg.getAddress(), text });
        System.out.println("SMS to " + msg.getAddress() + ": " + text);
    }

    public void close() throws IOException {
        closed = true;
    }

    private static class Text implements TextMessage {

        private final String address;

        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
