/*
 * Two kinds of client: a regular client or a test one.
 */
package app.enums;

public enum ClientType {
    CLIENT, TEST
}
