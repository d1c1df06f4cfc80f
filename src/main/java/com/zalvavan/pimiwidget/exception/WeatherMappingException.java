/*
 * A final checked exception whose only constructor takes just a message, with no cause.
 */
package com.zalvavan.pimiwidget.exception;

public final class WeatherMappingException extends Exception {
    public WeatherMappingException(String message) {
        super(message);
    }
}
