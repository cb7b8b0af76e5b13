/*
 * Signals that a GCM request was rejected as invalid, carrying the HTTP status code and an
 * optional description. The exception message is built from both at construction, and the getters
 * return the stored values unchanged.
 */
package app.lib.gcm.server;

import java.io.IOException;

/**
 * Exception thrown when GCM returned an error due to an invalid request.
 */
public final class InvalidRequestException extends IOException {

        private final int status;
        private final String description;

        public InvalidRequestException(int status) {
                // Leaves the description null, so the message omits the bracketed part, for
                // example "HTTP Status Code: 400".
                this(status, null);
        }

        public InvalidRequestException(int status, String description) {
                super(getMessage(status, description));
                this.status = status;
                this.description = description;
        }

        /**
         * Static because it runs inside the super call, before any instance field is set. With
         * status 400 and description "Bad" it gives "HTTP Status Code: 400(Bad)", with no space
         * before the bracket.
         */
        private static String getMessage(int status, String description) {
                StringBuilder base = new StringBuilder("HTTP Status Code: ").append(status);
                if (description != null)
                        base.append("(").append(description).append(")");
                return base.toString();
        }

        /**
         * Gets the HTTP Status Code.
         */
        public int getHttpStatusCode() {
                return status;
        }

        /**
         * Gets the HTTP Status Description.
         */
        public String getDescription() {
                return description;
        }

}
