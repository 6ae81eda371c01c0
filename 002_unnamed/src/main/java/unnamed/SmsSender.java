/*
 * A single background thread, started when the class loads, sends text messages one at a time from
 * a queue that enqueue fills. run waits on lock while the queue is empty, then sends the head,
 * records the outcome, sets idle and removes the message. Callers poll isIdle and then read
 * isSendSucceeded; both describe only the most recently finished message.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender extends Thread {

    private static SmsSender instance = new SmsSender();
    private Vector pending = null;
    /**
     * This empty array serves only as the monitor that guards the queue and carries the
     * wait/notify between enqueue and run.
     */
    private byte[] lock = new byte[0];
    private boolean sendSucceeded = false;
    private boolean idle = false;

    private SmsSender() {
        start();
    }

    public static SmsSender getInstance() {
        return instance;
    }

    public void enqueue(final String targetNum, final String msg) {
        Pair p = new Pair(targetNum, msg);
        synchronized (lock) {
            if(pending == null) {
                pending = new Vector(1);
            }
            pending.addElement(p);
            this.idle = false; // the result read next is this message's
            lock.notify();
        }
    }

    public boolean isSendSucceeded() {
        return sendSucceeded;
    }

    public boolean isIdle() {
        return idle;
    }

    public void run() {
        while (true) {
            synchronized (lock) {
                if(pending == null || pending.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.idle = false;
            Pair p = (Pair) pending.elementAt(0);

            try {
                sendSms(p.first, p.second);
                // Any exception from sending counts as a failure, and the thread keeps looping
                // either way.
                this.sendSucceeded = true;
            } catch (IOException e) {
                this.sendSucceeded = false;
            } catch (Exception e) {
                this.sendSucceeded = false;
            }
            // idle is set before the message is removed, so a poller can read the result while
            // that message is still at the head of the queue.
            this.idle = true;
            pending.removeElement(p);
        }
    }

    private void sendSms(final String phoneNumber, final String message) throws IOException {
        MessageConnection conn = null;
        try {
            String url;
            String operatornumber = phoneNumber; //接收信息的手机号
            if (operatornumber.startsWith("10")) {
                url = "sms://" + operatornumber;
            } else {
                url = "sms://+86" + operatornumber;
            }
            conn = (MessageConnection) Connector.open(url);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(message);
            conn.send(msg);
        } finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }
    }

}
