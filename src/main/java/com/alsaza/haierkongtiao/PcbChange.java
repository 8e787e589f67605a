/*
 * Holds one record of a board code being replaced: the old and new code with their production
 * times, the project, company and city it belongs to, who made the change and when, the unlock
 * type, the trial days and two upload flags. It is a plain bean with no logic. Every field is a
 * String or boxed type, so any of them can be null when unset. The class is Serializable, so
 * instances can be written through Java object serialization.
 */
package com.alsaza.haierkongtiao;

import java.io.Serializable;

public class PcbChange implements Serializable{

    /**
     * Fixed serial version id. Keep it when fields change compatibly, because a different id makes
     * earlier serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -633731591094266784L;

    private String newcode;
    private String uid;
    private String oldcode;
    private String oldprotime;
    private String newprotime;
    private String projectid;
    private String projectname;
    private String companyname;
    private String cityname;
    private String changetime;
    private String changeuser;
    /**
     * These are Integer rather than int, so a missing unlock type or trial-day count stays null
     * instead of reading as 0. Callers that unbox them must check for null first, or they get a
     * NullPointerException.
     */
    private Integer unlocktype;
    private Integer trialday;

    /**
     * Boxed Boolean flags are likewise three-valued: true, false, or null when never set.
     */
    private Boolean isupload;
    private Boolean isunlockupload;

    public PcbChange() {
    }

    /**
     * Sets only the new code; every other field stays null.
     */
    public PcbChange(String newcode) {
        this.newcode = newcode;
    }


    /**
     * Assigns all fields in parameter order. Many adjacent parameters are String, so swapping two
     * of them, for example oldcode and newcode, still compiles without error.
     */
    public PcbChange(String newcode, String uid, String oldcode, String oldprotime, String newprotime,
                     String projectid,String projectname,String companyname, String cityname,String changetime, String changeuser,
                     Integer unlocktype, Integer trialday,Boolean isupload, Boolean isunlockupload) {
        this.newcode = newcode;
        this.uid = uid;
        this.oldcode = oldcode;
        this.oldprotime = oldprotime;
        this.newprotime = newprotime;
        this.projectid = projectid;
        this.projectname = projectname;
        this.companyname = companyname;
        this.cityname = cityname;
        this.changetime = changetime;
        this.changeuser = changeuser;
        this.unlocktype = unlocktype;
        this.trialday = trialday;
        this.isupload = isupload;
        this.isunlockupload = isunlockupload;
    }


    public String getNewcode() {
        return newcode;
    }

    public void setNewcode(String newcode) {
        this.newcode = newcode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOldcode() {
        return oldcode;
    }

    public void setOldcode(String oldcode) {
        this.oldcode = oldcode;
    }

    public String getOldprotime() {
        return oldprotime;
    }

    public void setOldprotime(String oldprotime) {
        this.oldprotime = oldprotime;
    }

    public String getNewprotime() {
        return newprotime;
    }

    public void setNewprotime(String newprotime) {
        this.newprotime = newprotime;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getChangetime() {
        return changetime;
    }

    public void setChangetime(String changetime) {
        this.changetime = changetime;
    }

    public String getChangeuser() {
        return changeuser;
    }

    public void setChangeuser(String changeuser) {
        this.changeuser = changeuser;
    }

    public Integer getUnlocktype() {
        return unlocktype;
    }

    public void setUnlocktype(Integer unlocktype) {
        this.unlocktype = unlocktype;
    }

    public Integer getTrialday() {
        return trialday;
    }

    public void setTrialday(Integer trialday) {
        this.trialday = trialday;
    }

    public Boolean getIsupload() {
        return isupload;
    }

    public void setIsupload(Boolean isupload) {
        this.isupload = isupload;
    }

    public Boolean getIsunlockupload() {
        return isunlockupload;
    }

    public void setIsunlockupload(Boolean isunlockupload) {
        this.isunlockupload = isunlockupload;
    }
}
