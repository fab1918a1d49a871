/*
 * Holds one row of the texture group list as a mutable bean with identity, description, owner,
 * flags, resource id, source and creation time. Every field starts null until its setter runs.
 */
package com.garralin.rescenter.texture.bean;

import java.util.Date;

/**
 * 纹理组列表的一行（v_tbime_custom_texture_group）
 */
public class GroupMetaBean {
	private String id;
	private String name;
	private String description;
	/**
	 * isdefault and isIcon are Integer flags; null is kept as null, so unboxing without a check
	 * throws.
	 */
	private Integer isdefault;
	private Long userid;
	private Integer isIcon;
	private String resId;
	/**
	 * Text here, while GroupQueryBean filters on an Integer source, so callers convert between the
	 * two.
	 */
	private String source;
	private Date createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(Integer isdefault) {
		this.isdefault = isdefault;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Integer getIsIcon() {
		return isIcon;
	}

	public void setIsIcon(Integer isIcon) {
		this.isIcon = isIcon;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
