/*
 * Read-only entity over the V_TBIME_CUSTOM_SERVICE view. It inherits the service columns and adds
 * username, publish status and a resource-deleted flag, each exposed by a getter only. @Immutable
 * makes Hibernate skip dirty checks and updates for loaded rows.
 */
package com.garralin.rescenter.service.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 自定义服务视图（只读），带用户名与发布状态
 */
@Entity
@Immutable
@Table(name = "V_TBIME_CUSTOM_SERVICE")
public class VTbimeCustomService extends CustomServiceFields {
    @Column(name = "F_USERNAME")
    protected String username;
    /**
     * 1 PUBLISH or 2 UN_PUBLISH, the same codes ServiceMetaBean carries.
     */
    @Column(name = "F_PUBLISH_STATUS")
    protected Integer publishStatus;
    /**
     * Copied into ServiceMetaBean.isResDel when a row is turned into that bean.
     */
    @Column(name = "F_IS_RES_DEL")
    protected Integer isResDel;

    public String getUsername() {
        return username;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public Integer getIsResDel() {
        return isResDel;
    }
}
