/*
 * Holds one project record as a mutable, serializable bean with 26 properties: 25 strings and a
 * nullable Boolean, isupload. ProjectDao converts between it and a row of the PROJECT table. It
 * reads each getter when binding an insert or update, builds new instances through the 26-argument
 * constructor, and refills existing ones through the setters. projectId doubles as that table's
 * primary key. No accessor validates or converts anything, so any field may be null and the dates
 * stay plain text.
 */
package com.alsaza.haierkongtiao;

import java.io.Serializable;

public class Project implements Serializable {

    /**
     * Fixed rather than computed by the JVM, so serialized instances stay readable across edits of
     * the class that Java serialization treats as compatible, such as adding methods. Changing
     * this value breaks reading older streams.
     */
    private static final long serialVersionUID = -2947120383719216342L;

    /**
     * ProjectDao uses this as the PROJECT table's TEXT primary key, both as the row key and as the
     * value it returns after an insert. It must therefore be set and unique before an entity is
     * saved.
     */
    private String projectId;
    private String projectName;
    private String companyId;
    private String companyName;
    private String cityId;
    private String cityName;
    private String trader;
    /**
     * This and debugDate are kept as unparsed strings written to TEXT columns, so no date format
     * is enforced anywhere in this class.
     */
    private String installDate;
    private String debugDate;
    private String status;
    /**
     * wNumber and wNumber_1 through wNumber_6 form a group of seven parallel strings, each mapped
     * to its own column (W_NUMBER through W_NUMBER_6) rather than to a list.
     */
    private String wNumber;
    private String wNumber_1;
    private String wNumber_2;
    private String wNumber_3;
    private String wNumber_4;
    private String wNumber_5;
    private String wNumber_6;
    /**
     * Same seven-field layout as the wNumber group, mapped to the columns N_NUMBER through
     * N_NUMBER_6.
     */
    private String nNumber;
    private String nNumber_1;
    private String nNumber_2;
    private String nNumber_3;
    private String nNumber_4;
    private String nNumber_5;
    private String nNumber_6;
    /**
     * A boxed Boolean, so it has three states: null, true and false. ProjectDao stores them as
     * NULL, 1 and 0 and reads any non-zero value back as true.
     */
    private Boolean isupload;
    private String userid;

    /**
     * Leaves every field null, including projectId, which must be set before the entity can be
     * inserted.
     */
    public Project() {
    }

    /**
     * Sets only the key and leaves the other 25 fields null.
     */
    public Project(String projectId) {
        this.projectId = projectId;
    }

    /**
     * ProjectDao.readEntity calls this with cursor columns 0 to 25 in exactly this parameter
     * order. Because adjacent parameters share the String type, reordering or inserting one still
     * compiles but shifts values into the wrong fields unless that call changes too.
     */
    public Project(String projectId, String projectName, String companyId, String companyName, String cityId, String cityName, String trader, String installDate, String debugDate, String status, String wNumber, String wNumber_1, String wNumber_2, String wNumber_3, String wNumber_4, String wNumber_5, String wNumber_6, String nNumber, String nNumber_1, String nNumber_2, String nNumber_3, String nNumber_4, String nNumber_5, String nNumber_6, Boolean isupload, String userid) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.companyId = companyId;
        this.companyName = companyName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.trader = trader;
        this.installDate = installDate;
        this.debugDate = debugDate;
        this.status = status;
        this.wNumber = wNumber;
        this.wNumber_1 = wNumber_1;
        this.wNumber_2 = wNumber_2;
        this.wNumber_3 = wNumber_3;
        this.wNumber_4 = wNumber_4;
        this.wNumber_5 = wNumber_5;
        this.wNumber_6 = wNumber_6;
        this.nNumber = nNumber;
        this.nNumber_1 = nNumber_1;
        this.nNumber_2 = nNumber_2;
        this.nNumber_3 = nNumber_3;
        this.nNumber_4 = nNumber_4;
        this.nNumber_5 = nNumber_5;
        this.nNumber_6 = nNumber_6;
        this.isupload = isupload;
        this.userid = userid;
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * ProjectDao.getKey reads this field, so changing it on an already stored entity makes the DAO
     * address a different row.
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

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

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTrader() {
        return trader;
    }

    public void setTrader(String trader) {
        this.trader = trader;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getDebugDate() {
        return debugDate;
    }

    public void setDebugDate(String debugDate) {
        this.debugDate = debugDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWNumber() {
        return wNumber;
    }

    public void setWNumber(String wNumber) {
        this.wNumber = wNumber;
    }

    public String getWNumber_1() {
        return wNumber_1;
    }

    public void setWNumber_1(String wNumber_1) {
        this.wNumber_1 = wNumber_1;
    }

    public String getWNumber_2() {
        return wNumber_2;
    }

    public void setWNumber_2(String wNumber_2) {
        this.wNumber_2 = wNumber_2;
    }

    public String getWNumber_3() {
        return wNumber_3;
    }

    public void setWNumber_3(String wNumber_3) {
        this.wNumber_3 = wNumber_3;
    }

    public String getWNumber_4() {
        return wNumber_4;
    }

    public void setWNumber_4(String wNumber_4) {
        this.wNumber_4 = wNumber_4;
    }

    public String getWNumber_5() {
        return wNumber_5;
    }

    public void setWNumber_5(String wNumber_5) {
        this.wNumber_5 = wNumber_5;
    }

    public String getWNumber_6() {
        return wNumber_6;
    }

    public void setWNumber_6(String wNumber_6) {
        this.wNumber_6 = wNumber_6;
    }

    public String getNNumber() {
        return nNumber;
    }

    public void setNNumber(String nNumber) {
        this.nNumber = nNumber;
    }

    public String getNNumber_1() {
        return nNumber_1;
    }

    public void setNNumber_1(String nNumber_1) {
        this.nNumber_1 = nNumber_1;
    }

    public String getNNumber_2() {
        return nNumber_2;
    }

    public void setNNumber_2(String nNumber_2) {
        this.nNumber_2 = nNumber_2;
    }

    public String getNNumber_3() {
        return nNumber_3;
    }

    public void setNNumber_3(String nNumber_3) {
        this.nNumber_3 = nNumber_3;
    }

    public String getNNumber_4() {
        return nNumber_4;
    }

    public void setNNumber_4(String nNumber_4) {
        this.nNumber_4 = nNumber_4;
    }

    public String getNNumber_5() {
        return nNumber_5;
    }

    public void setNNumber_5(String nNumber_5) {
        this.nNumber_5 = nNumber_5;
    }

    public String getNNumber_6() {
        return nNumber_6;
    }

    public void setNNumber_6(String nNumber_6) {
        this.nNumber_6 = nNumber_6;
    }

    public Boolean getIsupload() {
        return isupload;
    }

    public void setIsupload(Boolean isupload) {
        this.isupload = isupload;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
