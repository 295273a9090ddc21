/*
 * Finds a device position and sends it to WeatherService, or broadcasts a failure notice.
 * requestUpdate first tries the best enabled provider's cached fix. If there is none, it registers
 * for GPS updates and still tries an IP lookup whose JSON gives latitude, longitude and city.
 * Every success ends in notifyLocation, which starts WeatherService with a
 * ResponseLocalManager2ServiceLocationInfo extra, clears mIsLocating and unregisters the listener,
 * so the first source to answer wins and later GPS callbacks are dropped. The cell-lookup helpers
 * post the cell identity to a remote endpoint and decode its binary reply.
 */
package com.dalvono.cma.weather;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.dalvono.cma.DownloadApkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class LocalManager implements LocationListener{

	Context mContext;
	/**
	 * Holds the latest fix passed to onLocationChanged while an attempt was open.
	 */
	Location mLocation;
	/**
	 * Created lazily by getLocationByGPS and only when GPS status is on, so removeUpdateListener
	 * and getKnownLocation must cope with null until then.
	 */
	private LocationManager mLocationManager;
	/**
	 * Minimum interval in milliseconds between the GPS updates registered in getLocationByGPS.
	 */
	private int mMinTime = 1000;
	/**
	 * Minimum movement in meters between those updates.
	 */
	private int mMinDistance = 10;
	/**
	 * City from the last notification: reset to null by each requestUpdate, and set only when the
	 * IP lookup supplies one, because the two-argument notifyLocation passes null.
	 */
	public String mCity = null;
	/**
	 * True from requestUpdate until any notifyLocation overload runs; it gates onLocationChanged,
	 * the GPS registration and getResult.
	 */
	private boolean mIsLocating = false; 
	/**
	 * Chooses which failure code the fail broadcast carries.
	 */
	private boolean mIsForceLocate = false;
	/**
	 * Set when GPS updates were registered in the current attempt, so that requestUpdate sends no
	 * failure notice while a fix may still arrive.
	 */
	private boolean mGpsRequested = false;
    /**
     * Endpoint that receives the binary cell query in parseGoogleCellResult.
     */
    public static final String GOOGLE_URL = "http://www.google.com/glm/mmap";
	static int REQUEST_TIMES = 1000;
	
    public LocalManager(Context context){
    	mContext = context;
    }

	@Override
	public void onLocationChanged(Location location) {
		// Updates count only while an attempt is open; once notifyLocation has run, a late
		// callback is ignored.
		if (null != location) {
			if (mIsLocating) {
				mLocation = location;
				notifyLocation(mLocation.getLatitude() + "", mLocation.getLongitude() + "");
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

		// Losing the network provider while GPS is also off sends a gps-closed broadcast and
		// removes the listener, but leaves mIsLocating unchanged.
		if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			if (!DownloadApkUtils.getGpsStatus(mContext)) {
				Intent in = new Intent("android.intent.action.gps.closed");
				mContext.sendBroadcast(in);
				removeUpdateListener();
			}

		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	public void removeUpdateListener() {
		// Does nothing before the manager exists.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}
	
	/**
	 * Each call starts a fresh attempt by resetting the city, force flag, locating flag and
	 * GPS-request flag. Exceptions from the GPS or IP path are swallowed, and the final check
	 * decides whether a failure notice is sent.
	 */
	public void requestUpdate(boolean forceLocate) {
		mCity = null;
		mIsForceLocate = forceLocate;
		mIsLocating = true;
		mGpsRequested = false;
		boolean getted = false;
		
		try {
			// getLocationByGPS returns true only after it has notified a cached fix. A pending GPS
			// registration returns false, so the IP lookup still runs, and a successful lookup's
			// notification cancels that registration.
			if (!getLocationByGPS(mContext, getted)) {
				String netIPjson = getWebIpJson();
				// getLatLon ignores a null or empty reply, which leaves the attempt open for the
				// failure check below.
				getLatLon(netIPjson);
			}
			
		} catch (Exception e) {
		}
		
		// Any path that delivered a location has already cleared mIsLocating, so this failure
		// notice goes out only while the attempt is still open and no GPS update is pending.
		if (mIsLocating && !getted && !mGpsRequested) {
			
			notifyLocation(null);
		}
	}

	private boolean getLocationByGPS(Context context, boolean getted) {
		// When DownloadApkUtils reports GPS off, the method returns false without touching the
		// location manager.
		if (DownloadApkUtils.getGpsStatus(context)) {
			if (mLocationManager == null) {
				mLocationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
			}
			
			// 设置查询条件
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

			// 获取最佳服务对象
			String provider = mLocationManager.getBestProvider(
					criteria, true);
			if (provider != null) {
				Location currentLocation = mLocationManager
						.getLastKnownLocation(provider);
				// A cached fix from that provider is reported at once and ends the attempt.
				if (currentLocation != null) {
					double latitude = currentLocation.getLatitude();
					double longitude = currentLocation.getLongitude();
					notifyLocation(String.valueOf(latitude), String.valueOf(longitude));
					return true;
				}
			} 
			// Registration targets GPS_PROVIDER whatever provider was chosen above, and happens
			// only while the attempt is open. The method still returns false, so the caller keeps
			// trying other sources.
			if (mIsLocating) {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, mMinTime,
						mMinDistance, this);
				mGpsRequested = true;
			}
			
		}
		
		return false;
	}

	private boolean isSimExist() {
		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();

		// Any SIM state other than absent, including unknown, counts as present.
		return !(TelephonyManager.SIM_STATE_ABSENT == simState);
	}
	
	private boolean isWifiConnected(Context context) {
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// True whenever the Wi-Fi manager returns connection info; getWebIpJson pairs this with an
		// active-network check.
		return manager.getConnectionInfo() != null;
	}


	/**
	 * Looks up the serving cell, then neighbouring cells, until one lookup reports a position, and
	 * returns true once a location was notified. GSM-family networks query parseGoogleCellResult
	 * with the cell id and area code. CDMA-family networks use the base station's own coordinates
	 * when present.
	 */
	private boolean updateInCellLocation() {
		
	     TelephonyManager mTelephonyManager = (TelephonyManager)
	mContext.getSystemService(Context.TELEPHONY_SERVICE);
	     String op = mTelephonyManager.getNetworkOperator();
	     int mcc,mnc;
	     String country = mTelephonyManager.getSimCountryIso();
	        // An empty SIM country ISO ends the lookup before any network request.
	        if (country.equals("")) {
	      return false;
	        }
	     // The operator string is MCC followed by MNC: "31026" gives mcc 310 and mnc 26. Strings
	     // shorter than five characters send 0 for both.
	     if(op == null||op.length()<5){
	      mcc = mnc = 0;
	     }else{
	     mcc = Integer.parseInt(op.substring(0, 3));
	     mnc = Integer.parseInt(op.substring(3));
	     }
	     
	     // The radio technology selects the GSM or CDMA branch; any other type returns false.
	     int phoneType = mTelephonyManager.getNetworkType();   

	     if(phoneType == TelephonyManager.NETWORK_TYPE_UMTS | 
	       phoneType == TelephonyManager.NETWORK_TYPE_GPRS | 
	       phoneType == TelephonyManager.NETWORK_TYPE_HSDPA | 
	       phoneType == TelephonyManager.NETWORK_TYPE_EDGE |
	       phoneType == TelephonyManager.NETWORK_TYPE_HSPAP|
	       phoneType == TelephonyManager.NETWORK_TYPE_HSPA)
	     {
	     GsmCellLocation gsmCellLocation = (GsmCellLocation)
	mTelephonyManager.getCellLocation();
	     if(gsmCellLocation == null)
	     return false;
	     int lac = gsmCellLocation.getLac();
	     int cell = gsmCellLocation.getCid();
	     
	     // The serving cell is tried first; neighbours are queried one by one only if that lookup
	     // fails.
	     if (parseGoogleCellResult(cell, lac, mnc, mcc, country)) {
	    	 return true;   
	     } else {
	    	 List<NeighboringCellInfo> infoLists = mTelephonyManager
	 				.getNeighboringCellInfo();
	    	 for (int i = 0; i < infoLists.size(); i++) {
	 			NeighboringCellInfo ni = infoLists.get(i);
	 			int cellID = ni.getCid();
	 			int lac1 = ni.getLac();
	 			if (parseGoogleCellResult(cellID, lac1, mnc, mcc, country)) {
	 		    	 return true;   
	 		     }
	 		}
	     }
	    }
	     else if(phoneType == TelephonyManager.NETWORK_TYPE_CDMA |
	       phoneType == TelephonyManager.NETWORK_TYPE_EVDO_0 | 
	       phoneType == TelephonyManager.NETWORK_TYPE_EVDO_A |
	       phoneType == TelephonyManager.NETWORK_TYPE_EVDO_B |
	       phoneType == TelephonyManager.NETWORK_TYPE_1xRTT)
	     {
	     CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)mTelephonyManager.getCellLocation();
	     cdmaCellLocation.getBaseStationId();
	     cdmaCellLocation.getNetworkId();
	     // base station coordinates are given in units of 0.25 arc seconds
	     double wei1 = (cdmaCellLocation.getBaseStationLatitude()/14400d);
	     // Example: a raw value of 576000 quarter arc seconds gives 576000 / 14400 = 40.0 degrees.
	     double wei2 = (cdmaCellLocation.getBaseStationLongitude()/14400d);
	     if(wei1 ==Integer.MAX_VALUE|| wei2 ==Integer.MAX_VALUE){
	    	 
	    	 // Neighbour cells are queried with the GSM-style lookup, using the mcc, mnc and
	    	 // country parsed above.
	    	 List<NeighboringCellInfo> infoLists = mTelephonyManager
		 				.getNeighboringCellInfo();
	    	 for (int i = 0; i < infoLists.size(); i++) {
	 			NeighboringCellInfo ni = infoLists.get(i);
	 			int cellID = ni.getCid();
	 			int lac1 = ni.getLac();
	 			if (parseGoogleCellResult(cellID, lac1, mnc, mcc, country)) {
	 		    	 return true;   
	 		     }
	 		}
	     }else{
	    	 // Base station coordinates are reported directly, with no network request.
	    	 notifyLocation(String.valueOf(wei1), String.valueOf(wei2));
	    	 return true;
	     }
	   }
	   return false;
	}
	
	/**
	 * Writes a request with DataOutputStream (big-endian fixed-width integers, strings as
	 * length-prefixed modified UTF-8) and reads the reply the same way. It returns true only when
	 * the reply's status integer is 0 and a location was notified. Any exception, including a
	 * short or malformed reply, yields false.
	 */
	private boolean parseGoogleCellResult(int cellId, int locationAreaCode,
			int mobileNetworkCode, int mobileCountryCode, String phoneType) {
		boolean isSuccessful = false;
		try {

			URL url = new URL(GOOGLE_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");	
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			DataOutputStream os = new DataOutputStream(outStream);
			
			os.writeShort(21);
			os.writeLong(0);
			// This parameter receives the SIM country ISO from updateInCellLocation.
			os.writeUTF(phoneType);
			os.writeUTF("");
			os.writeUTF("");
			os.writeUTF("cellphone");
			os.writeByte(27);
			os.writeInt(0);
			os.writeInt(0);
			// The value written depends only on whether the cell id needs more than 16 bits: ids
			// of 65536 and above write 5, smaller ids write 3.
			if (cellId >= 65536){
				os.writeInt(5);
			} else {
				os.writeInt(3);
			}
			os.writeUTF("");
			os.writeInt(cellId);
			os.writeInt(locationAreaCode);
			os.writeInt(mobileNetworkCode);
			os.writeInt(mobileCountryCode);
			os.writeInt(0);
			os.writeInt(0);
			os.flush();
			os.close();
			InputStream in = new BufferedInputStream(conn.getInputStream());
			DataInputStream dis = new DataInputStream(in);
			// The reply's leading short and byte are skipped before the status integer is read.
			dis.readShort();
			dis.readByte();
			int code = dis.readInt();
			if (code == 0) {
				// Coordinates arrive as integers in millionths of a degree, so 39904200 becomes
				// 39.9042.
				double latitude = dis.readInt()/1000000.0;
				double longtitude = dis.readInt()/1000000.0;
				// The remaining reply fields are read and discarded.
				dis.readInt();
				dis.readInt();
				dis.readUTF();
				isSuccessful = true;
				notifyLocation(String.valueOf(latitude), String.valueOf(longtitude));
				
			} else {
				isSuccessful = false;	
            }

		} catch(final Exception e){
		}
		
		return isSuccessful;
	}
	
	/**
	 * Queries the IP-city service for the given address and returns the raw reply, or null after
	 * an I/O error, which also sends the failure notice. An empty address sends the failure
	 * notice, but the request is still made.
	 */
	private String getWebLanLonJson(String netIP) {
		if (netIP.equals("")) {
			notifyLocation(null);
		}
		String provider = null;
		String url = "http://api.ipinfodb.com/v3/ip-city/?key=YOUR_IPINFODB_API_KEY&ip=" + netIP + "&format=json";
		HttpURLConnection connection = null;
		
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			provider = readAsString(in);

		} catch (IOException e) {
			notifyLocation(null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return provider;

	}

	/**
	 * Fetches the IP geolocation JSON only when Wi-Fi reports connection info and an active
	 * network is available. Otherwise, or on an I/O error, it returns null without a failure
	 * notice, leaving the decision to requestUpdate's final check.
	 */
	private String getWebIpJson() {
		String provider = null;
		if (isWifiConnected(mContext) && isNetworkConnected(mContext)) {
			
			String url = "http://freegeoip.net/json/";
			HttpURLConnection connection = null;
			
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				// Only the connect phase is bounded here, at 15 seconds; no read timeout is set.
				connection.setConnectTimeout(15000);
				InputStream in = connection.getInputStream();
				provider = readAsString(in);

			} catch (IOException e) {

			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		return provider;
	}
	
	
	/**
	 * Same query with no address parameter; here the input stream is closed explicitly as well as
	 * the connection being disconnected.
	 */
	private String getWebLanLonJson() {
		String provider = null;
		String url = "http://api.ipinfodb.com/v3/ip-city/?key=YOUR_IPINFODB_API_KEY&format=json";
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			in = connection.getInputStream();
			provider = readAsString(in);

		} catch (IOException e) {
			notifyLocation(null);
		} finally {
			if (in != null) {
		           try {
		        	   in.close();
		           } catch (IOException ee) {
		               // Nothing can be done
		           }
		       }
			if (connection != null) {
				connection.disconnect();
			}
		}

		return provider;
	}
	
	/**
	 * Returns the "ip" member, an empty string when that member is missing, or null when the text
	 * is not a JSON object.
	 */
	private  String getIP(String message) {
		String ip = null;
		try {
			JSONObject jsonObject = new JSONObject(message);
			ip = jsonObject.optString("ip");
		} catch (Exception e) {


		}
		
		return ip;
		
	}
	
	/**
	 * Null or empty input returns false without notifying. Otherwise latitude, longitude and city
	 * go to notifyLocation even if some are absent, since optString yields "" for missing keys. A
	 * parse error returns false.
	 */
	private boolean getLatLon(String jsonLanLon) {
		boolean getted = false;
		String latitude = null;
		String longitude = null;
		String city = null;
		if (!TextUtils.isEmpty(jsonLanLon)) {
			
			try {
				JSONObject jsonObject = new JSONObject(jsonLanLon);
				latitude = jsonObject.optString("latitude");
				longitude = jsonObject.optString("longitude");
				city = jsonObject.optString("city");
				notifyLocation(latitude, longitude, city);
				getted = true;
			} catch (Exception e) {
			}
			
		}
		
		return getted;
	}
	
	/**
	 * Appends a newline after every line, so an empty stream gives "" and a one-line reply "x"
	 * gives "x\n". On a read error the failure notice is sent and whatever was read so far is
	 * returned.
	 */
	private String readAsString(InputStream in) {
		String resultData = "";
		InputStreamReader inputStreamReader = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(inputStreamReader);

		try {
			String inputLine = null;
			while ((inputLine = reader.readLine()) != null) {
				resultData += inputLine + "\n";
			}
		} catch (IOException e) {
			notifyLocation(null);

		} finally {
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (reader != null) {
					reader.close();
				}

			} catch (IOException ex) {

			}
		}

		return resultData;
	}
	
	/**
	 * While an attempt is still open this reports a failure, which also closes the attempt.
	 * Otherwise it reports the cached fix from getKnownLocation, or a failure if there is none.
	 */
	public void getResult() {
		if (mIsLocating) {
			notifyLocation(null);
		} else {
			Location location = getKnownLocation();
			if (location == null) {
				notifyLocation(null);
				
			} else {
				notifyLocation(String.valueOf(location.getLatitude()),
						String.valueOf(location.getLongitude()));
			}
		}
	}

	/**
	 * Checks the GPS, network and passive cached fixes in that order and returns the first
	 * non-null one. It returns null if the manager was never created, which happens when no
	 * requestUpdate found GPS on.
	 */
	private Location getKnownLocation() {
		Location knownLocation = null;
		if (mLocationManager == null) {
			return knownLocation;
		}

		knownLocation = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (knownLocation != null) {
			return knownLocation;
		}

		knownLocation = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (knownLocation != null) {
			return knownLocation;
		}

		knownLocation = mLocationManager
				.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		return knownLocation;

	}
	
	/**
	 * True only for a non-null context whose active network exists and reports itself available.
	 */
	boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	private void notifyLocation(String latitude, String longtitude) {
		notifyLocation(latitude, longtitude, null);
	}
    
	/**
	 * The success path records the city, starts WeatherService with the coordinate strings, then
	 * closes the attempt and unregisters the listener.
	 */
	private void notifyLocation(String latitude, String longtitude, String city) {
		ResponseLocalManager2ServiceLocationInfo info = new ResponseLocalManager2ServiceLocationInfo();
		mCity = city;
		info.latitude = latitude;
		info.longitude = longtitude;
		Intent intent = new Intent(mContext, WeatherService.class);
		intent.putExtra("info", info);
		mContext.startService(intent);
		mIsLocating = false;
		removeUpdateListener();
	}
	
	/**
	 * Only a null argument sends the failure broadcast, whose info extra is LOCATE_FAIL for a
	 * forced attempt and INIT_FAIL otherwise. Every call closes the attempt and unregisters the
	 * listener.
	 */
	private void notifyLocation(Object location) {
		if (location == null) {
			Intent intent = new Intent(
					"com.dalvono.cma.weather.faillocate");
			if (mIsForceLocate) {
				intent.putExtra(
						"info",
						TWConstants.LOCATE_ACTION_LOCATE_FAIL);

			} else {
				intent.putExtra(
						"info",
						TWConstants.LOCATE_ACTION_INIT_FAIL);

			}

			mContext.sendBroadcast(intent);
		}
		removeUpdateListener();
		mIsLocating = false;
	}
}
