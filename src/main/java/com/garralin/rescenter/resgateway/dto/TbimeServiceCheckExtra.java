package com.garralin.rescenter.resgateway.dto;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 服务巡检扩展信息
 */
@Entity
@Table(name = "TBIME_SERVICE_CHECK_EXTRA")
public class TbimeServiceCheckExtra extends ServiceCheckExtraFields {
}
