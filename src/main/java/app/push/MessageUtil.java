/*
 * Turns app push objects into GCM Message payloads through Message.Builder, either a full form
 * carrying title, body, count, link, image, type and time-to-live, or a minimal form with only
 * text and type.
 */
package app.push;

import app.dto.Push;
import app.enums.MessageType;
import app.lib.gcm.server.Message;

public class MessageUtil {

    public static Message toMessage(Push push) {
        Message.Builder messageBuilder = new Message.Builder();
        messageBuilder.addData("title", push.getTitle());
        messageBuilder.addData("message", push.getBody());
        messageBuilder.addData("msgcnt", String.valueOf(push.getMsgcnt()));
        messageBuilder.addData("url", push.getUrl());
        messageBuilder.addData("img", push.getImage());
        // The type travels as the enum constant's name, so the receiving side must match the exact
        // constant names.
        messageBuilder.addData("type", push.getMessageType().name());
        messageBuilder.timeToLive(push.getTTL());
        return messageBuilder.build();
    }

    /**
     * Sets no title, link, image or time-to-live, so the payload holds only the message and type
     * keys.
     */
    public static Message buildSimpleMessage(MessageType messageType, String text) {
        return new Message.Builder()
                .addData("message", text)
                .addData("type", messageType.name())
                .build();
    }

}
