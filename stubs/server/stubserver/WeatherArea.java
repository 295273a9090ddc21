/*
 * Answers the weather widget's four web services from an in-memory table of fifteen cities,
 * computing each day's weather from a city's climate and the UTC date, so the same city and day
 * always give the same low, high and condition.
 */
package stubserver;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The weather widget's services (com.dalvono.cma.weather), answering from the area's own table of
 * cities: each has an id (woeid), a region, a country, a place on the globe and a climate (the mean
 * temperature of its year, how far summer and winter swing from it, the half of the world it lies
 * in). The weather is computed from the climate and the day (UTC): the season's temperature moved
 * by the day's own weather, a day that is warmest at 15:00, and a condition that follows from the
 * city and the day.
 * <ul>
 * <li>http://weather.yahooapis.com/forecastrss?w=WOEID&amp;u=c|f: the weather of a city as XML:
 * {@code <weather><location city region country/><condition text code temp date/>} and five
 * {@code <forecast day date low high text code/>} (day "Mon".."Sun", date "15 Dec 2025"), in
 * Celsius (u=c or no u) or Fahrenheit (u=f). w missing: HTTP 400; a city not in the table: 404.</li>
 * <li>http://query.yahooapis.com/v1/public/yql?q=...text="NAME*"...&amp;format=json: the towns
 * whose name starts with NAME (any case), as JSON {"query":{"count":N,"results":{"place":...}}}:
 * results null for none, place one object for one town, an array for more; each place has woeid,
 * name, country {content} and admin1..admin3 ({content} or null). A q without text="...":
 * HTTP 400.</li>
 * <li>http://api.flickr.com/services/rest/?method=flickr.places.findByLatLon&amp;lat=..&amp;lon=..:
 * the city of the table nearest that point within 50 km, as XML {@code <rsp stat="ok"><places
 * total="1"><place woeid woe_name name/></places></rsp>} (total="0" and no place for none); another
 * method or a lat or lon that is not a number: {@code <rsp stat="fail"><err code msg/></rsp>}.</li>
 * <li>http://freegeoip.net/json/: the place of the caller's address as JSON {ip, city, latitude,
 * longitude}; the area knows the place of no address, so it answers as for a reserved one: an
 * empty city at 0, 0.</li>
 * </ul>
 */
public final class WeatherArea implements Area {
    /** The condition codes the area gives (codes of the widget's tables) and their words. */
    private static final int[] CODES = {32, 30, 26, 11, 4, 20};
    private static final String[] TEXTS = {"Sunny", "Partly Cloudy", "Cloudy", "Showers",
            "Thunderstorms", "Foggy"};
    private static final int SNOW = 16;
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM yyyy",
            Locale.US);

    /** One city of the table. */
    public static final class City {
        public final String woeid;
        public final String name;
        public final String region;
        public final String country;
        final double meanC;
        final double swingC;
        final boolean south;
        public final double latitude;
        public final double longitude;

        City(String woeid, String name, String region, String country, double meanC,
                double swingC, boolean south, double latitude, double longitude) {
            this.woeid = woeid;
            this.name = name;
            this.region = region;
            this.country = country;
            this.meanC = meanC;
            this.swingC = swingC;
            this.south = south;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** The weather of one day of a city, in whole degrees Celsius. */
    public static final class Day {
        public final LocalDate date;
        public final int lowC;
        public final int highC;
        public final int code;
        public final String text;

        Day(LocalDate date, int lowC, int highC, int code, String text) {
            this.date = date;
            this.lowC = lowC;
            this.highC = highC;
            this.code = code;
            this.text = text;
        }
    }

    private final Map<String, City> cities = new LinkedHashMap<String, City>();
    /** The temperature (Celsius) of the last weather the area served, by woeid. */
    private final Map<String, Integer> served = new LinkedHashMap<String, Integer>();

    public WeatherArea() {
        add(new City("100001", "New York", "New York", "United States", 13, 12, false,
                40.71, -74.01));
        add(new City("100002", "Los Angeles", "California", "United States", 19, 4, false,
                34.05, -118.24));
        add(new City("100003", "San Jose", "California", "United States", 16, 5, false,
                37.34, -121.89));
        add(new City("100004", "San Francisco", "California", "United States", 14, 3, false,
                37.77, -122.42));
        add(new City("100005", "Santiago", "Santiago Metropolitan", "Chile", 15, 6, true,
                -33.45, -70.67));
        add(new City("100006", "Paris", "Ile-de-France", "France", 12, 8, false,
                48.86, 2.35));
        add(new City("100007", "London", "England", "United Kingdom", 11, 7, false,
                51.51, -0.13));
        add(new City("100008", "Berlin", "Berlin", "Germany", 10, 10, false,
                52.52, 13.41));
        add(new City("100009", "Beijing", "Beijing", "China", 13, 15, false,
                39.9, 116.41));
        add(new City("100010", "Tokyo", "Tokyo", "Japan", 16, 10, false,
                35.68, 139.65));
        add(new City("100011", "Sydney", "New South Wales", "Australia", 18, 5, true,
                -33.87, 151.21));
        add(new City("100012", "Rio de Janeiro", "Rio de Janeiro", "Brazil", 24, 3, true,
                -22.91, -43.17));
        add(new City("100013", "Dubai", "Dubai", "United Arab Emirates", 28, 8, false,
                25.2, 55.27));
        add(new City("100014", "Moscow", "Moscow Federal City", "Russia", 6, 13, false,
                55.76, 37.62));
        add(new City("100015", "Vancouver", "British Columbia", "Canada", 11, 7, false,
                49.28, -123.12));
    }

    private void add(City city) {
        cities.put(city.woeid, city);
    }

    @Override
    public void register(Routes routes) {
        routes.add("weather.yahooapis.com", "/forecastrss", this::forecast);
        routes.add("query.yahooapis.com", "/v1/public/yql", this::places);
        routes.add("api.flickr.com", "/services/rest/", this::placeByLatLon);
        routes.add("freegeoip.net", "/json/", this::addressPlace);
    }

    /** The cities of the table, in its order. */
    public synchronized List<City> cities() {
        return new ArrayList<City>(cities.values());
    }

    /** The temperature (Celsius) the area last sent for a city, or null if it sent none. */
    public synchronized Integer servedTemperatureC(String woeid) {
        return served.get(woeid);
    }

    /** The weather of a city on a day. */
    public Day day(City city, LocalDate date) {
        // the season: warmest in mid-July in the north, mid-January in the south
        double phase = 2 * Math.PI * (date.getDayOfYear() - 196) / 365.25;
        double season = city.meanC + (city.south ? -1 : 1) * city.swingC * Math.cos(phase);
        // the weather of the day moves it by up to 3 degrees either way
        int mix = city.woeid.hashCode() * 31 + (int) date.toEpochDay();
        int swing = Math.floorMod(mix * 17, 7) - 3;
        int low = (int) Math.round(season - 5) + swing;
        int high = (int) Math.round(season + 4) + swing;
        int pick = Math.floorMod(mix, CODES.length);
        int code = CODES[pick];
        String text = TEXTS[pick];
        if (high <= 0 && code == 11) {
            code = SNOW;
            text = "Snow";
        }
        return new Day(date, low, high, code, text);
    }

    /** The temperature of a city at a time (UTC): the day's low at 03:00, its high at 15:00. */
    public int temperatureC(City city, LocalDateTime time) {
        Day day = day(city, time.toLocalDate());
        double hour = time.getHour() + time.getMinute() / 60.0;
        double warmth = (1 - Math.cos(2 * Math.PI * (hour - 3) / 24)) / 2;
        return (int) Math.round(day.lowC + (day.highC - day.lowC) * warmth);
    }

    private synchronized Reply forecast(Request request) {
        String woeid = request.param("w");
        if (woeid == null || woeid.trim().isEmpty()) {
            return Reply.text(400, "w (the place's woeid) is missing");
        }
        City city = cities.get(woeid.trim());
        if (city == null) {
            return Reply.text(404, "no place " + woeid);
        }
        boolean fahrenheit = "f".equalsIgnoreCase(request.param("u"));
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        int temperature = temperatureC(city, now);
        served.put(city.woeid, temperature);
        Day today = day(city, now.toLocalDate());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // A bare weather element is written, unlike the Yahoo feed, which puts location, condition
        // and forecast as yweather elements inside an RSS channel and item.
        xml.append("<weather unit=\"").append(fahrenheit ? "F" : "C").append("\">\n");
        xml.append("  <location city=\"").append(escape(city.name)).append("\" region=\"")
                .append(escape(city.region)).append("\" country=\"").append(escape(city.country))
                .append("\"/>\n");
        xml.append("  <condition text=\"").append(today.text).append("\" code=\"")
                .append(today.code).append("\" temp=\"").append(unit(temperature, fahrenheit))
                .append("\" date=\"").append(now.toLocalDate().format(DATE)).append("\"/>\n");
        for (int i = 0; i < 5; i++) {
            Day day = day(city, now.toLocalDate().plusDays(i));
            xml.append("  <forecast day=\"").append(DAYS[day.date.getDayOfWeek().getValue() - 1])
                    .append("\" date=\"").append(day.date.format(DATE)).append("\" low=\"")
                    .append(unit(day.lowC, fahrenheit)).append("\" high=\"")
                    .append(unit(day.highC, fahrenheit)).append("\" text=\"").append(day.text)
                    .append("\" code=\"").append(day.code).append("\"/>\n");
        }
        xml.append("</weather>\n");
        return Reply.bytes(200, "text/xml; charset=utf-8",
                xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static long unit(int celsius, boolean fahrenheit) {
        return fahrenheit ? Math.round(celsius * 9 / 5.0 + 32) : celsius;
    }

    private static final Pattern TEXT = Pattern.compile("text\\s*=\\s*\"([^\"]*)\"");

    private synchronized Reply places(Request request) {
        String q = request.param("q");
        Matcher m = q == null ? null : TEXT.matcher(q);
        if (m == null || !m.find()) {
            return Reply.text(400, "q must hold text=\"NAME*\"");
        }
        // Only the text="..." part of q is read; the table, the select list and any other
        // condition of the statement are ignored, unlike YQL, which runs the whole statement.
        String prefix = m.group(1).replace("*", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
        for (City city : cities.values()) {
            if (!prefix.isEmpty() && city.name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                Map<String, Object> place = new LinkedHashMap<String, Object>();
                place.put("woeid", city.woeid);
                place.put("name", city.name);
                place.put("country", content(city.country));
                place.put("admin1", content(city.region));
                place.put("admin2", null);
                place.put("admin3", null);
                places.add(place);
            }
        }
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        query.put("count", places.size());
        // The query object holds count, lang and results only; YQL also sends a created timestamp,
        // which this stub leaves out.
        query.put("lang", "en-US");
        Map<String, Object> results = null;
        if (!places.isEmpty()) {
            results = new LinkedHashMap<String, Object>();
            results.put("place", places.size() == 1 ? places.get(0) : places);
        }
        query.put("results", results);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("query", query);
        byte[] body = new GsonBuilder().serializeNulls().create().toJson(reply)
                .getBytes(StandardCharsets.UTF_8);
        return Reply.bytes(200, "application/json; charset=utf-8", body);
    }

    private synchronized Reply placeByLatLon(Request request) {
        double lat;
        double lon;
        // No api_key is asked for, unlike Flickr, which fails a call that has no valid key.
        try {
            lat = Double.parseDouble(String.valueOf(request.param("lat")));
            lon = Double.parseDouble(String.valueOf(request.param("lon")));
        } catch (NumberFormatException e) {
            return rest("<err code=\"3\" msg=\"Required arguments missing\"/>");
        }
        // Lat and lon are parsed before the method is checked, so a request naming another method
        // and lacking numbers gets code 3, whereas Flickr reports an unknown method as code 112
        // whatever its other arguments.
        if (!"flickr.places.findByLatLon".equals(request.param("method"))) {
            return rest("<err code=\"112\" msg=\"Method not found\"/>");
        }
        City nearest = null;
        double best = 50;
        for (City city : cities.values()) {
            double km = distanceKm(lat, lon, city.latitude, city.longitude);
            if (km <= best) {
                best = km;
                nearest = city;
            }
        }
        StringBuilder places = new StringBuilder("<places latitude=\"").append(lat)
                .append("\" longitude=\"").append(lon).append("\" accuracy=\"11\" total=\"")
                .append(nearest == null ? 0 : 1).append("\">");
        if (nearest != null) {
            places.append("<place woeid=\"").append(nearest.woeid).append("\" latitude=\"")
                    .append(nearest.latitude).append("\" longitude=\"").append(nearest.longitude)
                    .append("\" place_type=\"locality\" woe_name=\"").append(escape(nearest.name))
                    .append("\" name=\"").append(escape(nearest.name + ", " + nearest.region + ", "
                    + nearest.country)).append("\"/>");
        }
        return rest(places.append("</places>").toString());
    }

    private static Reply rest(String content) {
        String stat = content.startsWith("<err") ? "fail" : "ok";
        return Reply.bytes(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding="
                + "\"utf-8\" ?>\n<rsp stat=\"" + stat + "\">" + content + "</rsp>\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The great-circle distance of two points. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private Reply addressPlace(Request request) {
        // Only four fields are sent, unlike freegeoip, whose reply also holds country, region, zip
        // code and time zone fields.
        Map<String, Object> place = new LinkedHashMap<String, Object>();
        place.put("ip", request.remoteAddress());
        place.put("city", "");
        place.put("latitude", 0);
        place.put("longitude", 0);
        return Reply.json(200, place);
    }

    private static Map<String, String> content(String value) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("content", value);
        return map;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
