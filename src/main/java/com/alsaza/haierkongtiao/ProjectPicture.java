/*
 * Holds one picture linked to a project: a numeric id, a picture type, the project id and a file
 * path. All fields are nullable, and the class has only getters and setters.
 */
package com.alsaza.haierkongtiao;

public class ProjectPicture {

    /**
     * Long rather than long, so an entity not yet given an id holds null.
     */
    private Long id;
    private Integer pictype;
    private String projectid;
    private String picpath;
  

    public ProjectPicture() {
    }

    public ProjectPicture(Long id) {
        this.id = id;
    }

    public ProjectPicture(Long id, Integer pictype, String projectid, String picpath) {
        this.id = id;
        this.pictype = pictype;
        this.projectid = projectid;
        this.picpath = picpath;
     
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPictype() {
        return pictype;
    }

    public void setPictype(Integer pictype) {
        this.pictype = pictype;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }


}
