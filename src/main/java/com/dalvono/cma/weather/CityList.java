/*
 * Reads the bundled raw city resource line by line at construction and keeps each entry in
 * arrayList, in file order.
 */
package com.dalvono.cma.weather;

import android.content.Context;

import com.dalvono.launcherin.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

class CityList implements Serializable{
	public static final String TAG = "CityList";
	private static final long serialVersionUID = 1L;
	public ArrayList<ResponseCityList2ServiceForSelectedCity> arrayList = new ArrayList<ResponseCityList2ServiceForSelectedCity>();

	public CityList(Context context) {
		readCityList(context);
	}

	private void readCityList(Context context) {
		InputStream is = context.getResources().openRawResource(
				R.raw.timeweather_citywoeidlist);
		InputStreamReader inputStreamReader = null;
		// An IOException is printed and stops reading; entries parsed before it stay in the list.
		try {
			inputStreamReader = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			String[] dataStrings;
			while ((line = reader.readLine()) != null) {
				// Only the first two dash-separated fields are used, so a-b-c yields a and b; a
				// line without a dash throws ArrayIndexOutOfBoundsException.
				dataStrings = line.split("-");
				arrayList.add(new ResponseCityList2ServiceForSelectedCity(
						dataStrings[0], dataStrings[1]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
