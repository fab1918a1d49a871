/*
 * Holds one row of the style list as a mutable bean: identity and naming fields, owner,
 * classification codes, map view settings and stored text such as textures, thematic tree and
 * thumbnail. Every field is a reference type, so any value may be null, and the Integer and Long
 * wrappers must be checked before unboxing. The getters and setters only store and return values
 * and do no checks or conversion.
 */
package com.garralin.rescenter.style.bean;

import java.util.Date;

/**
 * 样式列表的一行（v_tbime_custom_styleinfo）
 */
public class StyleMetaBean {
	private String id;
	private String name;
	private String styleId;
	private String belongService;
	/**
	 * createTime and updateTime are java.util.Date objects held by reference, so changing the
	 * returned Date changes this bean.
	 */
	private Date createTime;
	private Date updateTime;
	/**
	 * A Long, so unboxing a null owner into a long throws NullPointerException.
	 */
	private Long userid;
	private String username;
	private Integer type;
	private String description;
	/**
	 * center is kept as text and zoom as an Integer, and nothing here parses the center string or
	 * bounds the zoom.
	 */
	private String center;
	private Integer zoom;
	private Integer isPublic;
	private Integer source;
	private Integer status;
	/**
	 * textures and thematicTree are raw strings, and any list or tree inside them is left for
	 * callers to parse.
	 */
	private String textures;
	private String thematicTree;
	/**
	 * thumb is kept as one string, and the bean does not check its format or size.
	 */
	private String thumb;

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

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getBelongService() {
		return belongService;
	}

	public void setBelongService(String belongService) {
		this.belongService = belongService;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCenter() {
		return center;
	}

	public void setCenter(String center) {
		this.center = center;
	}

	public Integer getZoom() {
		return zoom;
	}

	public void setZoom(Integer zoom) {
		this.zoom = zoom;
	}

	public Integer getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTextures() {
		return textures;
	}

	public void setTextures(String textures) {
		this.textures = textures;
	}

	public String getThematicTree() {
		return thematicTree;
	}

	public void setThematicTree(String thematicTree) {
		this.thematicTree = thematicTree;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
