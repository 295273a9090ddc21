/*
 * Puts a flashlight toggle icon on the launcher and keeps it in step with the service. A click
 * asks the service to toggle after a short delay. The service or the activities then broadcast on,
 * off, fail or an occupancy answer, and the inner receiver turns that into an icon swap, a toast
 * or a new mIsOcupied value. mIsChanged links the two: a toggle request clears it and any received
 * broadcast sets it again, so clicks are ignored while a request is pending. Each receiver is
 * unregistered on detach.
 */
package com.dalvono.cma.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.theme.ITheme;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.BubbleTextView;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;

public class FlashLightLayer extends BubbleTextView implements ICmaWidgetLayer, View.OnClickListener {
    private final static String TAG = "FlashLightLayer";
    /**
     * True when clicks may send a new toggle request. It is cleared when one is sent and set again
     * by the next status broadcast.
     */
    private boolean mIsChanged = true; // service layer消息同步
    /**
     * Set from the service's occupancy answer. The extra defaults to true when missing. While
     * true, a click only shows the failure toast.
     */
    private boolean mIsOcupied = false; // 闪光灯是否有被ocupied
    FlashLightLayerBroadcastReceiver mBroadcastReceiver;
    /**
     * Decided once at inflate. It also decides whether onDetachedFromWindow must unregister the
     * screen-off receiver.
     */
    private boolean mIsScreenOffException = false; // 灭屏时需要关闭手电的机型
    private ScreenOffBroadcastReceiver mScreeenReceiver;

    public FlashLightLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlashLightLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashLightLayer(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Starts the icon from the static service flag, so a layer inflated while the light is on
        // shows the on icon before any broadcast arrives.
        if (FlashLightService.isOpen) {
            setIcon(true, null);
        } else {
            setIcon(false, null);
        }
        //特定机型监听灭屏广播，灭屏时关闭手电
        mIsScreenOffException = isScreenOffandCloseTorchException();
        if (mIsScreenOffException) {
            mScreeenReceiver = new ScreenOffBroadcastReceiver();
            mScreeenReceiver.registSelf();
        }
        
        // reset click listener
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // register broadcast
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new FlashLightLayerBroadcastReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConstantsFlashlight.FILTER_LIGHT_OFF);
            filter.addAction(ConstantsFlashlight.FILTER_LIGHT_ON);
            filter.addAction(ConstantsFlashlight.FILTER_LIGHT_FAIL);
            filter.addAction(ConstantsFlashlight.INTENT_LAYER_2_SERVICE_ON_CREATE_INIT);
            // Any exception or error thrown by registration is swallowed. The layer then just gets
            // no status updates.
            try {
                getContext().registerReceiver(mBroadcastReceiver, filter);
            } catch (Exception e) {
            } catch (Error e) {

            }
        }

        // 第一次进入，初始化isOcupied parm
        initIsOcupiedParm();

    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBroadcastReceiver != null) {

            getContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mIsScreenOffException) {
            if (mScreeenReceiver != null) {
                mScreeenReceiver.unRegistSelf();
                mScreeenReceiver = null;
            }
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onLauncherUiLoaded() {

    }

    @Override
    public void onClick(View v) {
        UmengUtils.UserEvent(mContext, "icon_click_flash_light");
        // A camera held by something else blocks the toggle entirely, and the toast replaces any
        // request.
        if (this.mIsOcupied) {
            ToastMaster.makeText(getContext(), R.string.ic_flashlight_fail_toast, Toast.LENGTH_SHORT);
            return;
        }

        // The flag is cleared at click time, so further clicks wait for the next status broadcast.
        if (mIsChanged) {
            mIsChanged = false;
            // 短暂延迟后通知service切换手电状态
              postDelayed(new Runnable() {
              
              // Runs 220 ms after the click, then starts the service with the toggle action. The
              // service picks on or off from isOpen.
              @Override public void run() { Intent intent =new Intent();
              intent.setClass(getContext(), FlashLightService.class);
              intent.setAction(ConstantsFlashlight.INTENT_ACTION_LAYER_STATUS_CHANGE);
              getContext().startService(intent);
              // Clearing the flag again here means only a broadcast handled after this point
              // re-enables clicks.
              mIsChanged = false; } }, 220);
             

        }
    }

    @Override
    public void onDeleteFromWorkspace() {
        UmengUtils.UserEvent(mContext, "icon_delete_flash_light");

    }

    public class FlashLightLayerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Off and on only swap the icon. Fail shows a toast. The init answer stores the
            // occupancy flag.
            if (ConstantsFlashlight.FILTER_LIGHT_OFF.equals(intent.getAction())) {
                setIcon(false, null);
            } else if (ConstantsFlashlight.FILTER_LIGHT_ON.equals(intent.getAction())) {
                setIcon(true, null);
            } else if (ConstantsFlashlight.FILTER_LIGHT_FAIL.equals(intent.getAction())) {
                Toast.makeText(getContext(), R.string.ic_flashlight_fail_toast, Toast.LENGTH_SHORT).show();
            } else if (ConstantsFlashlight.INTENT_LAYER_2_SERVICE_ON_CREATE_INIT.equals(intent.getAction())) {
                boolean flags = intent.getBooleanExtra("init", true);
                mIsOcupied = flags;
            }

            // Every recognised action, including fail and the occupancy answer, re-enables clicks.
            mIsChanged = true;

            FlashLightLayer.this.invalidate();
        }
    }

    /**
     * 请求service检测闪光灯是否被占用
     */
    private void initIsOcupiedParm() {

        // If the service already reports the light as on, this layer's own light holds the camera,
        // so it counts as not occupied. Otherwise the service is asked, and its answer arrives
        // later as the init broadcast.
        if (FlashLightService.isOpen) {
            this.mIsOcupied = false;
        } else {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), FlashLightService.class);
                intent.setAction(ConstantsFlashlight.INTENT_LAYER_2_SERVICE_ON_CREATE_INIT);
                getContext().startService(intent);
            } catch (Exception e) {

            }
        }

    }

    /**
     * set icon
     * 
     * @param isOn
     * @param callBack
     */
    private void setIcon(final boolean isOn, final IThemeApply.IThemeCallBack callBack) {
        FastBitmapDrawable oldBitmapDrawable = null;
        // The tag under this layout id records where the current icon came from: true for built-in
        // resources, false for a theme bitmap. Only a theme-derived drawable is kept for
        // recycling. Example: theme icon shown (tag false), then toggled, so the old bitmap is
        // recycled after the swap.
        Object tag = this.getTag(R.layout.mobo_flashlight_layer);
        if (tag != null && tag instanceof Boolean && !((Boolean) tag).booleanValue()) {
        	oldBitmapDrawable = (FastBitmapDrawable) getCompoundDrawables()[1];
        }
        Bitmap newBitmap = null;
        ITheme theme = ThemeFactory.getThemeFactory().getCurrentTheme();
        if (theme != null && theme.isEnable()) {
            // The theme may have no bitmap for the name. Null here falls through to the built-in
            // drawable below.
            newBitmap = theme.getCmaWidgetBitmap(isOn ? "ic_flashlight_on" : "ic_flashlight_off");
            if (newBitmap != null) {
                newBitmap = Utilities.createIconBitmap(new BitmapDrawable(this.getResources(), newBitmap), this.getContext(), 0);
            }
        }

        if (newBitmap == null) {
            newBitmap = Utilities.createIconBitmap(this.getResources().getDrawable(isOn ? R.drawable.ic_flashlight_on : R.drawable.ic_flashlight_off), this.getContext(), 2);
            // Marks the new icon as built-in, so the next setIcon call will not recycle it.
            this.setTag(R.layout.mobo_flashlight_layer, Boolean.valueOf(true));
        }else {
            this.setTag(R.layout.mobo_flashlight_layer, Boolean.valueOf(false));
        }

        // With a callback, the swap is handed to callBack.updateUI, which decides when it runs.
        // Without one, it happens at once on the calling thread.
        if (callBack != null) {
            final Bitmap newBitmapFinal = newBitmap;
            final FastBitmapDrawable oldBitmapDrawableFinal = oldBitmapDrawable;
            callBack.updateUI(new Runnable() {

                @Override
                public void run() {
                    useNewBitmapAndRecycleOldBitmap(oldBitmapDrawableFinal, newBitmapFinal);
                }
            });
        } else {
            useNewBitmapAndRecycleOldBitmap(oldBitmapDrawable, newBitmap);
        }
    }

    @Override
    public void applyTheme(IThemeApply.IThemeCallBack callBack, IThemeApply.ThemeApplyResource resourceFlag) {
        // Rebuilds the icon for the current on or off state from the newly applied theme.
        setIcon(FlashLightService.isOpen, callBack);
    }

    /**
     * 使用新icon，释放老icon内存
     * 
     * @param oldBitmapDrawable
     * @param newBitmap
     */
    private void useNewBitmapAndRecycleOldBitmap(FastBitmapDrawable oldBitmapDrawable, Bitmap newBitmap) {
        // The new drawable is installed before the old bitmap is recycled, so the view never holds
        // a recycled bitmap.
        setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(newBitmap), null, null);
        if (oldBitmapDrawable != null) {
            Bitmap oldBtimap = oldBitmapDrawable.getBitmap();
            if (oldBtimap != null && !oldBtimap.isRecycled()) {
                oldBtimap.recycle();
            }
        }
    }

    /**
     * 判断，手机是否是HTC 8088
     * 
     * @return
     */
    private boolean isScreenOffandCloseTorchException() {
        boolean ret = false;
        final String brand = android.os.Build.MANUFACTURER;
        final String model = android.os.Build.MODEL;
        // Needs an exact, case-sensitive match of both manufacturer and model. Any other device
        // returns false.
        if (brand.equals("HTC") && model.equals("HTC 8088")) {
        	ret = true;
        } else {
        	ret = false;
        }
        return ret;
    }

    // ***********************************接口重写**********************************//
    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public boolean isNotifyPageChange() {
        return false;
    }

    @Override
    public void onPageVisible(int currentWorkspacePage, int page) {

    }

    @Override
    public void onPageInvisible(int currentWorkspacePage, int page) {

    }

    /**
     * Looks up the label view by id inside this view, for the dock bar.
     */
    public TextView getInnerTextViewForDockbar() {
        return (TextView) findViewById(R.id.cm_name);
    }

    @Override
    public boolean isPersistForDockbar() {
        return false;
    }

    public class ScreenOffBroadcastReceiver extends BroadcastReceiver {

        private IntentFilter mIntentFilter;

        public ScreenOffBroadcastReceiver() {
            this.mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the light is on. The service then reads isOpen as true and sends a
            // turn-off. Clearing mIsChanged makes clicks wait for the resulting broadcast.
            if (FlashLightService.isOpen) {
                Intent itt = new Intent();
                itt.setClass(FlashLightLayer.this.getContext(), FlashLightService.class);
                itt.setAction(ConstantsFlashlight.INTENT_ACTION_LAYER_STATUS_CHANGE);
                FlashLightLayer.this.getContext().startService(itt);

                FlashLightLayer.this.mIsChanged = false;

            }
        }

        /**
         * Registers with the layer's context. It is paired with unRegistSelf in
         * onDetachedFromWindow.
         */
        public void registSelf() {
            FlashLightLayer.this.getContext().registerReceiver(ScreenOffBroadcastReceiver.this, mIntentFilter);
        }

        public void unRegistSelf() {
            FlashLightLayer.this.getContext().unregisterReceiver(ScreenOffBroadcastReceiver.this);
        }
    }
}
