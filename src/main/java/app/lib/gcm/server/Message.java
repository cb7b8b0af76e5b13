/*
 * Holds a push payload as an ordered string map plus an optional time to live. Message.Builder
 * collects both, and build() copies them into an unmodifiable Message, so later addData calls on
 * the same builder leave messages already built unchanged.
 */
package app.lib.gcm.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GCM message: its data payload and, when set, its time to live in seconds.
 */
public final class Message {

        private final Map<String, String> data;
        private final Integer timeToLive;

        private Message(Builder builder) {
                // Copying into a new LinkedHashMap before wrapping keeps the insertion order and
                // detaches the message from the builder's map.
                data = Collections.unmodifiableMap(new LinkedHashMap<>(builder.data));
                timeToLive = builder.timeToLive;
        }

        /**
         * Gets the payload data, in the order it was added.
         */
        public Map<String, String> getData() {
                return data;
        }

        /**
         * Gets the time to live in seconds, or null when none was set.
         */
        public Integer getTimeToLive() {
                return timeToLive;
        }

        public static final class Builder {

                private final Map<String, String> data = new LinkedHashMap<>();
                /**
                 * Stays null until timeToLive is called, which is how getTimeToLive reports that
                 * no value was set.
                 */
                private Integer timeToLive;

                public Builder addData(String key, String value) {
                        // A repeated key overwrites its value but keeps its first position, as
                        // LinkedHashMap does.
                        data.put(key, value);
                        return this;
                }

                public Builder timeToLive(int value) {
                        timeToLive = value;
                        return this;
                }

                public Message build() {
                        return new Message(this);
                }
        }
}
