/*
 * Background service that turns on or off, and occupancy requests, into actions on a private
 * looper thread. onCreate starts the thread, and onStartCommand waits until its handler exists
 * before dispatching. The handler finds out once whether a torch exists, then starts the torch
 * activity or the backlight activity, or answers occupancy by broadcast. It calls stopSelf after
 * each message. The static isOpen flag is written only from the on and off intents that the
 * activities send. The layer reads it directly.
 */
package com.dalvono.cma.flashlight;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class FlashLightService extends Service implements Runnable {

	private static final String TAG = "FlashLightService";
	
	/**
	 * Static and shared with the layer, which reads it to choose icons and behaviour without a
	 * round trip.
	 */
	public static boolean isOpen = false;
	
	/**
	 * Message codes for the handler. Values are compared by equality only.
	 */
	private static int TURN_ON = 0;
	private static int TURN_OFF = 1;
	private static int TURN_ON_BACKLIGHT = 2;
	private static int REQUEST_IS_OCUPIED = 4;

	// 手电状态
	static TorchState sTorchState = TorchState.UNKNOWN;

	enum TorchState {
		UNKNOWN, ENABLE, DISEABLE;
	}

	@Override
	/**
	 * bind 本service并无实现
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	/**
	 * 创建
	 */
	public void onCreate() {
		super.onCreate();
		// The thread runs run(), which publishes mServiceLooper and mServiceHandler. Callers below
		// wait for those fields to be set.
		Thread t = new Thread(null, this, "FlashLightService");
		t.start();
	}

	@Override
	/**
	 * service启动，接收intent
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 等待looper启动
		while (null == mServiceHandler) {
			synchronized (this) {
				try {
					wait(100);
				} catch (InterruptedException e) {
				}

			}
		}
		// 判断Intent参数，发送消息

		if (intent == null) {
			return START_NOT_STICKY;
		}
		
		// Status reports from the activities only update isOpen and stop the service. No message
		// is posted.
		if(intent.getAction().equals(ConstantsFlashlight.FILTER_LIGHT_ON)){
			isOpen = true;
			stopSelf();
		}else if(intent.getAction().equals(ConstantsFlashlight.FILTER_LIGHT_OFF)){
			isOpen = false;
			stopSelf();
		}else if(intent.getAction().equals(ConstantsFlashlight.FILTER_LIGHT_FAIL)){
			// A failure report falls back to the screen backlight through the handler.
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.what = TURN_ON_BACKLIGHT;
			mServiceHandler.sendMessage(msg);
		}else if (intent.getAction().equals(ConstantsFlashlight.INTENT_ACTION_LAYER_STATUS_CHANGE)) {
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			// The toggle direction comes from isOpen. Example: isOpen false sends TURN_ON, which
			// starts the torch activity or the backlight activity depending on sTorchState.
			if(!isOpen){
				msg.what = TURN_ON;
			}else{
				msg.what = TURN_OFF;
			}
			
			mServiceHandler.sendMessage(msg);

		} else if (intent.getAction().equals(ConstantsFlashlight.INTENT_LAYER_2_SERVICE_ON_CREATE_INIT)) {
			// 防止非正常情况的发生，防止layer没检测到ocupied的时候
			Message msg = mServiceHandler.obtainMessage();
			msg.what = REQUEST_IS_OCUPIED;
			mServiceHandler.sendMessage(msg);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (ConstantsFlashlight.DEBUG) {
			Log.e("xxx", "  flashLightService  onDestroy  this:" + this);
		}
		// 等待looper创建后退出
		while (mServiceLooper == null) {
			synchronized (this) {
				try {
					wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
		mServiceLooper.quit();
	}

	/**
	 * 在子线程中创建looper和serviceHandler
	 */
	public void run() {
		// Lowers the worker thread's priority before creating the looper.
		android.os.Process.setThreadPriority(11);
		Looper.prepare();
		mServiceLooper = Looper.myLooper();
		mServiceHandler = new ServiceHandler();
		Looper.loop();
		if (ConstantsFlashlight.DEBUG) {
			Log.e("xxx", "  flashLightService  run  this:" + this);
		}

	}

	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	// Handler需异步
	class ServiceHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			//判断是否有闪光灯
			if (sTorchState == TorchState.UNKNOWN) {
				sTorchState = isTorchExist() ? TorchState.ENABLE : TorchState.DISEABLE;
			}
			
			if (TURN_ON == msg.what) {
				turnOn();
				
			} else if (TURN_OFF == msg.what) {
				turnOff();
				
			} else if (TURN_ON_BACKLIGHT == msg.what) {
				turnOnBackLight();
				
			} else if (REQUEST_IS_OCUPIED == msg.what) {
				// 闪光灯打开，返回一个已打开消息
				if (isOpen) {
					sendBroadcast(new Intent(ConstantsFlashlight.FILTER_LIGHT_ON));
					//如果on，就不需要判断是否被占用了，当然要关闭service了
					stopSelf();
					return;
				} else {
					Intent sendIntent = new Intent(ConstantsFlashlight.INTENT_LAYER_2_SERVICE_ON_CREATE_INIT);
					if (isTorchOcupied()) {
						sendIntent.putExtra("init", true);
					} else {
						sendIntent.putExtra("init", false);
					}
					sendBroadcast(sendIntent);
				}
			}

			// The service stops after each handled message and is started afresh by the next
			// request.
			stopSelf();
		}
	}


	/**
	 * 判断是否存在手电筒
	 * 
	 * @return
	 */
	private boolean isTorchExist() {
		String mBrand = android.os.Build.MANUFACTURER;
		String mModel = android.os.Build.MODEL;
		// This model returns false before the feature flag is read.
		if (mBrand.equalsIgnoreCase("samsung")&& mModel.equalsIgnoreCase("GT-I9003")) {
			return false;
		} 
		boolean cameraFeaturePortrue = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
		boolean finalResult = cameraFeaturePortrue;
		// For models on the exception list, the reported flash feature is inverted. Example: XOLO
		// A700 reporting no flash feature is treated as having a torch.
		if(isFlashLightException()){
			//if true
			//check 
			if(!cameraFeaturePortrue){
				finalResult = true;
			}else{
				finalResult = false;
			}
		}else{
			//check
			if(cameraFeaturePortrue){
				finalResult = true;
			}else{
				finalResult = false;
			}
		}
		
		return finalResult;
	}


	/**
	 * 判断闪光灯（相机）是否被占用
	 * 
	 * @return
	 */
	private boolean isTorchOcupied() {
		// Starts as occupied. Only a successful open and release clears it, so an exception or a
		// null camera reports occupied.
		boolean isOcupied = true;
		try {
			// 相机被占用时open会抛出异常
			Camera mCamera = Camera.open();
			if (mCamera != null) {
				mCamera.release();
				isOcupied = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOcupied;
	}

	/**
	 * 判断是否为闪光灯特性异常的机型
	 * @return
	 */
	public boolean isFlashLightException() {
		boolean flashLightException = false;
				String mBrand = android.os.Build.MANUFACTURER;
		        String mModel = android.os.Build.MODEL;
		        if (mBrand.equalsIgnoreCase("samsung") && mModel.equalsIgnoreCase("GT-I9003")) {
		        	flashLightException = true;
		        }else if(mBrand.equalsIgnoreCase("alps") && mModel.equalsIgnoreCase("XOLO A700")){
		        	flashLightException = true;
		        }
		        return flashLightException;
	}

	// ***********************************On Off**********************************//

	private void turnOn() {
		// Without a usable torch, both turn-on and the toggle fall back to the backlight activity.
		if (sTorchState == TorchState.ENABLE) {
			turnOnTorch();
		} else {
			turnOnBackLight();
		}

	}

	private void turnOff() {
		if (sTorchState == TorchState.ENABLE) {
			turnOffTorch();
		} else {
			turnOffBackLight();
		}

	}
	
	/**
	 * Hands the hardware work to the torch activity, passing on or off under the shared extra key.
	 * The new-task flag is needed to start an activity from a service.
	 */
	private void turnOnTorch() {
		Intent intent = new Intent();
		intent.putExtra(ConstantsFlashlight.INTENT_2_ACTIVITY_EXTRA_TAG, ConstantsFlashlight.INTENT_2_ACTIVITY_EXTRA_ON);
		intent.setClass(getBaseContext(), FlashLightTorchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Opens the screen-based light. That activity reports on and off back to this service by
	 * itself.
	 */
	private void turnOnBackLight() {
		
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), FlashLightBackLightActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void turnOffTorch() {
		try {
			Intent intent = new Intent();
			intent.putExtra(ConstantsFlashlight.INTENT_2_ACTIVITY_EXTRA_TAG,ConstantsFlashlight.INTENT_2_ACTIVITY_EXTRA_OFF);
			intent.setClass(getBaseContext(), FlashLightTorchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void turnOffBackLight() {
	}

}
