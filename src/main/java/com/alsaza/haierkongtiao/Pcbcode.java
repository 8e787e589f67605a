/*
 * Holds one board code row with its project id, status, production time, upload flag, unlock type
 * and trial days. PcbcodeDao maps it to and from the PCBCODE table, with code as the key.
 */
package com.alsaza.haierkongtiao;

public class Pcbcode {

    private String code;
    private String projectid;
    private String status;
    private String protime;
    private Boolean isupload;
    /**
     * Boxed types let a NULL column come back as null rather than 0 or false.
     */
    private Integer unlockType;
    private Integer tryday;

    public Pcbcode() {
    }

    public Pcbcode(String code) {
        this.code = code;
    }

    /**
     * Parameter order matches the column order that PcbcodeDao.readEntity passes, with code first
     * and tryday last. Reordering these parameters means changing that call too.
     */
    public Pcbcode(String code, String projectid, String status, String protime, Boolean isupload, Integer unlockType, Integer tryday) {
        this.code = code;
        this.projectid = projectid;
        this.status = status;
        this.protime = protime;
        this.isupload = isupload;
        this.unlockType = unlockType;
        this.tryday = tryday;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProtime() {
        return protime;
    }

    public void setProtime(String protime) {
        this.protime = protime;
    }

    public Boolean getIsupload() {
        return isupload;
    }

    public void setIsupload(Boolean isupload) {
        this.isupload = isupload;
    }

    public Integer getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(Integer unlockType) {
        this.unlockType = unlockType;
    }

    public Integer getTryday() {
        return tryday;
    }

    public void setTryday(Integer tryday) {
        this.tryday = tryday;
    }
}
