/*
 * Stand-in for JSR-120's javax.wireless.messaging.Message (Wireless Messaging API, which no registry
 * serves): a message of the sms:// connection stand-in, org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

/**
 * No setAddress or getTimestamp, unlike JSR-120.
 */
public interface Message {

    /// The address the message goes to, as "sms://number".
    String getAddress();
}
