/*
 * Names of upstream client actions; toString returns the constant name.
 */
package app.enums;

public enum  Upstream {
    CLIENT_UPDATE, CLIENT_REG, CLIENT_UPDATE_RSS, CLIENT_LOGIN, CLIENT_LOGIN_FB;

    public String toString() {
        return name();
    }
}
