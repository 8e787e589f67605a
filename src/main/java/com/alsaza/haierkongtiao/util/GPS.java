package com.alsaza.haierkongtiao.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * GPS检测工具类，用于检测GPS定位是否已打开
 */
public class GPS {
	public static boolean isOPenGPS(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); // 判断GPS模块是否开启
		// Network location is not checked.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
