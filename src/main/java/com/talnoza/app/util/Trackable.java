/*
 * Declares a single callback, back(), with no arguments and no result.
 */
package com.talnoza.app.util;

public interface Trackable {
    void back();
}
