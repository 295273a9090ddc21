package com.dalvono.launcherin.menu.switches;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalvono.cma.DragGridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory class which create switches for display.
 */
public class MoboSwitchesFactory {
	
	private static final String LOG_TAG = "MoboSwitchesFactory";
    /**
     * Switch IDs. Each switch should have one and only one ID.
     */
    public static enum MoboSwitchID {
        /*1*/WIFI, /*2*/MOBILE_NETWORK, /*3*/SOUND, /*4*/BLUETOOTH, /*5*/GPS, /*6*/FLIGHT_MODE,/*7*/VIBRATE, 
        /*8*/BRIGHT, /*9*/SYNC_ACCOUNT, /*10*/SLEEP, /*11*/ROTATION, /*12*/FLASH,
    }    
    // Techinique identifier.
    public static final String SPF_SWITCHES_SETTINGS = "spf_switches_settings";
    public static final String SPF_ITEM_SWITCHES_LIST_PREFIX = "switches_";
    public static final String SPF_DECOLLATOR = ",";

    /**
     * Create the switch items for the activity which define in SPF as its configure.
     */
    public static List<DragGridItem> createSwitchesFromConfigureForActivity(
            Context context, MoboSwitch.SwitchMode mode, int maxNumber) {
        // The key is the activity's class name, so all instances of one activity class share one
        // saved order.
        List<MoboSwitchID> idList = loadPosition(context, context.getClass().getName());
		return createSwitchesFromConfigure(context, mode, idList, maxNumber);    	
    }
    
    /**
     * Create the switch items for the widget which define in SPF as its configure.
     */
    public static List<DragGridItem> createSwitchesFromConfigureForWidget(
            Context context, long appWidgetId, MoboSwitch.SwitchMode mode, int maxNumber) {
        // The widget key is the prefix plus the decimal widget ID, for example "switches_42".
        List<MoboSwitchID> idList = loadPosition(context, Long.toString(appWidgetId));
		return createSwitchesFromConfigure(context, mode, idList, maxNumber);    	
    }

    /**
     * Create the switch items for the given ID list.
     */
    public static List<DragGridItem> createSwitchesFromConfigure(
    		Context context, MoboSwitch.SwitchMode mode, List<MoboSwitchID> idList, int maxNumber) {
        // The list must hold at least maxNumber IDs, or null is returned instead of a list.
        // loadPosition always fills the list up to every ID, so maxNumber up to 12 gets a list.
        if (maxNumber <= idList.size()) {
            List<DragGridItem> switches = new ArrayList<DragGridItem>();
            for (MoboSwitchID id : idList) {
               // The post-decrement tests the old value. With maxNumber 3, items 1 to 3 are
               // created and the fourth hits zero. A maxNumber of 0 gives an empty list, and a
               // negative one never reaches zero, so every ID is created.
               if ((maxNumber--) != 0) { // Create switch no more than the max number.
            	   switches.add(createSwitch(context, id, mode));
               }
               else {
            	   break;
               }
            }
            return switches;        	
        }
        else {
        	return null; // Error.
        }
    }

    /**
     * Create a switch item by the given switch id and switch mode.
     * @exception RuntimeException if the given switch id is undefined.
     */
    public static SwitchItem createSwitch(Context context, MoboSwitchID id, MoboSwitch.SwitchMode mode) {
    	SwitchItem moboSwitch;
        // A null id makes this switch throw NullPointerException before any case is checked.
        switch(id) {
        case WIFI:
            moboSwitch = new MoboWifiSwitch(context, mode, id);
            break;
        case MOBILE_NETWORK:
            moboSwitch = new MoboMobileNetworkSwitch(context, mode, id);
            break;
        case SOUND:
        	moboSwitch = new MoboSoundSwitch(context, mode, id);
            break;
        case BLUETOOTH:
        	moboSwitch = new MoboBluetoothSwitch(context, mode, id);
            break;
        case GPS:
        	moboSwitch = new MoboGpsSwitch(context, mode, id);
            break;
        case FLIGHT_MODE:
        	moboSwitch = new MoboFlightModeSwitch(context, mode, id);
            break;
        case VIBRATE:
        	moboSwitch = new MoboVibrateSwitch(context, mode, id);
            break;
        case BRIGHT:
        	moboSwitch = new MoboBrightSwitch(context, mode, id);
            break;
        case SYNC_ACCOUNT:
        	moboSwitch = new MoboSyncAccountSwitch(context, mode, id);
            break;
        case SLEEP:
        	moboSwitch = new MoboSleepSwitch(context, mode, id);
            break;
        case ROTATION:
        	moboSwitch = new MoboRotationSwitch(context, mode, id);
            break;
        case FLASH:
        	moboSwitch = new MoboFlashSwitch(context, mode, id);
            break;

        // This branch is reached only by an enum constant with no case above, so each new
        // MoboSwitchID needs its own case here.
        default:
        	throw new RuntimeException("Can not create an undefined switch!");
        }
        return moboSwitch;
    }
        
    /**
     * Load the list of switches id from SPF to show as the position of items.
     */
    private static List<MoboSwitchID> loadPosition(Context context, String spfItemKey) {
    	
    	List<MoboSwitchID> switchesIds = null;
    	try {
    		// MODE_MULTI_PROCESS makes the preferences reload when the file was changed by another
    		// process.
    		SharedPreferences spf = context.getSharedPreferences(
    				SPF_SWITCHES_SETTINGS, Context.MODE_MULTI_PROCESS);
    		
    		// A missing key yields "", which parses to an empty list. An unknown name makes
    		// valueOf throw, and the catch below then discards the whole saved order.
    		switchesIds = parseStringToIDs(spf
    				.getString(SPF_ITEM_SWITCHES_LIST_PREFIX + spfItemKey, ""));
    	}
    	catch (Exception e) {
    		e.printStackTrace();
            Log.w(LOG_TAG, "Load position from shared prefrence failed!");
    	}
    	
    	// The list is still null here only if loading or parsing threw.
    	if (switchesIds == null) {
    		switchesIds = new ArrayList<MoboSwitchID>();
    	}
    	
    	if (switchesIds.size() == MoboSwitchID.values().length) {
    		return switchesIds;
    	}
    	else { // 有Item没有已经保存的位置
    		// Every ID missing from the saved order is appended in enum declaration order. For
    		// example, "GPS,WIFI" gives GPS, WIFI, MOBILE_NETWORK, SOUND, BLUETOOTH and so on, so
    		// the result always holds every ID.
    		for (MoboSwitchID switchId : MoboSwitchID.values()) {
    			if (!switchesIds.contains(switchId)) { // 若已经添加过,则忽略
    				switchesIds.add(switchId);
    			}
    		}
    		return switchesIds;
    	}
	}

    /**
     * Parse the string saved in SPF into a list of switches id.
     */
    private static List<MoboSwitchID> parseStringToIDs(String idsString) {
    	
    	ArrayList<MoboSwitchID> switchesIds = new ArrayList<MoboSwitchID>();
		// Empty pieces are skipped, so "" and a trailing comma add nothing. valueOf needs the
		// exact constant name, which matches what parseIDsToString writes.
		for (String id : idsString.split(SPF_DECOLLATOR)) {
			if (!id.equals("")) {
				switchesIds.add(MoboSwitchID.valueOf(id));
			}
		}
    	return switchesIds;
	}

    /**
     * Transform the list of switches id into a string to save to SPF.
     */
    private static StringBuffer parseIDsToString(List<MoboSwitchID> switches) {
    	
        // generate the String for Position.
        StringBuffer switchesString = new StringBuffer("");
        // A separator goes before every entry except the first. [WIFI, GPS] gives "WIFI,GPS", and
        // an empty list gives "".
        for (int i = 0; i < switches.size(); ++i) {
            if (i != 0) {
            	switchesString.append(SPF_DECOLLATOR);
            }
            switchesString.append(switches.get(i).toString());
        }
        return switchesString;
	}

    /**
     * Save the list of switches id for a activity.
     */
    public static void savePositionForActivity(Context context, List<MoboSwitchID> switches) {

    	SharedPreferences spf = context.getSharedPreferences(
    			SPF_SWITCHES_SETTINGS, Context.MODE_MULTI_PROCESS);
    	
    	// This key must match the one built in createSwitchesFromConfigureForActivity. commit()
    	// writes synchronously before returning.
    	spf.edit().putString(SPF_ITEM_SWITCHES_LIST_PREFIX + context.getClass().getName(), 
        		parseIDsToString(switches).toString()).commit();
    }
    
    /**
     * Save the list of switches id for a widget.
     */
    public static void savePositionForWidget(Context context, long appWidgetId, 
    		List<MoboSwitchID> switches) {

    	SharedPreferences spf = context.getSharedPreferences(
    			SPF_SWITCHES_SETTINGS, Context.MODE_MULTI_PROCESS);
    	
    	// This key must match the one built in createSwitchesFromConfigureForWidget.
    	spf.edit().putString(SPF_ITEM_SWITCHES_LIST_PREFIX + appWidgetId, 
        		parseIDsToString(switches).toString()).commit();
    }
    
    /**
     * Get switches IDs from the switches instance list.
     */
    public static List<MoboSwitchID> getSwitchIDList(List<DragGridItem> items) {
    	
    	List<MoboSwitchID> list = new ArrayList<MoboSwitchID>();
    	for (DragGridItem item : items) {
    		// Every item must be a SwitchItem, otherwise the cast throws ClassCastException.
    		list.add(((SwitchItem) item).getSwitchId());
    	}
    	return list;
    }
}
