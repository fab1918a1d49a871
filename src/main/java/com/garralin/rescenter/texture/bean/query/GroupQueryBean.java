/*
 * Holds texture group filters for id, keyword, icon flag, default flag, source and publish status,
 * each null unless set. Paging starts at rows 10 and pageIndex 0.
 */
package com.garralin.rescenter.texture.bean.query;

/**
 * 纹理组查询条件；rows、pageIndex 总用于分页
 */
public class GroupQueryBean {
	private String id;
	private String keyWord;
	//是否图标（f_isicon）
	private Integer type;
	private Integer isDefault;
	private Integer source;
	/**
	 * An Integer code, stored as given with no range check.
	 */
	private Integer publishStatus;
	/**
	 * The defaults give a page of 10 rows at index 0. The setters accept null, zero or negative
	 * values without checks.
	 */
	private Integer rows = 10;
	private Integer pageIndex = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public Integer getPublishStatus() {
		return publishStatus;
	}

	public void setPublishStatus(Integer publishStatus) {
		this.publishStatus = publishStatus;
	}

	public Integer getRows() {
		return rows;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
}
