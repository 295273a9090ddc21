/*
 * Turns the camera flash on or off from an almost invisible activity and reports the result.
 * onCreate reads an intent extra, and both branches first get the camera through
 * setOpenTorchParms. For the on value, the torch is lit later in surfaceCreated through openTorch,
 * once the preview surface exists. For any other value, closeTorch runs at once. The camera and
 * isOpened are static, so a later launch can switch off a camera that an earlier instance opened.
 * tellServiceAndLayer sends each outcome to FlashLightService and as a broadcast.
 */
package com.dalvono.cma.flashlight;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.menu.switches.MoboFlashSwitch;

import java.io.IOException;

public class FlashLightTorchActivity extends CmaActivity implements SurfaceHolder.Callback { 
	private static String TAG = "FlashLightTorchActivity";
	private static Camera mCamera; 
	SurfaceView surfaceView; 
	private SurfaceHolder mHolder; 
	Camera.Parameters parameters;
	private static boolean isOpened = false;
	@Override
   public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
		// The window is cut to 1% of the screen in each direction, so a 1080-pixel width gives 10
		// pixels. With zero alpha and no dimming, the activity holds the camera without being
		// seen.
		p.height = (int) (d.getHeight() * 0.01);   //高度设置为屏幕的0.01
		p.width = (int) (d.getWidth() * 0.01);    //宽度设置为屏幕的0.01
	    p.alpha = 0.0f;      //设置本身透明度
	    p.dimAmount = 0.0f;      //设置黑暗度
		this.getWindow().setAttributes(p);  
      setContentView(R.layout.mobo_flashlight_torch);
      surfaceView = (SurfaceView) findViewById(R.id.sfPreview);
      
  Intent Getit = getIntent();
  Object TorchTag = Getit.getExtra(ConstantsFlashlight.INTENT_2_ACTIVITY_EXTRA_TAG);
  // Any extra other than the on value takes the off branch. That branch still calls
  // setOpenTorchParms, so mCamera and parameters are set before closeTorch uses them.
  if(TorchTag.equals(ConstantsFlashlight.INTENT_2_ACTIVITY_EXTRA_ON))
  {
  setOpenTorchParms();
  StatisticsItems.STAT_4004.plus(1);
  }
	else
  {
	  setOpenTorchParms();
      closeTorch();
	}
   }
/**
 * Gets the shared camera and reads its parameters, then registers this activity as the surface
 * callback. Each failure reports FILTER_LIGHT_FAIL and finishes. A camera still held from an
 * earlier launch skips the open loop.
 */
public void setOpenTorchParms()
{
	int count = 0;
	// An exception from Camera.open fails at once. A null result is retried: after the sixth null,
	// count is 6, which exceeds 5, so the method gives up.
	while(mCamera==null)
	{
		try
		{
			mCamera = Camera.open();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_FAIL);
			FlashLightTorchActivity.this.finish();
			return;
		}
		count++;
		if(count > 5){
			tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_FAIL);
			FlashLightTorchActivity.this.finish();
			return;
		}
	}
	if (mCamera == null) {
		tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_FAIL);
		FlashLightTorchActivity.this.finish();
		return;
	}
	try
	{
		parameters = mCamera.getParameters();
	}
	catch(Exception e)
	{
		
		e.printStackTrace();
	}
	// Parameters stay null only if getParameters threw. The camera is then released so the static
	// field holds no unusable camera.
	if (parameters == null) {
		mCamera.release();
		mCamera = null;
		tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_FAIL);
		FlashLightTorchActivity.this.finish();
		
		return;
	}
	
    // Nothing is lit here; surfaceCreated calls openTorch once this holder's surface exists.
    mHolder = surfaceView.getHolder();
    mHolder.addCallback(this);
	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
}

	/**
	 * If torch mode is not supported, the flash is set off, the camera is released and only the
	 * service is told of the failure. Otherwise the preview is bound, TORCH is set and ON is
	 * reported before startPreview. Any exception in that block releases the camera and reports
	 * the failure.
	 */
	public void openTorch() 
	{
    try
    {
    //Check if camera flash exists
    if (!parameters.getSupportedFlashModes().contains(
            Camera.Parameters.FLASH_MODE_TORCH)) {
        // Turn off the flash (if was on)
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        // Release the camera for other applications
        try
        {
        mCamera.setPreviewDisplay(null);
        }
        catch (IOException e) {
			e.printStackTrace();
		}
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        isOpened = false;
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, FlashLightService.class);
        serviceIntent.setAction(ConstantsFlashlight.FILTER_LIGHT_FAIL);
        startService(serviceIntent);
    	FlashLightTorchActivity.this.finish();
        return;
    }
    mCamera.setPreviewDisplay(mHolder);
    
    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    mCamera.setParameters(parameters);
   
    tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_ON);
    }catch (Exception e) {
    	try
    	{
    	mCamera.release();
    	}
    	catch (Exception e1) {}
    	mCamera = null;
    	isOpened = false;
    	tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_FAIL);
    	FlashLightTorchActivity.this.finish();
    	return;
    }
    try
    {
    mCamera.startPreview();
    }
    catch (Exception e) 
    {
    	Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, FlashLightService.class);
        serviceIntent.setAction(ConstantsFlashlight.FILTER_LIGHT_FAIL);
        startService(serviceIntent);
    	FlashLightTorchActivity.this.finish();
        return;
    }
    // The static flag stops surfaceCreated from opening the torch again while it is lit.
    isOpened = true;
    FlashLightTorchActivity.this.finish();
	}
	/**
	 * Each step has its own try block, so a failing step does not skip the later ones. OFF is
	 * reported only if stopPreview and release both succeed, and the activity finishes in every
	 * case.
	 */
	public void closeTorch() 
	{
	    try {
	        	if(parameters != null)
	        	{
	    		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	            mCamera.setParameters(parameters);
	        	}   
	       }catch (Exception e) {
	    	   
	   		}
	    try {
	    	mCamera.setPreviewCallback(null);
	    } catch (Exception e) {}
	     catch (Error e) {}
	    try{
	    	
	    mCamera.stopPreview();
	    mCamera.release();
	    mCamera = null;
	    isOpened = false;
	    tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_OFF);
	    } catch (Exception e) {}
	    
    	FlashLightTorchActivity.this.finish();
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Skips openTorch when the shared flag says the torch is already lit.
		if(!isOpened)
		openTorch();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * ON and OFF also go out as switch broadcasts through MoboFlashSwitch. Every status is sent to
	 * FlashLightService as the intent action and as a plain broadcast action.
	 */
	private void tellServiceAndLayer(String status)
	{
		if(status.equals(ConstantsFlashlight.FILTER_LIGHT_ON))
		{
			MoboFlashSwitch.sendBroadcast(this, "com.dalvono.cma.flash.statusReceiver.on");
		}else if(status.equals(ConstantsFlashlight.FILTER_LIGHT_OFF)){
			MoboFlashSwitch.sendBroadcast(this, "com.dalvono.cma.flash.statusReceiver.off");
		}
    Intent serviceIntent = new Intent();
    serviceIntent.setClass(this, FlashLightService.class);
    serviceIntent.setAction(status);
    startService(serviceIntent);
    Intent statusBroadcast = new Intent(status);
    sendBroadcast(statusBroadcast);
	}
}
