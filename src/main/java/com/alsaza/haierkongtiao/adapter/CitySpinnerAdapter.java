/*
 * Spinner adapter that labels each City with getCityName, relying on TextSpinnerAdapter for
 * counting, item lookup and row views.
 */
package com.alsaza.haierkongtiao.adapter;

import android.content.Context;

import com.alsaza.haierkongtiao.City;

import java.util.List;

public class CitySpinnerAdapter extends TextSpinnerAdapter<City> {

    public CitySpinnerAdapter(Context context, List<City> cityList) {
        super(context, cityList);
    }

    @Override
    protected String getText(City city) {
        return city.getCityName();
    }
}
