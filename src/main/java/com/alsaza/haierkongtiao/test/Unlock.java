/*
 * Plain data holder for one row of the UNLOCK table mapped by UnlockDao. id is the row key, which
 * UnlockDao sets after an insert, and projectId and status are stored as text.
 */
package com.alsaza.haierkongtiao.test;

public class Unlock {

    private Long id;
    private String projectId;
    private String status;

    public Unlock() {
    }

    /**
     * Key-only constructor; projectId and status stay null.
     */
    public Unlock(Long id) {
        this.id = id;
    }

    public Unlock(Long id, String projectId, String status) {
        this.id = id;
        this.projectId = projectId;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
