/*
 * Checked exception that cannot be subclassed and carries only a message, which is passed straight
 * to Exception.
 */
package com.zalvavan.pimiwidget.exception;

public final class LocationUnavailableException extends Exception {
    public LocationUnavailableException(String message) {
        super(message);
    }
}
