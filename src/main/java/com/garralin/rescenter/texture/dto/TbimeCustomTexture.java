/*
 * Maps one texture row in TBIME_CUSTOM_TEXTURE through JPA, storing the image as text content
 * along with its format, owner, group, flags and order index. Unlike the style entities,
 * Hibernate's uuid strategy generates the id and there is no setter for it, so a new texture gets
 * its id when saved. Deletion state is the isdelete flag, coded as NOT_DELETED 0 and DELETED 1.
 */
package com.garralin.rescenter.texture.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 纹理（内容为 data URI）
 */
@Entity
@Table(name = "TBIME_CUSTOM_TEXTURE")
public class TbimeCustomTexture {
	/**
	 * The setter for isdelete does not check its argument, so values other than these two codes
	 * are stored too.
	 */
	public final static Integer NOT_DELETED = 0;
	public final static Integer DELETED = 1;
	/**
	 * isdefault：1 系统纹理，0 用户纹理
	 */
	public final static Integer DEFAULT = 1;
	public final static Integer USERS = 0;

	/**
	 * Hibernate's uuid generator fills this with a 32-character hex string on save; before that,
	 * getId returns null.
	 */
	@Id
	@Column(name = "F_ID")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@GeneratedValue(generator = "system-uuid")
	protected String id;
	@Column(name = "F_NAME")
	protected String name;
	/**
	 * The whole image as one text value, so its size grows with the image.
	 */
	@Column(name = "F_CONTENT")
	protected String content;
	//png 或 svg
	@Column(name = "F_TYPE")
	protected String type;
	@Column(name = "F_USERID")
	protected Long userid;
	@Column(name = "F_CREATETIME")
	protected Date createtime;
	@Column(name = "F_STATUS")
	protected Integer status;
	@Column(name = "F_ISDEFAULT")
	protected Integer isdefault;
	/**
	 * A Long order value in F_INDEX, set only through setIndex.
	 */
	@Column(name = "F_INDEX")
	protected Long index;
	@Column(name = "F_ISDELETE")
	protected Integer isdelete;
	/**
	 * Separate from type, which names the image format; isIcon is the flag that GroupQueryBean and
	 * TextureQueryBean filter on under the name type.
	 */
	@Column(name = "F_ISICON")
	protected Integer isIcon;
	@Column(name = "F_GROUPID")
	protected String groupId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(Integer isdefault) {
		this.isdefault = isdefault;
	}

	public Long getIndex() {
		return index;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	public Integer getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(Integer isdelete) {
		this.isdelete = isdelete;
	}

	public Integer getIsIcon() {
		return isIcon;
	}

	public void setIsIcon(Integer isIcon) {
		this.isIcon = isIcon;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
