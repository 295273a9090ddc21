/*
 * Builds the forecast request address by adding the place and the unit as query values to a fixed
 * base.
 */
package com.dalvono.cma.weather.newWeather;

/**
 * Addresses of the weather service. Its reply is the forecast RSS (yweather tags) that
 * NewWeatherService parses.
 */
public final class NewWeatherApiUrl {
    private static final String FORECAST_URL = "http://weather.yahooapis.com/forecastrss";

    private NewWeatherApiUrl() {
    }

    /**
     * The forecast of a place (its WOEID) in a unit: "c" Celsius, "f" Fahrenheit.
     */
    public static String makeUrlIdToWeather(String woeid, String unit) {
        // Both values are joined in as given, with no encoding.
        return FORECAST_URL + "?w=" + woeid + "&u=" + unit;
    }
}
