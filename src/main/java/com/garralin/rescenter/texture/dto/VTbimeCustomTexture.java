/*
 * Reads rows of the database view V_TBIME_CUSTOM_TEXTURE, which gives each texture together with
 * its group id and group name. @Immutable makes Hibernate skip dirty checking and write no updates
 * for these entities, so the setters change only the loaded copy. isdelete and createtime have
 * getters only and are filled solely from the view.
 */
package com.garralin.rescenter.texture.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 纹理视图（只读），带分组名
 */
@Entity
@Immutable
@Table(name = "V_TBIME_CUSTOM_TEXTURE")
public class VTbimeCustomTexture {
	/**
	 * No generator: the key is whatever F_ID the view returns, and it must be unique across view
	 * rows for Hibernate to keep one instance per row.
	 */
	@Id
	@Column(name = "F_ID")
	protected String id;
	@Column(name = "F_NAME")
	protected String name;
	@Column(name = "F_CONTENT")
	protected String content;
	@Column(name = "F_ISDEFAULT")
	protected Integer isdefault;
	@Column(name = "F_USERID")
	protected Long userid;
	@Column(name = "F_ISICON")
	protected Integer isicon;
	@Column(name = "F_GROUPID")
	protected String groupid;
	/**
	 * Read from the view next to groupid, so callers get the group's name without loading a
	 * TbimeCustomTextureGroup.
	 */
	@Column(name = "F_GROUPNAME")
	protected String groupname;
	@Column(name = "F_ISDELETE")
	protected Integer isdelete;
	@Column(name = "F_CREATETIME")
	protected Date createtime;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public Integer getIsicon() {
		return isicon;
	}

	public void setIsicon(Integer isicon) {
		this.isicon = isicon;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public Integer getIsdelete() {
		return isdelete;
	}

	public Date getCreatetime() {
		return createtime;
	}
}
