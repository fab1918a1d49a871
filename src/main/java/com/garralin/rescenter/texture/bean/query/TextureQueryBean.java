/*
 * Holds texture filters, all null by default except isdelete, which starts at 0.
 */
package com.garralin.rescenter.texture.bean.query;

/**
 * 纹理查询条件
 */
public class TextureQueryBean {
	//逗号分隔的id
	private String ids;
	private String name;
	private String groupId;
	/**
	 * A 1 or 0 flag; TbimeCustomTexture names 1 DEFAULT and 0 USERS.
	 */
	private Integer isDefault;
	//是否图标（isicon）
	private Integer type;
	/**
	 * Starts at 0, the NOT_DELETED code in TbimeCustomTexture, so a fresh bean carries that value.
	 * Setting it to null clears the value.
	 */
	private Integer isdelete = 0;

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(Integer isdelete) {
		this.isdelete = isdelete;
	}
}
