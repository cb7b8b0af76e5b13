/*
 * Lists the states a screen can show: content, loading, offline or empty.
 */
package com.network.app.utility;

public enum ViewState {
    CONTENT,
    PROGRESS,
    OFFLINE,
    EMPTY
}
