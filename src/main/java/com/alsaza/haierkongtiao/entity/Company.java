/*
 * Plain holder for one company's id, name and area fields, whose companyName CompanySpinnerAdapter
 * displays. With no constructor of its own, instances start with all four fields null and are
 * filled through the setters.
 */
package com.alsaza.haierkongtiao.entity;

/**
 * 公司，注册和个人中心的公司列表使用
 */
public class Company {

    private String companyId;
    private String companyName;
    private String areaNo;
    private String areaName;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setAreaNo(String areaNo) {
        this.areaNo = areaNo;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
