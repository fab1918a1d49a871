/*
 * Writable JPA entity for the TBIME_CUSTOM_SERVICE table. Each column comes from
 * CustomServiceFields, and the class itself only declares the integer codes that its flag fields
 * use.
 */
package com.garralin.rescenter.service.dto;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户注册的服务
 */
@Entity
@Table(name = "TBIME_CUSTOM_SERVICE")
public class TbimeCustomService extends CustomServiceFields {
    //isDefault
    public final static Integer NOT_DEFAULT = 0;
    /**
     * Codes for isDefault.
     */
    public final static Integer DEFAULT = 1;
    //isPublic
    public final static Integer PRIVATE = 0;
    public final static Integer PUBLIC = 1;
    //source
    public final static Integer LOCAL = 0;
    public final static Integer OUTSIDE = 1;
    public final static Integer APPLY = 2;
    //status：可用
    public final static Integer AVAILABLE = 1;
    //isSameSource：是否来自默认地图服务
    public final static Integer SAME_SOURCE = 1;
    public final static Integer DIFFERENT_SOURCE = 0;
    //发布状态
    public final static Integer PUBLISH = 1;
    /**
     * The not-published code is 2, not 0, so a publishStatus of 0 or null matches neither
     * constant.
     */
    public final static Integer UN_PUBLISH = 2;
    //labelmap
    public final static Integer LABEL_MAP = 1;
}
