package com.garralin.rescenter.resgateway.dto;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 服务巡检扩展信息视图(只读)
 */
@Entity
@Immutable
@Table(name = "V_TBIME_SERVICE_CHECK_EXTRA")
public class VTbimeServiceCheckExtra extends ServiceCheckExtraFields {
}
