/*
 * JPA entity for the single task row each user has in TBIME_CUSTOM_REGION_TASK, with a String
 * status code and start and end times. The user id is an assigned key with no generator, so it
 * must be set, through the five-argument constructor or setUserId, before saving. JPA creates
 * entities reflectively, which needs the no-argument constructor.
 */
package com.garralin.rescenter.special.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The region collecting task of a user, one row per user (keyed by the user id, so a later save
 * replaces it): status "1" running, "2" done.
 */
@Entity
@Table(name = "TBIME_CUSTOM_REGION_TASK")
public class TbimeCustomRegionTask {
    /**
     * Stored as a String, although the other entities hold user ids as Long, so lookups must use
     * the string form.
     */
    @Id
    @Column(name = "F_USER_ID")
    private String userId;
    /**
     * Compared as text, so "1" and "01" are different statuses.
     */
    @Column(name = "F_STATUS")
    private String status;
    @Column(name = "F_START_TIME")
    private Date startTime;
    @Column(name = "F_END_TIME")
    private Date endTime;
    @Column(name = "F_REMARK")
    private String remark;

    public TbimeCustomRegionTask() {
    }

    /**
     * Sets all five fields in column order. Status is a String code, so pass "1" or "2", not
     * integers.
     */
    public TbimeCustomRegionTask(String userId, String status, Date startTime, Date endTime, String remark) {
        this.userId = userId;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remark = remark;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
}
