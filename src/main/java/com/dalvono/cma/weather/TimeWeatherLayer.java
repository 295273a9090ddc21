/*
 * Shows a launcher workspace widget that combines a clock child view with the current weather:
 * location, icon, description and temperature. After inflation it binds the child views, moves a
 * saved city id out of an older preferences file, and applies theme colors. On attach it fills the
 * views from the weather XML cached in BasePreference, starts the shared NewWeatherService through
 * a static reference count, and registers a receiver that redraws from
 * NewWeatherService.sNewWeatherBean or recolors on broadcasts. Detach unregisters the receiver and
 * lowers the count. Click handlers open city list, weather detail, alarm or calendar activities.
 */
package com.dalvono.cma.weather;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.cma.weather.newWeather.NewWeatherDetailBean;
import com.dalvono.cma.weather.newWeather.NewWeatherDetial;
import com.dalvono.cma.weather.newWeather.NewWeatherService;
import com.dalvono.cma.weather.newWeather.NewWeatherUtils;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;

import java.util.List;

public class TimeWeatherLayer extends FrameLayout implements View.OnClickListener, ICmaWidgetLayer {

    private TimeLayer mTimerWidget;

    private TextView mTvLocation;
    private TextView mTvWeatherText; // 天气文字描述
    private TextView mTvTemperature; // 温度
    /**
     * Non-null only between attach and detach; the null check in onAttachedToWindow keeps a second
     * attach from registering a second receiver.
     */
    private Layer_Receiver mReceiver;
    // 天气的图标
    private ImageView mImgWeather;
    private LinearLayout mllWeatherContainer;

    /**
     * Shared by every instance: the widgets attached. The first one starts the weather service,
     * the last one to leave stops it.
     */
    private static int sNewWeatherInstinceCount = 0;

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
     * and findViewById can reach them; every other method that touches these fields needs this to
     * have run first.
     */
    private void initViews() {
         LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           inflater.inflate(R.layout.new_weather_widget, this, true);
        
        mllWeatherContainer = (LinearLayout) findViewById(R.id.ll_weather_container);
        mTimerWidget = (TimeLayer) findViewById(R.id.time_widget);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvWeatherText = (TextView) findViewById(R.id.tv_weather);
        mTvTemperature = (TextView) findViewById(R.id.tv_temperature);
        mImgWeather = (ImageView) findViewById(R.id.iv_weather);
        mTimerWidget.setGravity(Gravity.TOP);
        mllWeatherContainer.setOnClickListener(weatherContainerClickListener);
        mTvLocation.setOnClickListener(locationCliclListener);
    }

    /**
     * Moves a city id from the older "currentcity" preferences into BasePreference, but only when
     * the old value is non-empty and the new one is empty; the old entry is then cleared. If both
     * are set, the old entry stays and the BasePreference value wins.
     */
    private void initData() {
        SharedPreferences oldPerferrence = getContext().getSharedPreferences("currentcity", Context.MODE_PRIVATE);
        BasePreference basePerference = BasePreference.getInstance();
        String oldWoeidString = oldPerferrence.getString("woeid", null);
        String newWoeidString = basePerference.getWeatherCurrentCityWoeid();
        if (!TextUtils.isEmpty(oldWoeidString)) {
            if (TextUtils.isEmpty(newWoeidString)) {
                basePerference.setWeatherCurrentCityWoeid(oldWoeidString);
                oldPerferrence.edit().putString("woeid", null).commit();
            }
        }
    }

    public TimeWeatherLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeWeatherLayer(Context context) {
        super(context);
    }

    /**
     * The count is a plain static int with no locking, so it depends on attach and detach running
     * on the UI thread. For example, with two widgets attached the first start call sends the
     * intent and the count reaches 2.
     */
    private void startNewWeatherService() {
        // Only the instance that finds the count at 0 starts the service; each one raises it.
        if (sNewWeatherInstinceCount == 0) {
            Intent startIntent = new Intent();
            startIntent.setClass(getContext(), NewWeatherService.class);
            getContext().startService(startIntent);
        }
        sNewWeatherInstinceCount++;
    }

    private void stopNewWeatherService() {
        // Continuing the example, detaching one widget drops the count to 1 and nothing stops; the
        // second detach reaches 0, stops the service and drops the shared parsed result.
        sNewWeatherInstinceCount--;
        if (sNewWeatherInstinceCount == 0) {
            Intent stopIntent = new Intent();
            stopIntent.setClass(getContext(), NewWeatherService.class);
            getContext().stopService(stopIntent);
            NewWeatherService.sNewWeatherBean = null;
        }
    }

    /**
     * 根据bean刷新界面
     * 
     * @param nwdb
     */
    private void updateUIByBean(NewWeatherDetailBean nwdb) {

        if (nwdb != null) {
            String locationString = getResources().getString(R.string.new_weather_unknow);
            if (!TextUtils.isEmpty(nwdb.CityName)) {
                locationString = nwdb.CityName;
            }
            mTvLocation.setText(locationString);
            NewWeatherUtils.setWeatherImg(mImgWeather, nwdb.NowWeatherCode);
            NewWeatherUtils.setWeatherText(mTvWeatherText, nwdb.NowWeatherCode);
            if (nwdb.Forecasts.size() > 0) {
                BasePreference basePerference = BasePreference.getInstance();
                if (basePerference.getWeatherTemperatureType() == NewWeatherDetial.TemperatureTypeEnum.C.value) {
                    mTvTemperature.setText(NewWeatherUtils.getWidgetTemperatureTextByC(nwdb
                            .NowTemperatureC));
                } else {
                    mTvTemperature.setText(NewWeatherUtils.getWidgetTemperatureTextByF(nwdb
                            .NowTemperatureF));
                }
            }
        }
    }

    /**
     * 由本地的xml信息初始化天气小部件
     */
    private void initDataByLocalXML() {
        BasePreference basePerference = BasePreference.getInstance();
        String xmlString = basePerference.getWeatherXML();
        NewWeatherDetailBean newWeatherDetailBean = null;
        if (!TextUtils.isEmpty(xmlString)) {
            newWeatherDetailBean = NewWeatherService.parseString(xmlString);
            updateUIByBean(newWeatherDetailBean);
        } else {
            newWeatherDetailBean = NewWeatherUtils.getPlaceHolderNewWeatherBean(getContext());
        }
        updateUIByBean(newWeatherDetailBean);

    }

    /**
     * An inner class, so it can reach the outer widget's updateUIByBean, updateColor and
     * getContext. Both weather actions redraw from the service's static bean rather than from
     * intent extras.
     */
    public class Layer_Receiver extends BroadcastReceiver {
        IntentFilter filter;

        public Layer_Receiver() {
            filter = new IntentFilter();
            filter.addAction("action_get_weather_scuess");
            filter.addAction("action_changed_temperature_type");
            filter.addAction("action_theme_changed");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_get_weather_scuess")) {
                updateUIByBean(NewWeatherService.sNewWeatherBean);
            } else if (intent.getAction().equals("action_changed_temperature_type")) {
                updateUIByBean(NewWeatherService.sNewWeatherBean);
            } else if (intent.getAction().equals("action_theme_changed")) {
                updateColor();
            }
        }

        /**
         * Any registration exception is swallowed, leaving the receiver unregistered while
         * mReceiver stays non-null.
         */
        public void registSelf() {
            try {
                getContext().registerReceiver(this, filter);
            } catch (Exception re) {
            }
        }

        /**
         * Paired with registSelf; onDetachedFromWindow calls it only while mReceiver is set.
         */
        public void unregistSelf() {
            getContext().unregisterReceiver(this);
        }
    }

    /**
     * The check is for null, not for an empty string: any stored city id, even "", opens the
     * detail screen, and only a missing one opens the city list.
     */
    private OnClickListener weatherContainerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            BasePreference basePerference = BasePreference.getInstance();
            String woidString = basePerference.getWeatherCurrentCityWoeid();
            Intent intent = null;
            if (woidString != null) {
                intent = new Intent(getContext(), NewWeatherDetial.class);
            } else {
                intent = new Intent(getContext(), CityListActivity.class);
            }
            getContext().startActivity(intent);
        }
    };

    private OnClickListener locationCliclListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getContext(), CityListActivity.class);
            getContext().startActivity(intent);

        }
    };

    /**
     * A theme color of -1 means the theme sets no color, so the stored wallpaper brightness
     * decides. An average of 210 picks the wallpaper text color resource; 150 or 100 both give
     * white.
     */
    private void updateColor() {
        int color = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
        if (color == -1) {
            // no set, change automotically
            BasePreference bp = BasePreference.getInstance();
            float average = bp.getWallpaperColor();
            if (average > 195.0F) {
                color = getResources().getColor(R.color.icon_text_color_wallpaper);
            } else if (average < 120.0F) {
                color = Color.WHITE;
            } else {
                color = Color.WHITE;
            }
        }
        // White or 0 clears the icon filter instead of tinting it (see isSetColor), while the text
        // views take the color as is.
        updateColorFilter(mImgWeather, color);
        mTvLocation.setTextColor(color);
        
        BitmapDrawable locationdrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.timeweather_location);
        // The location pin is tinted with MULTIPLY, so dark colors darken it and white leaves it
        // as drawn.
        locationdrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mTvLocation.setCompoundDrawablesWithIntrinsicBounds(locationdrawable, null, null, null);
        mTvWeatherText.setTextColor(color);
        mTvTemperature.setTextColor(color);
        // Calls the clock child's onFinishInflate again after the new colors are set on the
        // weather views.
        mTimerWidget.onFinishInflate();
    }

    private void updateColorFilter(ImageView img, int color) {
        if (img != null) {
            if (isSetColor(color)) {
                img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else {
                img.clearColorFilter();
            }
        }
    }

    /**
     * MULTIPLY with white would leave the icon unchanged, so white and 0 are treated as "no tint".
     */
    private boolean isSetColor(int color) {
        return color != 0 && color != Color.WHITE;
    }

    // life
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initData();
        updateColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initDataByLocalXML();
        startNewWeatherService();
        if (mReceiver == null) {
            mReceiver = new Layer_Receiver();
            mReceiver.registSelf();
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        if (mReceiver != null) {
            mReceiver.unregistSelf();
            mReceiver = null;
        }
        stopNewWeatherService();
    }
    
    @Override
    public void onLauncherUiLoaded() {
    }

    // /////////////////////////////////////////////
    /**
     * -------------------------- Outer Call---------------------------------*
     */
    @Override
    public void onDeleteFromWorkspace() {
        UmengUtils.UserEvent(mContext, "widget_timeweather_delete");
    }

    // ///////////////////////////theme/////////////////////////
    @Override
    public void applyTheme(IThemeApply.IThemeCallBack callback,
            IThemeApply.ThemeApplyResource theme) {

        // The recolor runs through the callback's updateUI; with a null callback the theme change
        // is ignored here.
        if (callback != null) {
            callback.updateUI(new Runnable() {
                
                @Override
                                public void run() {
                                    updateColor();
                }
            });
        }
    }

    // //////////////////////////click////////////////////////////////

    @Override
    public void onClick(View v) {
        StatisticsItems.STAT_3004.plus(1);

        switch (v.getId()) {
            case  com.calrenor.goldlib.R.id.refresh:
                UmengUtils.UserEvent(mContext, "widget_timeweather_refresh");
                break;
            case R.id.date:
            case R.id.week:
                UmengUtils.UserEvent(mContext, "widget_timeweather_calender");
                startSystemTimeSetting();
                break;
            case R.id.timeweather_skin:
                UmengUtils.UserEvent(mContext, "widget_timeweather_change_skin");
                break;
            case R.id.temperature:
                UmengUtils.UserEvent(mContext, "widget_timeweather_temperature");
                break;
            case R.id.cityname:
            case R.id.weatherdescription:
                UmengUtils.UserEvent(mContext, "widget_timeweather_location");
                showCityList();
                break;
            case R.id.weather:
            case R.id.timeweather_trends:
            case R.id.timeweather_trends_back:
                UmengUtils.UserEvent(mContext, "widget_timeweather_weather");
                sendForecastsToTrend();
                break;
            case R.id.timeview:
                UmengUtils.UserEvent(mContext, "widget_timeweather_clock");
                startSystemAlarm();
                break;
            default:
                sendForecastsToTrend();
        }
    }

    /**
     * The flag only picks the toast length.
     */
    public void showToast(int RStringId, boolean isLongTime) {
        if (isLongTime) {
            ToastMaster.makeText(getContext(), RStringId, Toast.LENGTH_LONG);
        } else {
            ToastMaster.makeText(getContext(), RStringId, Toast.LENGTH_SHORT);
        }
    }

    public void showDescriptionMarquee() {
    }

    public void initParms() {
        initInheritParms();
    }

    public void initInheritParms() {
    }

    /**
     * 城市列表跳转
     */
    public void showCityList() {
        CityList clist = new CityList(getContext());

        Intent it = new Intent();
        it.setClass(getContext(), CityListActivity.class);
        it.putExtra("info", clist);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(it);
    }

    /**
     * 时钟跳转
     */
    public void startSystemAlarm() { 
        // 启动系统闹钟
        try {
            // The generic set-alarm intent is sent only when the device model is not the one
            // excluded here and isAlarmException has not already opened a clock; a missing handler
            // throws, which is caught and ignored.
            if ((!"Lenovo S960".equals(Build.MODEL)
                    && (!isAlarmException()))) {
                Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                getContext().startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 闹钟特例处理
     */
    public boolean isAlarmException() {
        boolean isEx = false;
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (brand.equalsIgnoreCase("htc")) { // HTC
            if (model.equalsIgnoreCase("HTC T328W")) { // T328W
                // WorldClockTabControl
                isEx = true;
                ComponentName cn = new ComponentName("com.htc.android.worldclock",
                        "com.htc.android.worldclock.WorldClockTabControl");
                Intent intent = new Intent();
                intent.setComponent(cn);
                getContext().startActivity(intent);
            }

        }
        return isEx;
    }

    /**
     * 日历跳转
     */
    public void startSystemTimeSetting() { // 日历跳转
        // It first tries the calendar app's launch activity by explicit component, and the context
        // must be a Launcher. A missing activity or a failed cast both fall to the catch.
        try {
            ComponentName cn = new ComponentName("com.android.calendar",
                    "com.android.calendar.LaunchActivity");
            Intent intent = new Intent();
            intent.setComponent(cn);
            ((Launcher)getContext()).startActivity(intent);
        } catch (Exception ex) {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = Uri.parse("content://com.android.calendar:9527");
            myIntent.setDataAndType(uri, TIME_MIME_TYPE);
            // The fallback asks the package manager for VIEW handlers of the calendar URI with the
            // time MIME type. It then launches the launch intent of each matching package in turn,
            // so several matches start several apps.
            List<ResolveInfo> rilist = getContext().getPackageManager().queryIntentActivities(myIntent, 0);
            if (!rilist.isEmpty()) {
                for (int i = 0; i < rilist.size(); i++) {
                    Intent intent1 = getContext().getPackageManager()
                            .getLaunchIntentForPackage(rilist.get(i).activityInfo.packageName);
                    ((Launcher)getContext()).startActivitySafely(intent1, TimeWeatherLayer.class.getName());
                }
            }
        }
    }

    public void sendForecastsToTrend() {
    }

    /**
     * If the format resource is missing, the plain fallback is used; for example "12", "20", "C"
     * gives "12~20°C". A format that does not fit the three arguments is not caught.
     */
    public String makeTemperatureString(String tlow, String thigh, String cf) {
        String temperature = "";
        try{
            String TEMPERATURE_SHOW =  getResources().getString(R.string.timeweather_temperature_show);
            temperature = String.format(TEMPERATURE_SHOW, tlow, thigh, cf);
        }catch(Resources.NotFoundException e){
            temperature = tlow + "~" + thigh + "°" + cf;
        }
        return temperature;
    }

    /**
     * The MIME type used with the calendar URI in the startSystemTimeSetting fallback.
     */
    private static final String TIME_MIME_TYPE = "time/epoch";

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public boolean isNotifyPageChange() {
        // Returns false, so this widget does not ask for page visibility notifications.
        return false;
    }

    @Override
    public void onPageVisible(int currentWorkspacePage, int page) {
    }

    @Override
    public void onPageInvisible(int currentWorkspacePage, int page) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public TextView getInnerTextViewForDockbar() {
        // findViewById returns null when no view with id cm_name is in this layout.
        return (TextView) findViewById(R.id.cm_name);
    }

    @Override
    public boolean isPersistForDockbar() {
        return false;
    }
}
