/*
 * Gives the current time as a yyyy-MM-dd HH:mm string in the device's default locale.
 */
package com.alsaza.haierkongtiao.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshTime {

    /**
     * 列表的刷新时间
     */
    public static String getRefreshTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }
}
