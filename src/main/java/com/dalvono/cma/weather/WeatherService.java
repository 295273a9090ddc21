/*
 * Runs a started service whose own background looper thread turns each start intent's "info" extra
 * into work: locating the device, looking up a city by coordinates or by typed name, fetching a
 * forecast, or replaying cached city weather. onStartCommand posts the request to ServiceHandler,
 * which dispatches on infoType either to httpConnParse (blocking HTTP GET, then XML or JSON
 * parsing) or to the "currentcity" SharedPreferences cache. Results and failures are reported by
 * broadcasts built in notifyFinish and sendBroadCast. saveCurrentCity, SaveCurrentForecast and the
 * init path share that cache. The handler exists only once run() has prepared its looper, so
 * onStartCommand and onDestroy wait for it first.
 */
package com.dalvono.cma.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.weather.newWeather.NewWeatherService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements Runnable so the service object itself is the body of the worker thread started in
 * onCreate.
 */
public class WeatherService extends Service implements Runnable {
    static final String TAG = "WeatherService";
    /**
     * Written by the worker thread in run() and polled by the main thread in onDestroy; volatile
     * makes that write visible to the polling loop.
     */
    private volatile Looper mServiceLooper;
    /**
     * Published last in run(), so once onStartCommand sees it non-null the looper is already
     * prepared.
     */
    private volatile ServiceHandler mServiceHandler;

    LocalManager localManager;
    /**
     * Delay in milliseconds before setTimer collects whatever location the LocalManager has
     * gathered.
     */
    private int timerTime = 15000;

    @Override
    public void onCreate() {
        // Start up the thread running the service. Note that we create a
        // separate thread
        // because the service normally runs in the process's main thread,
        // which we don't
        // want to block. We also make it background priority so CPU-intensive
        // work will not disrupt our UI.
        super.onCreate();
        Thread thr = new Thread(null, this, "WeatherService");
        thr.start();
        localManager = new LocalManager(getBaseContext());
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Polls every 100 ms because the worker thread started in onCreate may not have reached
        // its handler setup when the first start command arrives; interruptions are swallowed and
        // the loop simply continues.
        while (mServiceHandler == null)
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                }
            }

        // Nothing is posted for a null intent, and START_NOT_STICKY keeps the system from
        // recreating the service just for this call.
        if (intent == null)
            return START_NOT_STICKY;

        // obtainMessage leaves what at 0, so these messages go to the handler's default branch,
        // never to DEFAULTWHAT (1); arg1 carries startId so stopSelf(msg.arg1) later stops only if
        // no newer start has arrived.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        // A missing "info" extra yields null, and the handler then calls stopSelf() with no id.
        msg.obj = intent.getSerializableExtra("info");
        mServiceHandler.sendMessage(msg);

        // If the process is killed before the work finishes, this return asks the system to
        // redeliver the same intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Location updates are removed before the looper is stopped, so the listener does not
        // outlive the service.
        recycleLocalManager();
        // Same wait as onStartCommand, in case the service is destroyed before run() has stored
        // its looper.
        while (mServiceLooper == null) {
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                }
            }
        }
        // quit makes Looper.loop() in run() return so the worker thread ends; pending messages,
        // including any setTimer callback, are dropped.
        mServiceLooper.quit();
    }

    @Override
    public void run() {
        // On Android a larger value means a lower scheduling priority, so network and parsing work
        // here yields CPU to the UI thread.
        android.os.Process.setThreadPriority(13);

        // Order matters: the no-argument Handler constructor binds to the current thread's looper,
        // so it must follow prepare(); loop() then blocks until onDestroy calls quit().
        Looper.prepare();
        mServiceLooper = Looper.myLooper();
        mServiceHandler = new ServiceHandler();
        Looper.loop();
    }

    /**
     * Synchronized on the service, the same monitor the waiting loops use; it is reached from the
     * worker thread and from onDestroy on the main thread.
     */
    public synchronized void recycleLocalManager() {
        localManager.removeUpdateListener();

    }

    /**
     * Starts a location request and schedules collection of its result timerTime milliseconds
     * later on the worker thread.
     */
    private void requestLocalManagerForLocation(boolean isRealLocate) {
        localManager.requestUpdate(isRealLocate);
        setTimer();
    }

    /**
     * Runs a blocking GET on the worker thread. The JSON city-search body goes to parseJsonCitys;
     * any other body goes to the SAX parser, and a parsed forecast is cached and rewrapped as
     * layer weather info before broadcasting. A null url from getURL fails inside the try block
     * and takes the catch path.
     */
    private void httpConnParse(URL url, int requestToHandler) {
        // Without a network, only codes 11, 1, 12, 15 and 8 broadcast a failure, as
        // tellLayerExceptionHint shows.
        if (!isNetworkConnected(getBaseContext()))
            tellLayerExceptionHint(requestToHandler);

        else {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Fifteen seconds each for connecting and reading, so a stalled server ends in an
                // exception within a bounded time.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                InputStream inputStream = conn.getInputStream();

                String result = readAsString(inputStream);
                // The city-name query asks for JSON, so its body bypasses the XML parser entirely.
                if (requestToHandler == TWConstants.REQUEST_SERVICE2SERVICE_FOR_JASONS) {
                    ResponseService2CityListForCityArrays info = parseJsonCitys(
                            result, requestToHandler);
                    notifyFinish(info);
                    return;
                }

                RequestResponseInfoBase info = parseString(result,
                        requestToHandler);
                // A null result means the XML could not be parsed into an info object; the failure
                // broadcast then depends on the request code.
                if (info == null) {
                    tellLayerExceptionHint(requestToHandler);
                    return;
                }
                // The forecast is written to the cache before broadcasting so a later init request
                // can replay it without the network.
                if (TWConstants.RESPONSE_HANDLER2SERVICE_FORECAST == info.infoType) {
                    SaveCurrentForecast((ResponseHandler2ServiceForecastInfo) info);
                    ResponseService2LayerWeatherInfo forecastInfo = new ResponseService2LayerWeatherInfo(
                            (ResponseHandler2ServiceForecastInfo) info);
                    notifyFinish(forecastInfo);
                } else
                    notifyFinish(info);

            } catch (Exception e) {
                // On an exception only these two request codes broadcast a failure; the city
                // lookup by coordinates sends nothing from here.
                if (requestToHandler == TWConstants.REQUEST_SERVICE2SERVICE_FOR_JASONS) {
                    sendBroadCast("com.dalvono.cma.weather.faillocate");
                } else {

                    if (requestToHandler == TWConstants.REQUEST_SERVICE2HANDLER_FOR_FORECAST)
                        sendBroadCast("com.dalvono.cma.weather.updatetemperature.failure");
                }
            } finally {
                // Runs on every path, including the early returns above, so the connection is
                // always released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * With isForceinit set, cached weather is sent only if a city is stored and nothing is
     * broadcast otherwise. Without it: no stored city broadcasts "without.location"; a cache older
     * than REFRESH_TIME re-announces the stored city through notifyFinish; a fresh cache replays
     * the stored weather.
     */
    private void initCityWeather(boolean isForceinit) {
        if (isForceinit) {
            if (!isSharepreferenceNull()) {
                sendSharepreferenceWeather();
            }
        } else {
            if (isSharepreferenceNull()) {
                sendBroadcast(new Intent(
                        "com.dalvono.cma.weather.without.location"));
            } else {
                if (isSharepreferenceOld()) {
                    ResponseCityInfo info = new ResponseCityInfo(
                            getRootKeyFromSharepreference("name"),
                            getRootKeyFromSharepreference("woeid"));
                    notifyFinish(info);
                } else {
                    sendSharepreferenceWeather();
                }
            }
        }
    }

    /**
     * Broadcasts only when no location was obtained; a non-null location produces no broadcast.
     */
    private void notifyLocation(Object loc) {
        if (loc == null) {
            Intent intent = new Intent(
                    "com.dalvono.cma.weather.locate.and.readhistory.fail");
            sendBroadcast(intent);
        }
    }

    /**
     * Rebuilds today's weather from the "forecast0" JSON string; when nothing is cached, the " "
     * default is not valid JSON, the JSONException is swallowed and nothing is broadcast.
     */
    private void sendSharepreferenceWeather() {
        String todayWeather = getRootKeyFromSharepreference("forecast0");
        String cityname = getRootKeyFromSharepreference("name");
        String woeid = getRootKeyFromSharepreference("woeid");
        String cORf = getRootKeyFromSharepreference("cORf");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(todayWeather);
            String low = jsonObject.getString("low");
            String high = jsonObject.getString("high");
            String code = jsonObject.getString("code");
            ResponseService2LayerInitInfo initInfo = new ResponseService2LayerInitInfo(
                    cityname, woeid, low, high, Integer.parseInt(code), cORf);
            notifyFinish(initInfo);
        } catch (JSONException e) {
        }

    }

    /**
     * Returns null for a malformed string instead of throwing.
     */
    private URL getURL(String urlsString) {
        URL url = null;
        try {
            url = new URL(urlsString);
        } catch (MalformedURLException e) {
        }
        return url;
    }

    /**
     * False when the context is null or there is no active network.
     */
    private boolean isNetworkConnected(Context context) {

        if (context != null) {

            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mNetworkInfo != null) {

                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * A single space is the default passed to getString, so it stands for "no woeid stored".
     */
    private boolean isSharepreferenceNull() {
        String result = getSharedPreferences("currentcity",
                MODE_PRIVATE).getString("woeid", " ");
        return " ".equals(result);

    }

    /**
     * Treats the cache as stale when no woeid is stored or no save time exists; otherwise compares
     * its age with REFRESH_TIME.
     */
    private boolean isSharepreferenceOld() {
        boolean isNull = true;
        SharedPreferences sharedPreferences = getSharedPreferences("currentcity",
                MODE_PRIVATE);
        String result = sharedPreferences.getString("woeid", " ");
        if (!" ".equals(result)) {
            long currenttime = System.currentTimeMillis();

            long oldtime;
            String old = sharedPreferences.getString("time", " ");
            if (!old.equals(" ")) {
                oldtime = Long.parseLong(old);
                // Strictly greater: a cache saved at t=1,000,000 ms and read at exactly 1,000,000
                // + REFRESH_TIME is still fresh, and one millisecond later it is stale.
                isNull = currenttime - oldtime > TWConstants.REFRESH_TIME ? true
                        : false;
            }
        }
        return isNull;
    }

    /**
     * Sends an action-only broadcast with no extras.
     */
    private void sendBroadCast(String broadCast) {
        Intent intent = new Intent();
        intent.setAction(broadCast);
        sendBroadcast(intent);
    }

    /**
     * Maps a request code to a failure broadcast: forecast updates get
     * "updatetemperature.failure", location and city lookups get "faillocate", and auto queries
     * get "query.failure"; any other code is silent.
     */
    private void tellLayerExceptionHint(int requestToHandler) {
        if (TWConstants.REQUEST_SERVICE2HANDLER_FOR_FORECAST == requestToHandler)
            sendBroadCast("com.dalvono.cma.weather.updatetemperature.failure");
        else {
            if (TWConstants.RESPONSE_LOCALMANAGER2SERVICE_LOCATION == requestToHandler || TWConstants.REQUEST_SERVICE2HANDLER_FOR_CITY == requestToHandler || TWConstants.REQUEST_SERVICE2SERVICE_FOR_JASONS == requestToHandler)
                sendBroadCast("com.dalvono.cma.weather.faillocate");
            else {
                if (TWConstants.RESPONSE_CITYLIST2SERVICE_QUERY_AUTO == requestToHandler)
                    sendBroadCast("com.dalvono.cma.weather.query.failure");
            }
        }
    }

    /**
     * Appends "\n" after each line because readLine strips terminators. An IOException mid-stream
     * returns whatever was read so far, and bytes are decoded with the platform's default charset.
     */
    private String readAsString(InputStream inputstream) {
        String resultData = "";// 保存结果
        InputStreamReader isr = new InputStreamReader(inputstream);
        BufferedReader buffer = new BufferedReader(isr);
        String inputLine;

        try {
            while ((inputLine = buffer.readLine()) != null) {
                resultData += inputLine + "\n";
            }
        } catch (IOException e) {
        }
        return resultData;
    }

    /**
     * Returns the info object that ParseHandler built for this request code, or null when setting
     * up or running the parser throws.
     */
    private RequestResponseInfoBase parseString(String resultData,
            int requestToHandler) {
        // 创建SAXParserFactory实例并生成一个SAXParser
        RequestResponseInfoBase timeWeatherInfo = null;
        SAXParserFactory webspf = SAXParserFactory.newInstance();
        // ParseHandler matches elements by local name, which only a namespace-aware parser gives
        webspf.setNamespaceAware(true);
        // SAXParser独立解析器,线程不安全
        SAXParser webParser;
        XMLReader xmlReader = null;
        try {
            webParser = webspf.newSAXParser();
            xmlReader = webParser.getXMLReader();
            ParseHandler mHandler = new ParseHandler(requestToHandler);

            xmlReader.setContentHandler(mHandler);
            // Do not resolve external entities from the downloaded document
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e) {
        }

        try {
            StringReader stringReader = new StringReader(resultData);
            InputSource inputSource = new InputSource(stringReader);

            try {
                // parse is synchronous, so the content handler has seen the whole document before
                // getInfo is read.
                xmlReader.parse(inputSource);
                timeWeatherInfo = ((ParseHandler) xmlReader.getContentHandler())
                        .getInfo();
                return timeWeatherInfo;
            } catch (IOException e1) {

            }
        } catch (SAXException e) {
        }
        return null;
    }

    /**
     * Reads query.count: for 0, cityArrays is set to null to mean no matches. For 1, results.place
     * is a single object; for more, it is an array. Each place becomes a map with woeid, name,
     * country content and admin1 to admin3 content. Any exception is printed and the partly filled
     * result is returned.
     */
    public ResponseService2CityListForCityArrays parseJsonCitys(
            String resultdata, int requestType) {
        ResponseService2CityListForCityArrays mCityArrays = new ResponseService2CityListForCityArrays();
        try {
            int count = new JSONObject(resultdata).optJSONObject("query")
                    .getInt("count");
            if (count == 0) {
                mCityArrays.cityArrays = null;
                return mCityArrays;
            } else if (count == 1) {
                JSONObject cityObject = new JSONObject(resultdata)
                        .optJSONObject("query").optJSONObject("results")
                        .optJSONObject("place");
                HashMap<String, String> cityHashMap = new HashMap<String, String>();
                cityHashMap.put("woeid", cityObject.optString("woeid"));
                cityHashMap.put("name", cityObject.optString("name"));
                cityHashMap.put("country",
                        cityObject.optJSONObject("country").optString(
                                "content"));
                for (int j = 1; j <= 3; j++) {
                    // An admin level whose value is JSON null reads back from optString as the
                    // text "null" and is left out of the map.
                    if (!cityObject.optString("admin" + j).equals("null")) {
                        cityHashMap.put("admin" + j, cityObject
                                .optJSONObject("admin" + j).optString("content"));
                    }
                }
                mCityArrays.cityArrays.add(cityHashMap);
                return mCityArrays;
            }

            // Reached only when count is above one, where the service returns places as an array.
            JSONArray citysArray = new JSONObject(resultdata)
                    .optJSONObject("query").optJSONObject("results")
                    .optJSONArray("place");
            int len = citysArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject cityObject = citysArray.optJSONObject(i);
                HashMap<String, String> cityHashMap = new HashMap<String, String>();
                cityHashMap.put("woeid", cityObject.optString("woeid"));
                cityHashMap.put("name", cityObject.optString("name"));
                cityHashMap.put("country",
                        cityObject.optJSONObject("country").optString(
                                "content"));
                for (int j = 1; j <= 3; j++) {
                    if (!cityObject.optString("admin" + j).equals("null")) {
                        cityHashMap.put("admin" + j, cityObject
                                .optJSONObject("admin" + j).optString("content"));
                    }
                }
                mCityArrays.cityArrays.add(cityHashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCityArrays;
    }

    class Data {
        String countString;
        plaCE plaCE;
        String queryString;
    }

    class plaCE {

    }

    /**
     * Picks the broadcast action from infoType and always attaches the info object as the "info"
     * extra; an unrecognised type is still broadcast, with no action set.
     */
    private void notifyFinish(RequestResponseInfoBase info) {
        Intent intent = new Intent();

        switch (info.infoType) {
        case TWConstants.RESPONSE_SERVICE2LAYER_WEATHER:
            intent.setAction("com.dalvono.cma.weather.updatetemperature");
            break;
        case TWConstants.RESPONSE_HANDLER2SERVICE_CITY:
        case TWConstants.RESPONSE_CITYLIST2SERVICE_SELECTEDCITY:
            intent.setAction("com.dalvono.cma.weather.toCityChanged");
            // saveCurrentCity may overwrite cityNameStr with the located city name before the
            // extra is attached, so the broadcast carries the name actually stored.
            saveCurrentCity((ResponseCityInfo) info);
            break;
        case TWConstants.RESPONSE_SERVICE2CITYLIST_CITY_ARRAYS:
            intent.setAction("com.dalvono.cma.weather.auto.complete.citys");
            break;
        case TWConstants.RESPONSE_SERVICE2LAYER_INIT:
            intent.setAction("com.dalvono.cma.weather.initcity");
            break;
        default:
            break;
        }

        intent.putExtra("info", info);
        sendBroadcast(intent);
        return;
    }

    /**
     * Constructed inside run(), so every message and posted runnable executes on the background
     * looper thread.
     */
    private final class ServiceHandler extends Handler {
        private final int DEFAULTWHAT = 1;

        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Collects the location result and stops listening; start commands never use this what
            // value.
            case DEFAULTWHAT:
                localManager.getResult();
                recycleLocalManager();
                break;

            default:
                // stopSelf() without a start id stops the service even if newer start requests are
                // still pending.
                if (msg.obj == null) {
                    stopSelf();
                    break;
                }

                RequestResponseInfoBase info = (RequestResponseInfoBase) msg.obj;
                switch (info.infoType) {
                // Returns before stopSelf so the service stays started while the location request
                // is outstanding.
                case TWConstants.RESPONSE_CITYLIST2SERVICE_LOCATE:
                    requestLocalManagerForLocation(true);
                    setTimer();
                    return;
                // Looks up the city for the reported coordinates, then falls through to
                // stopSelf(msg.arg1) once the blocking request has finished.
                case TWConstants.RESPONSE_LOCALMANAGER2SERVICE_LOCATION:
                    httpConnParse(
                            getURL(makeUrlLocationToCity(
                                    ((ResponseLocalManager2ServiceLocationInfo) msg.obj).latitude,
                                    ((ResponseLocalManager2ServiceLocationInfo) msg.obj).longitude)),
                            TWConstants.REQUEST_SERVICE2HANDLER_FOR_CITY);

                    break;
                case TWConstants.RESPONSE_CITYLIST2SERVICE_SELECTEDCITY:
                    notifyFinish(info);
                    break;
                case TWConstants.REQUEST_LAYER2SERVICE_UPDATE_WEATHER:
                    httpConnParse(
                            getURL(makeUrlIdToWeather(
                                    ((RequestLayer2ServiceForUpdateWeather) info).woeid,
                                    ((RequestLayer2ServiceForUpdateWeather) info).cORf)),
                            TWConstants.REQUEST_SERVICE2HANDLER_FOR_FORECAST);
                    break;
                // Returns without stopSelf, leaving the service started after the name query
                // completes.
                case TWConstants.RESPONSE_CITYLIST2SERVICE_QUERY_AUTO:
                    httpConnParse(
                            getURL(makeUrlCityToAutoWoeid(((ResponseCityList2ServiceForQueryAuto) msg.obj).cityname)),
                            TWConstants.REQUEST_SERVICE2SERVICE_FOR_JASONS);
                    return;
                    
                case TWConstants.REQUEST_LAYER2SERVICE_INIT:
                    initCityWeather(((RequestLayer2ServiceForInit) msg.obj).isForceinit);
                    return;
                default:
                    break;
                }
                // stopSelf with this start id stops the service only if it was the most recent
                // start request.
                stopSelf(msg.arg1);
                break;
            }
        }
    }

    /**
     * The city name found by the LocalManager wins over the response's name and is written back
     * into info; the woeid always comes from the response.
     */
    private void saveCurrentCity(ResponseCityInfo info) {

        SharedPreferences sharedPreferences = getSharedPreferences("currentcity",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String city = localManager.mCity;
        if (TextUtils.isEmpty(city)) {
            editor.putString("name", info.cityNameStr);
        } else {
            editor.putString("name", city);
            info.cityNameStr = city;
        }

        editor.putString("woeid", info.woeidStr);
        // commit writes synchronously, so the cache is updated before the widget preference
        // changes and NewWeatherService is started below.
        editor.commit();
        // the widget's city, fetched at once as the city list's choice is
        BasePreference.getInstance().setWeatherCurrentCityWoeid(info.woeidStr);
        startService(new Intent(this, NewWeatherService.class).putExtra(
                NewWeatherService.KEY_UPDATE_WEATHER_RIGHT_NOW,
                NewWeatherService.VALUE_UPDATE_WEATHER_RIGHT_NOW));
    }

    /**
     * Stores forecasts as forecast0 to forecastN-1, where forecast0 is the entry
     * sendSharepreferenceWeather reads, and stores the save time as decimal milliseconds for
     * isSharepreferenceOld. For example, three forecasts write forecast0, forecast1 and forecast2.
     */
    public void SaveCurrentForecast(ResponseHandler2ServiceForecastInfo weatherInfo) {

        SharedPreferences sharedPreferences = getSharedPreferences("currentcity",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < weatherInfo.forcasts.size(); i++) {
            editor.putString("forecast" + i, weatherInfo.forcasts.get(i));
        }
        editor.putString("cORf", weatherInfo.temperatureCorF);
        editor.putString("time", System.currentTimeMillis() + "");
        editor.commit();
    }

    /**
     * Returns " " for a missing key, the same sentinel the staleness checks compare against.
     */
    private String getRootKeyFromSharepreference(String key) {
        String result = getSharedPreferences(
                "currentcity", MODE_PRIVATE).getString(key, " ");

        return result;
    }

    /**
     * The unit is lower-cased, so "C" becomes "c"; cORf must not be null.
     */
    private String makeUrlIdToWeather(String woeid, String cORf) {
        String woeid_weather = "http://weather.yahooapis.com/forecastrss?w="
                + woeid + "&u=" + cORf.toLowerCase();
        return woeid_weather;
    }

    /**
     * The coordinate strings are inserted into the query as given, without URL encoding.
     */
    private String makeUrlLocationToCity(String latitude, String longitude) {
        String location_city = "http://api.flickr.com/services/rest/?method=flickr.places.findByLatLon&api_key=YOUR_FLICKR_API_KEY&lat=" + 
        		 latitude + "&lon=" + longitude + "&accuracy=11&format=rest";
        return location_city;
    }

    /**
     * The single-argument URLEncoder.encode uses the platform's default encoding, so "san jose"
     * becomes "san+jose". The trailing "*" asks the query for names that begin with the typed
     * text.
     */
    private String makeUrlCityToAutoWoeid(String cityname) {
        String city_query_woeid = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.places%20where%20text%3D%22"
                + URLEncoder.encode(cityname)
                + "*%22and%20placeTypeName%3D%22Town%22%20&format=json";
        return city_query_woeid;
    }

    /**
     * Collects the location result after timerTime milliseconds on the worker thread, even if an
     * update already arrived; quitting the looper first drops this callback.
     */
    private void setTimer() {
        mServiceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                localManager.getResult();
                recycleLocalManager();
            }
        }, timerTime);
    }
}
