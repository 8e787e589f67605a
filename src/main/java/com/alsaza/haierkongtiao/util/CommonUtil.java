/*
 * Static Android helpers: testing for a connected active network, hiding the soft keyboard of a
 * view's window, and selecting a City in a spinner by name.
 */
package com.alsaza.haierkongtiao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import com.alsaza.haierkongtiao.City;

public class CommonUtil {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window works, since only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 根据城市名选中城市下拉框的项
     */
    public static void setCitySpinnerItemSelectedByValue(Spinner spinner, String cityName) {
        int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            // Every spinner item must be a City. The first one whose name equals cityName is
            // selected and later matches are ignored; with no match the selection is left
            // unchanged.
            City city = (City) spinner.getItemAtPosition(i);
            if (city.getCityName().equals(cityName)) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }
}
