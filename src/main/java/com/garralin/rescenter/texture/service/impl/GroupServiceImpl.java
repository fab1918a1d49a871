/*
 * Manages texture groups: saving them with duplicate-name and ownership checks, listing them
 * through hand-built SQL on the group view, attaching thumbnail textures, soft-deleting them along
 * with their textures, and toggling a group's published resource id. Default (system) groups are
 * stored under user id -1, and checkAdminAuth is the gate that lets an administrator act as that
 * user. getGroupsWithTextures builds on getTextureGroups, while deletTextureGroups calls
 * isDefaultGroup before choosing whose id to delete under.
 */
package com.garralin.rescenter.texture.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.config.ProjectConfig;
import com.garralin.rescenter.texture.bean.GroupMetaBean;
import com.garralin.rescenter.texture.bean.query.GroupQueryBean;
import com.garralin.rescenter.texture.bean.query.TextureQueryBean;
import com.garralin.rescenter.texture.dao.TbimeCustomTextureDao;
import com.garralin.rescenter.texture.dao.TbimeCustomTextureGroupDao;
import com.garralin.rescenter.texture.dto.TbimeCustomTexture;
import com.garralin.rescenter.texture.dto.TbimeCustomTextureGroup;
import com.garralin.rescenter.texture.dto.VTbimeCustomTexture;
import com.garralin.rescenter.texture.service.IGroupService;
import com.garralin.rescenter.texture.service.ITextureService;
import com.garralin.server.permission.service.IAuthService;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class GroupServiceImpl implements IGroupService {

	@Autowired
	private TbimeCustomTextureDao tbimeCustomTextureDao;

	@Autowired
	private TbimeCustomTextureGroupDao tbimeCustomTextureGroupDao;

	/**
	 * Used only by getTextureGroups, which queries the v_tbime_custom_texture_group view with
	 * positional parameters.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private ITextureService textureService;

	@Autowired 
	private IAuthService authService;
	
	@Autowired
	private ProjectConfig projectConfig; 
	
	
	@Override
	public boolean save(String json, Long userid, HttpServletRequest request) throws Exception {

		// isdefault is read from the incoming JSON, so the client's flag decides whether the admin
		// check below runs and whether the group is saved under -1.
		TbimeCustomTextureGroup tbimeCustomTextureGroup = JSON.parseObject(json, TbimeCustomTextureGroup.class);
		//验证管理员权限
		if(TbimeCustomTextureGroup.DEFAULT.equals(tbimeCustomTextureGroup.getIsdefault())) {
			userid = checkAdminAuth(userid, request);
		}
		// An empty id means a new group: the name must be unused among the owner's non-deleted
		// groups of the same isIcon kind, and createtime is set here.
		if (StringUtils.isEmpty(tbimeCustomTextureGroup.getId())) {
			String filterParam = "Q_userid_N_EQ=" + userid;
			filterParam += ";Q_isdelete_N_NE=" + TbimeCustomTexture.DELETED;
			filterParam += ";Q_name_S_EQ=" + tbimeCustomTextureGroup.getName();
			filterParam += ";Q_isIcon_N_EQ=" + tbimeCustomTextureGroup.getIsIcon();

			List<TbimeCustomTextureGroup> results = tbimeCustomTextureGroupDao
					.findAll(new QuerySpecification(filterParam));
			if (results != null && results.size() > 0) {
				throw new Exception("该分组名称已存在！");
			} else {
				Date date = new Date(System.currentTimeMillis());
				tbimeCustomTextureGroup.setCreatetime(date);
			}
		} else {
			// For an update, the duplicate check also matches isdefault and excludes the group's
			// own id, so keeping an unchanged name does not clash with itself.
			String filterParam = "Q_userid_N_EQ=" + userid;
			filterParam += ";Q_isdelete_N_NE=" + TbimeCustomTexture.DELETED;
			filterParam += ";Q_name_S_EQ=" + tbimeCustomTextureGroup.getName();
			filterParam += ";Q_isIcon_N_EQ=" + tbimeCustomTextureGroup.getIsIcon();
			filterParam += ";Q_isdefault_N_EQ=" + tbimeCustomTextureGroup.getIsdefault();
			filterParam += ";Q_id_S_NE=" + tbimeCustomTextureGroup.getId();

			List<TbimeCustomTextureGroup> results = tbimeCustomTextureGroupDao
					.findAll(new QuerySpecification(filterParam));
			if (results != null && results.size() > 0) {
				throw new Exception("该分组名称已存在！");
			} else {
				filterParam = "Q_id_S_EQ=" + tbimeCustomTextureGroup.getId();
				// Optional.get() throws NoSuchElementException when no group has this id; only the
				// stored owner may edit, and the original createtime is copied so a save does not
				// reset it.
				TbimeCustomTextureGroup re = tbimeCustomTextureGroupDao.findOne(new QuerySpecification<>(filterParam))
						.get();
				if (!userid.equals(re.getUserid())) {
					throw new Exception("您没有权限编辑该数据！");
				}
				tbimeCustomTextureGroup.setCreatetime(re.getCreatetime());
			}
		}

		// userid here is -1 for default groups after checkAdminAuth, which makes the system user
		// the owner.
		tbimeCustomTextureGroup.setUserid(userid);
		tbimeCustomTextureGroup.setIsdelete(TbimeCustomTexture.NOT_DELETED);
		tbimeCustomTextureGroupDao.save(tbimeCustomTextureGroup);
		return true;
	}

	@Override
	public Map<String, Object> getGroupsWithTextures(GroupQueryBean filter, Long userid) throws Exception {

		Map<String, Object> result = new HashMap<>();

		Integer type = filter.getType();
		Integer isDefault = filter.getIsDefault();

		// Reuses the paged query, so count is the total number of matching groups, not the size of
		// this page.
		Map<String, Object> resultMap = getTextureGroups(filter, userid);
		List<GroupMetaBean> results = (List<GroupMetaBean>) resultMap.get("data");
		Long count = (Long) resultMap.get("count");

		List<String> idsList = results.stream().map(group -> group.getId()).collect(Collectors.toList());
		TextureQueryBean textFilter = new TextureQueryBean();
		textFilter.setIsDefault(isDefault);
		textFilter.setType(type);
		List<VTbimeCustomTexture> resultIcons = textureService.getThumbTextures(textFilter, idsList, userid);

		// Textures are bucketed by group id; a group with no thumbnails gets null, not an empty
		// list, under "data".
		Map<String, List<VTbimeCustomTexture>> maptbmapSymbols = resultIcons.stream()
				.collect(Collectors.groupingBy(VTbimeCustomTexture::getGroupid));

		List<Map<String, Object>> list = results.stream().map(group -> {
			HashMap<String, Object> m = new HashMap<>();
			m.put("name", group.getName());
			m.put("description", group.getDescription());
			m.put("createtime", group.getCreatetime());
			m.put("isdefault", group.getIsdefault());
			m.put("id", group.getId());
			m.put("isicon", group.getIsIcon());
			m.put("data", maptbmapSymbols.get(group.getId()));
			return m;
		}).collect(Collectors.toList());

		result.put("data", list);
		result.put("count", count);

		return result;
	}

	@Override
	public Map<String, Object> getTextureGroups(GroupQueryBean filter, Long userid) throws Exception {
		Integer type = filter.getType();
		Integer isDefault = filter.getIsDefault();
		Integer source = filter.getSource();
		filter.getPublishStatus();
		String keyWord = filter.getKeyWord();
		Integer rows = filter.getRows();
		Integer pageIndex = filter.getPageIndex();

		Map<String, Object> map = new HashMap<String, Object>();
		ArrayList<Object> params = new ArrayList<Object>();
		StringBuffer baseSql = new StringBuffer();
		baseSql.append("select t.*, 0 as orders");
		baseSql.append(" from v_tbime_custom_texture_group t");
		baseSql.append(" where  f_isdelete = ?");
		params.add(TbimeCustomTexture.NOT_DELETED);
		if (type != null) {
			baseSql.append(" and f_isicon = ?");
			params.add(type);
		}

		if (isDefault != null) {
			baseSql.append(" and f_isdefault = ?");
			params.add(isDefault);

			// Only the USERS value narrows to the caller's own groups; any other isDefault value
			// matches every owner.
			if (ObjectUtils.equals(isDefault, TbimeCustomTextureGroup.USERS)) {
				baseSql.append(" and f_userid = ?");
				params.add(userid);
			}
		} else {
			// With no isDefault filter, the caller sees all default groups plus their own.
			baseSql.append(" and (f_isdefault = ? or f_userid = ?)");
			params.add(TbimeCustomTextureGroup.DEFAULT);
			params.add(userid);
		}

		if (source != null) {
			baseSql.append(" and f_source = ?");
			params.add(source);
		}

		StringBuffer sql = new StringBuffer();
		// With a keyword, rows whose name matches get orders 0 and rows that match only on f_text
		// get orders 1, and both halves require the f_text match. Example: type=1, no isDefault,
		// no source, keyword "a" gives base params [NOT_DELETED, 1, DEFAULT, userid] plus "%a%"
		// twice, which is 6 and becomes 12 after duplication, then limit and offset make 14.
		if (keyWord != null && !"".equals(keyWord)) {
			baseSql.append(" and f_text like ?");
			sql.append(baseSql);
			sql.append(" and f_name like ?");
			sql.append(" union all ");
			sql.append(baseSql.toString().replace("0 as orders", "1 as orders"));
			sql.append(" and f_name not like ?");
			params.add("%" + keyWord + "%");
			params.add("%" + keyWord + "%");
			// the union repeats every placeholder, so the parameters are duplicated
			params.addAll((ArrayList<Object>) params.clone());
		} else {
			sql.append(baseSql);
		}

		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select * from (");
		sqlStr.append(sql);
		sqlStr.append(") o");
		// Same condition as the keyword test above, so keyword results are ordered name matches
		// first, then by name.
		if (StringUtils.isNotEmpty(keyWord)) {
			sqlStr.append(" order by orders, f_name");
		} else {
			sqlStr.append(" order by f_isdefault desc, f_createtime desc,f_name");
		}
		sqlStr.append(" limit ?");
		sqlStr.append(" offset ?");
		params.add(rows);
		// pageIndex counts from zero: rows=10, pageIndex=2 gives offset 20, returning the 21st to
		// 30th rows.
		params.add(rows * pageIndex);

		StringBuffer countSql = new StringBuffer();
		countSql.append("select count(*) from (");
		countSql.append(sql);
		countSql.append(") o");
		
		Object[] array = new Object[params.size()];
		// The array is already the right size, so toArray fills and returns that same array, and
		// the count query below slices it.
		Object[] parasArr = params.toArray(array);
		
		// the count query has no limit/offset, so the last two parameters are left out
		long count = jdbcTemplate.queryForObject(countSql.toString(),
				Arrays.copyOfRange(array, 0, array.length - 2), Long.class);

		List<GroupMetaBean> result = jdbcTemplate.query(sqlStr.toString(), parasArr, new RowMapper<GroupMetaBean>() {
			@Override
			public GroupMetaBean mapRow(ResultSet rs, int i) throws SQLException {
				GroupMetaBean group = new GroupMetaBean();
				group.setId(rs.getString("f_id"));
				group.setName(rs.getString("f_name"));
				group.setDescription(rs.getString("f_description"));
				// getInt and getLong return 0 when the column is SQL NULL.
				group.setIsdefault(rs.getInt("f_isdefault"));
				group.setUserid(rs.getLong("f_userid"));
				group.setIsIcon(rs.getInt("f_isicon"));
				group.setResId(rs.getString("f_res_id"));
				group.setSource(rs.getString("f_source"));
				group.setCreatetime(rs.getDate("f_createtime"));
				return group;
			}
		});

		map.put("data", result);
		map.put("count", count);
		return map;
	}

	@Override
	public boolean deletTextureGroups(GroupQueryBean queryBean, Long userid,HttpServletRequest request) throws Exception {

		String id = queryBean.getId();
		
		// 验证是否是默认分组，如果是验证管理员权限
		if (isDefaultGroup(id)) {
			userid = checkAdminAuth(userid, request);
		}

		Date date = new Date(System.currentTimeMillis());
		// Both calls take the same user id and group id: the group row is removed with the current
		// date, then its textures.
		tbimeCustomTextureGroupDao.deleteTextureGroup(userid, id, date);
		tbimeCustomTextureDao.deleteTexture(userid, id);

		return true;
	}


	// 发布功能
	@Override
	public TbimeCustomTextureGroup publish(String id, String json, Long userid) {
		// The ownership check is skipped when the stored group has no user id. The loaded entity
		// is saved back as it is and returned.
		TbimeCustomTextureGroup group = tbimeCustomTextureGroupDao.findById(id).get();
		if(group.getUserid() != null && !group.getUserid().equals(userid)) {
			throw new BusinessException("您没有权限发布该素材");
		}
		tbimeCustomTextureGroupDao.save(group);
		return group;
	}

	// 取消发布
	@Override
	public void unpublish(String id, Long userid) {
		TbimeCustomTextureGroup group = tbimeCustomTextureGroupDao.findById(id).get();
		// A group counts as published when its resId is non-empty; clearing resId is what
		// unpublishes it.
		if(StringUtils.isEmpty(group.getResId())) {
			throw new BusinessException("该素材未发布，不能取消发布");
		}
		if(group.getUserid() != null && !group.getUserid().equals(userid)) {
			throw new BusinessException("您没有权限取消发布该素材");
		}
		group.setResId(null);
		tbimeCustomTextureGroupDao.save(group);
	}

	@Override
	public Long count(Long userid) {
		// Counts only the caller's non-deleted groups, so default groups owned by -1 are excluded
		// for other users.
		String filterParam = "Q_userid_N_EQ=" + userid;
		filterParam += ";Q_isdelete_N_EQ=" + TbimeCustomTextureGroup.NOT_DELETED;
		long count = this.tbimeCustomTextureGroupDao.count(new QuerySpecification(filterParam));
		return count;
	}

	/**
	 * 判断是否是默认分组
	 */
	@Override
	public boolean isDefaultGroup(String id) {
		String filterParam = "Q_id_S_EQ=" + id;
		filterParam += ";Q_isdelete_N_EQ=" + TbimeCustomTextureGroup.NOT_DELETED;
		filterParam += ";Q_isdefault_N_EQ=" + TbimeCustomTextureGroup.DEFAULT;
		// False for unknown ids and for deleted default groups, as well as for user groups.
		long count = this.tbimeCustomTextureGroupDao.count(new QuerySpecification(filterParam));
		return count > 0;
	}
	

	
	/**
	 * 验证管理员权限，拿到系统用户id
	 */
	private Long checkAdminAuth(Long userid,HttpServletRequest request) throws Exception {
		// A caller already acting as the system user -1 passes without consulting authService.
		if(userid == -1L) return userid;
		
		boolean isAdmin = this.authService.getBaseUserInfo(request).getIsAdmin();
		if(!isAdmin) {
			throw new BusinessException("你没有权限操作系统默认素材");
		}
		// Administrators are switched to the system user id, so the calling method saves or
		// deletes under -1 instead of the admin's own id.
		return -1L;
	}

}
