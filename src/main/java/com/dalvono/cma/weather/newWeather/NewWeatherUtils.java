package com.dalvono.cma.weather.newWeather;

/**
 * Conversions of the weather widget and its detail page.
 */
public final class NewWeatherUtils {

    private NewWeatherUtils() {
    }

    /**
     * A Celsius temperature as Fahrenheit, rounded to whole degrees: "20" gives "68". A value that
     * is not a number is returned unchanged.
     */
    public static String TemperatureC2F(String celsius) {
        if (celsius == null) {
            return null;
        }
        try {
            double c = Double.parseDouble(celsius.trim());
            return String.valueOf(Math.round(c * 9 / 5 + 32));
        } catch (NumberFormatException e) {
            return celsius;
        }
    }
}
