/*
 * Turns weather data into what views show. Codes become pictures and words from the TWConstants
 * tables, temperature strings become degree texts, and day and date strings become display texts;
 * Celsius can also be turned into Fahrenheit. Codes are range-checked before they index a table.
 * Empty, unknown or unreadable input gives a placeholder text or resource in place of an
 * exception.
 */
package com.dalvono.cma.weather.newWeather;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.cma.weather.TWConstants;
import com.dalvono.launcherin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pictures, words and temperature texts of the weather widget and its detail page. Weather codes
 * index the tables of TWConstants (0..47); any other code (3200: not known) shows the "unknown"
 * picture and word.
 */
public final class NewWeatherUtils {

    /** The date of a forecast as the weather service writes it, e.g. "15 Dec 2025". */
    private static final String FORECAST_DATE_FORMAT = "d MMM yyyy";

    private NewWeatherUtils() {
    }

    /**
     * The picture of a weather code.
     */
    public static void setWeatherImg(ImageView imageView, int code) {
        // A null view is skipped and nothing changes.
        if (imageView == null) {
            return;
        }
        // isKnownCode keeps the index inside the picture table.
        imageView.setImageResource(isKnownCode(code) ? TWConstants.weatherimgs[code]
                : R.drawable.ic_new_weather_weizhi);
    }

    /**
     * The word of a weather code ("Sunny", "Cloudy"...).
     */
    public static void setWeatherText(TextView textView, int code) {
        if (textView == null) {
            return;
        }
        // The unknown case passes a string resource id, which setText looks up.
        textView.setText(isKnownCode(code) ? TWConstants.weathertexts[code]
                : R.string.timeweather_weather_weizhi);
    }

    /**
     * Both tables are bounded, so a code that fits one but not the other shows "unknown" and is
     * not read out of range; a code of 3200 gives false.
     */
    private static boolean isKnownCode(int code) {
        return code >= 0 && code < TWConstants.weatherimgs.length
                && code < TWConstants.weathertexts.length;
    }

    /**
     * The widget's temperature in Celsius: "20" gives "20°C"; no value gives "--°C".
     */
    public static String getWidgetTemperatureTextByC(String temperature) {
        // An empty value gives "--°C".
        return degrees(temperature) + "C";
    }

    /**
     * The widget's temperature in Fahrenheit: "68" gives "68°F".
     */
    public static String getWidgetTemperatureTextByF(String temperature) {
        return degrees(temperature) + "F";
    }

    /**
     * A temperature of the detail page, whose °C/°F switch tells the unit: "20" gives "20°".
     */
    public static String getTemperatureTextByC(String temperature) {
        return degrees(temperature);
    }

    /**
     * The range of a forecast day on the detail page: "12", "20" gives "12° ~ 20°".
     */
    public static String getTemperatureTextByC(String low, String high) {
        return degrees(low) + " ~ " + degrees(high);
    }

    private static String degrees(String temperature) {
        // Trim drops spaces, so " 20 " gives "20°"; null or "" gives "--°", and a string of only
        // spaces gives "°".
        return (TextUtils.isEmpty(temperature) ? "--" : temperature.trim()) + "\u00b0";
    }

    /**
     * What the widget shows before any weather came: "choose a city" and the unknown weather.
     */
    public static NewWeatherDetailBean getPlaceHolderNewWeatherBean(Context context) {
        NewWeatherDetailBean bean = new NewWeatherDetailBean();
        bean.CityName = context.getString(R.string.new_weather_select_city_plz);
        bean.Country = context.getString(R.string.new_weather_unknow);
        // Other fields keep the values the bean was created with.
        bean.NowWeatherCode = TWConstants.weatherNotFound;
        return bean;
    }

    /**
     * The name of a forecast's week day ("Mon".."Sun", as the service writes it); a day that is
     * not known (the placeholder rows) gives "--".
     */
    public static int getWeekDayText(String day) {
        // The keys run in the same order as weathers_week, so key i picks entry i: "Mon" gives
        // weathers_week[0].
        String[] keys = {TWConstants.MON, TWConstants.TUE, TWConstants.WED, TWConstants.THU,
                TWConstants.FRI, TWConstants.SAT, TWConstants.SUN};
        for (int i = 0; i < keys.length; i++) {
            // "mon" and "MON" both match; a null day matches no key.
            if (keys[i].equalsIgnoreCase(day)) {
                return TWConstants.weathers_week[i];
            }
        }
        // Like the matches above, this is a string resource id and not the text itself.
        return R.string.new_weather_no_day;
    }

    /**
     * A forecast's date as month/day in the phone's order ("15 Dec 2025" gives "12/15"); a date
     * that is missing or not readable gives "".
     */
    public static String getDateText(NewWeatherDetial context, String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            // Locale.US reads English month names on a phone in any language. "15 Dec 2025" parses
            // to December 15.
            Date parsed = new SimpleDateFormat(FORECAST_DATE_FORMAT, Locale.US).parse(date.trim());
            // The output pattern comes from a string resource, so each language can choose its own
            // order of month and day.
            return new SimpleDateFormat(context.getString(R.string.new_weather_date_format),
                    Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return "";
        }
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
            // The sum is done in double: "20" gives 20*9/5+32 = 68, and "-3.5" gives 25.7, which
            // rounds to 26.
            return String.valueOf(Math.round(c * 9 / 5 + 32));
        } catch (NumberFormatException e) {
            // Text such as "--" comes back as it was.
            return celsius;
        }
    }
}
