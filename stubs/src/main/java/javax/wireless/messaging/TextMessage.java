/*
 * Stand-in for JSR-120's javax.wireless.messaging.TextMessage (Wireless Messaging API, which no registry
 * serves): a text SMS of the sms:// connection stand-in.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);

    String getPayloadText();
}
