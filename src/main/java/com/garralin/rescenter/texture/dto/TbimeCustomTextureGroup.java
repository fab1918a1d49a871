/*
 * Maps each row of TBIME_CUSTOM_TEXTURE_GROUP to a JPA entity whose string key Hibernate's "uuid"
 * generator fills on insert, so callers leave id unset for new groups. Its integer flag columns
 * carry the codes held in the static constants. isdefault takes DEFAULT or USERS to tell a system
 * group from a user's own group, and isdelete takes NOT_DELETED for live rows. The other fields
 * hold the owner, creation time and a resource id as plain columns.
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
 * 纹理组
 */
@Entity
@Table(name = "TBIME_CUSTOM_TEXTURE_GROUP")
public class TbimeCustomTextureGroup {
	/**
	 * isdefault：1 系统分组，0 用户分组
	 */
	public final static Integer DEFAULT = 1;
	/**
	 * USERS and NOT_DELETED are both 0 but belong to different columns, so compare each flag only
	 * with the constant meant for it.
	 */
	public final static Integer USERS = 0;
	public final static Integer NOT_DELETED = 0;

	/**
	 * The "system-uuid" generator declared on this field produces a 32-character hex string from
	 * Hibernate's uuid strategy.
	 */
	@Id
	@Column(name = "F_ID")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@GeneratedValue(generator = "system-uuid")
	protected String id;
	@Column(name = "F_NAME")
	protected String name;
	@Column(name = "F_DESCRIPTION")
	protected String description;
	/**
	 * Boxed Integer, so an empty column stays null here instead of reading as USERS (0).
	 */
	@Column(name = "F_ISDEFAULT")
	protected Integer isdefault;
	@Column(name = "F_ISICON")
	protected Integer isIcon;
	@Column(name = "F_USERID")
	protected Long userid;
	@Column(name = "F_CREATETIME")
	protected Date createtime;
	@Column(name = "F_ISDELETE")
	protected Integer isdelete;
	@Column(name = "F_DELETETIME")
	protected Date deletetime;
	/**
	 * Kept as a plain string column; the entity declares no relation to the row it names.
	 */
	@Column(name = "F_RES_ID")
	protected String resId;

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

	public Integer getIsIcon() {
		return isIcon;
	}

	public void setIsIcon(Integer isIcon) {
		this.isIcon = isIcon;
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

	public Integer getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(Integer isdelete) {
		this.isdelete = isdelete;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}
}
