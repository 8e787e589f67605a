/*
 * Spinner adapter for Company lists that shows each entry's getCompanyName text, while
 * TextSpinnerAdapter handles count, item lookup and row views.
 */
package com.alsaza.haierkongtiao.adapter;

import android.content.Context;

import com.alsaza.haierkongtiao.entity.Company;

import java.util.List;

public class CompanySpinnerAdapter extends TextSpinnerAdapter<Company> {

    public CompanySpinnerAdapter(Context context, List<Company> companyList) {
        super(context, companyList);
    }

    @Override
    protected String getText(Company company) {
        return company.getCompanyName();
    }
}
