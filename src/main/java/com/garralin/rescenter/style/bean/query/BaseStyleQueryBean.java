/*
 * Holds style list query filters as plain values: id, service, style id, type, visibility, status,
 * source, keyword, paging, ordering and a query-all flag. Each field is null unless set, apart
 * from pageIndex, which starts at 0. No setter checks ranges or combinations.
 */
package com.garralin.rescenter.style.bean.query;

/**
 * 样式列表查询条件
 */
public class BaseStyleQueryBean {
	/**
	 * orderType：按更新时间倒序
	 */
	public final static Integer UPDATE_TIME_DESC = 1;

	private String id;
	private String belongService;
	private String styleId;
	private Integer type;
	private Integer isPublic;
	private Integer status;
	private Integer source;
	private String keyWord;
	/**
	 * Starts at 0 while rows starts null, so a bean with only a keyword set has a page index but
	 * no page size.
	 */
	private Integer pageIndex = 0;
	private Integer rows;
	/**
	 * An Integer code, and UPDATE_TIME_DESC is the value 1; a null orderType means no order code
	 * was given.
	 */
	private Integer orderType;
	/**
	 * An Integer flag, not a boolean, so null, 0 and other values stay distinct for callers.
	 */
	private Integer queryAll;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBelongService() {
		return belongService;
	}

	public void setBelongService(String belongService) {
		this.belongService = belongService;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getRows() {
		return rows;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getQueryAll() {
		return queryAll;
	}

	public void setQueryAll(Integer queryAll) {
		this.queryAll = queryAll;
	}
}
