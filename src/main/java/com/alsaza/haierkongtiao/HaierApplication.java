/*
 * Sets up process-wide state at launch and offers static access to it. onCreate flags loading,
 * creates the image folder, initializes MyVolley and subscribes to GPS fixes, while the getters
 * lazily open the two databases and report the last fix. All three values are static, so every
 * screen shares the same sessions and location.
 */
package com.alsaza.haierkongtiao;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alsaza.haierkongtiao.test.UnlockDaoMaster;
import com.alsaza.haierkongtiao.test.UnlockDaoSession;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.MyVolley;

import java.io.File;

public class HaierApplication extends Application {

	private static DaoSession daoSession;
	private static UnlockDaoSession unlockDaoSession;
	/** 最近一次GPS定位 */
	private static Location location;

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.isLoading = true;
		// mkdirs returns false when the folder already exists; the result is ignored, so later
		// launches are unaffected.
		new File(Constants.IMG_SAVE_PATH).mkdirs();
		MyVolley.init(this);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With a minimum interval of 1000 ms and a minimum distance of 0 m, updates come at most
		// about once a second, however little the device moves.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, new LocationListener() {

			@Override
			public void onLocationChanged(Location loc) {
				location = loc;
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		});
	}

	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			// Built on the first call and reused afterwards; later calls ignore the context.
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, Constants.DB_NAME, null);
			DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	public static UnlockDaoSession getUnlockDaoSession(Context context) {
		if (unlockDaoSession == null) {
			UnlockDaoMaster.OpenHelper helper = new UnlockDaoMaster.DevOpenHelper(context, Constants.UNLOCK_DB_NAME, null);
			UnlockDaoMaster unlockDaoMaster = new UnlockDaoMaster(helper.getWritableDatabase());
			unlockDaoSession = unlockDaoMaster.newSession();
		}
		return unlockDaoSession;
	}

	/**
	 * 最近一次定位的"经度,纬度"，尚未定位时为""
	 */
	public static String getLocation() {
		if (location == null) {
			return "";
		}
		return location.getLongitude() + "," + location.getLatitude();
	}
}
