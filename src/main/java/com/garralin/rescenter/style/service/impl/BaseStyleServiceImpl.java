/*
 * Stores, searches, exports and deletes map styles kept as two rows that share one id: a vtile
 * style row holding the gzip content, and a custom style info row holding owner, visibility and
 * type, which are read back together through the v_tbime_custom_styleinfo view. Writes go through
 * saveSystemStyle, which validates the style, checks timestamps and duplicates, hands the content
 * to the map server through a MapserverTaskChain, and only then saves the row. Rows owned by user
 * -1 are the public system styles; list and the other readers filter them by that id. Export
 * methods decompress the stored content into files in the JVM temp directory.
 */
package com.garralin.rescenter.style.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QueryParamUtil;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.cutserver.aop.MapserverTransactional;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.cutserver.task.MapserverTaskChain;
import com.garralin.cutserver.task.MapserverTransactionManager;
import com.garralin.rescenter.base.utils.GzipUtils;
import com.garralin.rescenter.style.bean.StyleMetaBean;
import com.garralin.rescenter.style.bean.query.BaseStyleQueryBean;
import com.garralin.rescenter.style.dao.TbimeCustomStyleInfoDao;
import com.garralin.rescenter.style.dao.TbimeVtileStyleDao;
import com.garralin.rescenter.style.dao.VTbimeCustomStyleInfoDao;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.dto.TbimeVtileStyle;
import com.garralin.rescenter.style.dto.VTbimeCustomStyleInfo;
import com.garralin.rescenter.style.service.IBaseStyleService;
import com.garralin.rescenter.style.task.SaveStyle2MapserverTask;
import com.garralin.rescenter.style.utils.Style2ExcelUtils;
import com.northpool.service.manager.abstractclass.NotFoundException;
import com.northpool.service.manager.style.IStyleManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**  
* @Description: 存储个人样式、系统样式
*/
@Service
@Transactional
@MapserverTransactional
public class BaseStyleServiceImpl implements IBaseStyleService {
	/**
	 * Reads go through this view-backed DAO, which joins both tables; writes go to the two table
	 * DAOs below.
	 */
	@Autowired
	private VTbimeCustomStyleInfoDao vTbimeCustomStyleInfoDao;
	@Autowired
	private TbimeCustomStyleInfoDao   tbimeCustomStyleInfoDao;
	@Autowired
	private TbimeVtileStyleDao        tbimeVtileStyleDao;
	/**
	 * Used by list and batchDelete for hand-built SQL with positional parameters.
	 */
	@Autowired
	JdbcTemplate jdbcTemplate;
	/**
	 * Passed to each SaveStyle2MapserverTask, and used directly by deleteByService to remove
	 * styles from the engine.
	 */
	@Autowired
	private MapServerClient msClient;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Parses the same metadata JSON twice, so the style row and the info row get the same fields,
	 * including id. The info row starts private and owned by the caller. An update needs an
	 * existing view row that is unowned or owned by userid, and it keeps that row's visibility.
	 * The style row is then saved through saveSystemStyle with isSyn false, so no public copy is
	 * made, and the info row is saved afterwards.
	 */
	@Override
	public TbimeCustomStyleInfo save(String meteData, byte[] styleContent, Long userid,Boolean isUpdate) throws Exception {
		TbimeVtileStyle style  = JSON.parseObject(meteData, TbimeVtileStyle.class);
		TbimeCustomStyleInfo message           = JSON.parseObject(meteData, TbimeCustomStyleInfo.class);
		message.setIsPublic(TbimeCustomStyleInfo.PRIVATE);
		style.setStylecontent(styleContent);
		String name = style.getName();
		String styleId = style.getStyleId();
		String belongService = style.getBelongService();
		// 验证数据是否合法
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(styleId) || StringUtils.isEmpty(belongService)) {
			throw new BusinessException("地图名称、服务名和样式id为必填项！");
		}
		message.setUserid(userid);
		Date now = new Date();
		if (isUpdate != null && isUpdate) {
			//修改
			Optional<VTbimeCustomStyleInfo> optional = vTbimeCustomStyleInfoDao.findById(style.getId());
			if (!optional.isPresent()) {
				throw new BusinessException("您编辑的数据不存在");
			}
			VTbimeCustomStyleInfo old = optional.get();
			if (old.getUserid() != null && !old.getUserid().equals(userid)) {
				throw new BusinessException("您没有该数据的操作权限");
			}
			style.setCreatetime(old.getCreateTime());
			// An update keeps the stored public/private flag instead of the PRIVATE default set
			// above.
			message.setIsPublic(old.getIsPublic());
		} else {
			//添加
			style.setCreatetime(now);
		}
		//保存到数据库
		saveSystemStyle(style,isUpdate,false);
		tbimeCustomStyleInfoDao.save(message);
		return message;
	}

	//检查样式是否重复
	private void checkStyleDuplicate(String id, String styleId, String belongService) {
		Set<Map<String, Object>> repeats = vTbimeCustomStyleInfoDao.findRepeat(id, styleId, belongService);
		if (!repeats.isEmpty()) {
			throw new BusinessException(belongService + "的" + styleId + "样式已存在，请修改！");
		}
	}

	/**
	 * 按服务名和样式id查询样式
	 */
	@Override
	public VTbimeCustomStyleInfo getStyle(Long userid, String belongService, String styleId) throws Exception {
		// Builds a semicolon-joined QuerySpecification filter; styleId "road" with service "base"
		// gives "Q_styleId_S_EQ=road;Q_belongService_S_EQ=base". Optional.get throws
		// NoSuchElementException when nothing matches.
		String filterParma = "Q_styleId_S_EQ=" + styleId;
		filterParma += ";Q_belongService_S_EQ=" + belongService;
		VTbimeCustomStyleInfo style = (VTbimeCustomStyleInfo) vTbimeCustomStyleInfoDao.findOne(new QuerySpecification(filterParma)).get();
		return style;
	}

	/**
	 * styleId must be non-null, because isEmpty is called on it directly. An update needs the row
	 * to exist and the incoming update time not to be earlier than the stored one. The duplicate
	 * check runs on every insert, but on an update only when the name or style id changed.
	 */
	@Override
	public TbimeVtileStyle saveSystemStyle(TbimeVtileStyle style, Boolean isUpdate,boolean isSyn) throws Exception {
		String name = style.getName();
		String styleId = style.getStyleId();
		String belongService = style.getBelongService();
		// 验证数据是否合法
		if (StringUtils.isEmpty(name) || styleId.isEmpty()) {
			throw new BusinessException("地图名称和样式id为必填项！");
		}
		Date now = new Date();
		if (isUpdate != null && isUpdate) {
			//修改
			Optional<TbimeVtileStyle> optional = tbimeVtileStyleDao.findById(style.getId());
			if (!optional.isPresent()) {
				throw new BusinessException("您编辑的数据不存在");
			}
			TbimeVtileStyle old = optional.get();
			// Acts as an optimistic lock: a client that read the row before someone else saved it
			// sends an older updatetime and is rejected.
			if(style.getUpdatetime().before(old.getUpdatetime())){
				throw new BusinessException("您的数据已过期，请刷新页面");
			}
			if (!name.equals(old.getName()) || !styleId.equals(old.getStyleId())) {
				checkStyleDuplicate(style.getId(), styleId, belongService);
			}
			style.setCreatetime(old.getCreatetime());
		} else {
			//添加
			checkStyleDuplicate(style.getId(), styleId, belongService);
			style.setCreatetime(now);
		}
		// The new time is stored so that the next update must carry this value to pass the
		// staleness check above.
		style.setUpdatetime(now);
		//保存到引擎
		saveStyle2Engine(style.getBelongService(), styleId, style.getStylecontent());
		//保存到数据库
		tbimeVtileStyleDao.save(style);
		// Keeps only these nine properties in the JSON that share2Custom turns into the public
		// info row.
		SimplePropertyPreFilter filter = new SimplePropertyPreFilter(TbimeVtileStyle.class, new String[]{"id", "name", "styleId", "version",
				"description", "belongService", "textures", "status", "zoom"});
		String metaData = JSON.toJSONString(style, filter);
		// Only a synced insert gets a public info row; updates and unsynced inserts skip it.
		if (isSyn && (isUpdate == null || !isUpdate)) {
			share2Custom(metaData);
		}
		return style;
	}

	/**
	 * Re-parses the filtered style JSON with type forced to 0 into an info row owned by -1 and
	 * marked public. Because the id comes from the style JSON, the info row pairs with the style
	 * row just saved.
	 */
	private void share2Custom(String metaData) throws Exception {
		JSONObject obj = JSON.parseObject(metaData);
		obj.put("type",0);
		TbimeCustomStyleInfo message = JSONObject.parseObject(obj.toString(), TbimeCustomStyleInfo.class);
		message.setUserid(-1L);
		message.setIsPublic(TbimeCustomStyleInfo.PUBLIC);
		tbimeCustomStyleInfoDao.save(message);
	}

	@Override
	public void saveStyle2Engine(String belongService, String styleId, byte[] styleContent) throws Exception {
		// The chain is fetched once and kept for the start call, while the task is added through a
		// second getTaskChain lookup.
		MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
		SaveStyle2MapserverTask task = new SaveStyle2MapserverTask(msClient, belongService, styleId, styleContent);
		MapserverTransactionManager.getTaskChain().addTask(task);
		taskChain.start();
	}

	/**
	 * 查询系统样式列表
	 */
	@Override
	public List<VTbimeCustomStyleInfo> getSystemStylesList(String filterParma, String orderParam, Integer pno, Integer psize) throws Exception {
		// Returns every row matching the filter, sorted by orderParam as parsed by QueryParamUtil;
		// pno and psize are not applied.
		List<VTbimeCustomStyleInfo> result = vTbimeCustomStyleInfoDao.findAll(new QuerySpecification(filterParma), QueryParamUtil.parseSortParams(orderParam));
		return result;
	}

	/**
	 * 查询系统样式列表
	 */
	@Override
	public List<VTbimeCustomStyleInfo> getSystemStyleList(String orderParam, String belongService, String strInput, Integer type, Integer isOpen, Integer pno, Integer psize)
			throws Exception {
		// Owner -1 limits the search to system styles of the given type and service; a null type
		// or service is still concatenated into the filter text.
		String filterParma = "Q_userid_L_EQ=-1";
		filterParma += ";Q_type_N_EQ=" + type;
		filterParma += ";Q_belongService_S_EQ=" + belongService;
		// 名称模糊查询
		if (!StringUtils.isEmpty(strInput)) {
			// LK adds a fuzzy match on the name; it is added only when strInput is non-empty.
			filterParma += ";Q_name_S_LK=" + strInput;
		}
		List<VTbimeCustomStyleInfo> result = getSystemStylesList(filterParma, orderParam, pno, psize);
		return result;
	}

	@Override
	public void delete(String id, Long userid) {
		Optional<TbimeCustomStyleInfo> optional = tbimeCustomStyleInfoDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("没有该数据");
		}
		TbimeCustomStyleInfo info = optional.get();
		// Allowed when the caller owns the row or the caller is -1. Both rows are removed under
		// the same id, style row first.
		if (ObjectUtils.equals(userid, info.getUserid()) || (userid == -1L)) {
			//删除样式在VtileStyle中信息
			tbimeVtileStyleDao.deleteById(id);
			tbimeCustomStyleInfoDao.deleteById(id);
		} else {
			throw new BusinessException("您没有权限操作该数据");
		}
	}

	/**
	 * Builds the view query with one placeholder per active filter. With a keyword, the query is a
	 * union: rows whose name matches get orders 0 and other text matches get orders 1, so "order
	 * by orders, f_name" puts name hits first. The total count runs on the same inner query
	 * without paging. The result map holds "data" (a list of StyleMetaBean) and "count".
	 */
	@Override
	public Map<String, Object> list(BaseStyleQueryBean filter,String ctxPath,Long userid) {
		String belongService = filter.getBelongService();
		String styleId = filter.getStyleId();
		Integer type = filter.getType();
		Integer pageIndex = filter.getPageIndex();
		Integer rows = filter.getRows();
		String keyWord = filter.getKeyWord();
		Integer isPublic = filter.getIsPublic();
		Integer status = filter.getStatus();
		Integer source = filter.getSource();
		Integer orderType = filter.getOrderType();

		Map<String, Object> map = new HashMap<>();
		StringBuffer baseSql = new StringBuffer();
		//对下划线进行转换，防止出现模糊查询
		if("_".equals(keyWord)){
			keyWord="\\_";
		}
		ArrayList paras = new ArrayList();
		//排序用的orders和title排序作顺序区分
		baseSql.append("select t.*, 0 as orders from v_tbime_custom_styleinfo t where 1=1 ");
		if (status != null) {
			baseSql.append(" and f_status=?");
			paras.add(status);
		}
		if (source != null) {
			baseSql.append(" and f_source=?");
			paras.add(source);
		}
		if (StringUtils.isNotEmpty(belongService)) {
			baseSql.append(" and f_belong_service=?");
			paras.add(belongService);
		}
		if (StringUtils.isNotEmpty(styleId)) {
			baseSql.append(" and f_style_id=?");
			paras.add(styleId);
		}
		if (type != null) {
			baseSql.append(" and f_type=?");
			paras.add(type);
		}
		// Public requests filter on visibility alone. Non-public requests see every user's rows
		// when queryAll is 1, otherwise only the caller's rows, and no visibility filter at all
		// when userid is null. Without isPublic, the query is limited to the caller's own rows.
		if (isPublic != null) {
			if (ObjectUtils.equals(isPublic, TbimeCustomStyleInfo.PUBLIC)) {
				baseSql.append(" and f_is_public=?");
				paras.add(isPublic);
			} else {
				if(Integer.valueOf("1").equals(filter.getQueryAll())) {
					baseSql.append(" and f_is_public=?");
					paras.add(isPublic);
				}else if(userid!=null){
					baseSql.append(" and f_is_public=? and f_userid=?");
					paras.add(isPublic);
					paras.add(userid);
				}
			}
		} else {
			baseSql.append(" and f_userid=?");
			paras.add(userid);
		}
		//查询所有文本内容匹配的数据
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isNotEmpty(keyWord)){
			baseSql.append(" and f_text like ?");
			sql.append(baseSql);
			//置顶查询名称匹配的数据
			sql.append(" and f_name like ?");
			sql.append(" union all ");
			// The second branch repeats every baseSql condition, so its placeholders need the same
			// values a second time.
			sql.append(baseSql.toString().replace("0 as orders","1 as orders"));
			sql.append(" and f_name not like ?");

			paras.add("%" + keyWord + "%");
			paras.add("%" + keyWord + "%");

			// Doubles the parameter list so it lines up with the union. With status, service and
			// keyword "abc", the list [status, service, %abc%, %abc%] becomes eight values, one
			// for each of the eight placeholders.
			paras.addAll((ArrayList) paras.clone());


		}else{
			sql.append(baseSql);
		}
		//排序查询分页的sql
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select * from (");
		sqlStr.append(sql);
		sqlStr.append(") o");
		// Newest-updated first only for UPDATE_TIME_DESC; otherwise name matches come first, each
		// group ordered by name.
		if(ObjectUtils.equals(orderType,BaseStyleQueryBean.UPDATE_TIME_DESC)){
			sqlStr.append(" order by f_update_time desc");
		}
		else{
			sqlStr.append(" order by orders, f_name");
		}

		//对数据进行列表查询
		if (filter.getRows() != null) {
			sqlStr.append(" limit ?");
			sqlStr.append(" offset ?");

			paras.add(rows);
			paras.add(rows * pageIndex);
		}
		//查询数据的总量，带条件时使用 select count(*) from (查询语句) o
		StringBuffer countSql = new StringBuffer();
		countSql.append("select count(*) from (");
		countSql.append(sql);
		countSql.append(") o");

		Object[] array = new Object[paras.size()];
		Object[] parasArr = paras.toArray(array);
		//总数查询不带分页参数
		Object[] countParas = filter.getRows() != null ? Arrays.copyOfRange(array,0,array.length-2) : array;
		long count = jdbcTemplate.queryForObject(countSql.toString(), countParas, Long.class);
		// One timestamp is shared by every thumbnail URL in this response.
		long time = System.currentTimeMillis();
		System.out.println(sqlStr);
		List<StyleMetaBean> result = jdbcTemplate.query(sqlStr.toString(), parasArr, new RowMapper<StyleMetaBean>() {
			@Override
			public StyleMetaBean mapRow(ResultSet rs, int i) throws SQLException {
				StyleMetaBean style = new StyleMetaBean();
				style.setId(rs.getString("vid"));
				style.setName(rs.getString("f_name"));
				style.setStyleId(rs.getString("f_style_id"));
				style.setBelongService(rs.getString("f_belong_service"));
				style.setCreateTime(rs.getDate("f_create_time"));
				style.setUpdateTime(rs.getDate("f_update_time"));
				// getLong yields 0 when f_userid is SQL NULL.
				style.setUserid(rs.getLong("f_userid"));
				// An empty stored username is replaced by a lookup in tbsys_user using the row's
				// user id; get(0) throws when that user has no row. A NULL username is not empty
				// and is copied as null.
				if ("".equals(rs.getString("f_username"))) {
					String sql = "select f_username from tbsys_user where f_userid='" + style.getUserid() + "'";
					Object obj = jdbcTemplate.queryForList(sql).get(0).get("f_username");
					style.setUsername(String.valueOf(obj));
				}else{
					style.setUsername(rs.getString("f_username"));
				}
				style.setType(rs.getInt("f_type"));
				style.setDescription(rs.getString("f_description"));
				style.setCenter(rs.getString("f_center"));
				style.setZoom(rs.getInt("f_zoom"));
				style.setIsPublic(rs.getInt("f_is_public"));
				style.setSource(rs.getInt("f_source"));
				style.setStatus(rs.getInt("f_status"));
				style.setTextures(rs.getString("f_textures"));
				style.setThematicTree(rs.getString("f_thematic_tree"));
				style.setThumb("/style/thumb/thumb.do?id=" + style.getId() + "&time=" + time);
				return style;
			}});
		map.put("data", result);
		map.put("count", count);
		return map;
	}

	@Override
	public void addPublicStyle(String newStyleId, String newStyleName, String id) {
		Optional<VTbimeCustomStyleInfo> optional = vTbimeCustomStyleInfoDao.findById(id);
		if(!optional.isPresent()){
			throw new BusinessException("没有VTbimeCustomStyleInfo数据");
		}
		VTbimeCustomStyleInfo vcs = optional.get();
		// The info row copies only source, type and thematic tree; the name, style id and content
		// live on the style row.
		TbimeCustomStyleInfo tcs = new TbimeCustomStyleInfo();
		String uuid = UUID.randomUUID().toString();
		tcs.setId(uuid);
		tcs.setIsPublic(TbimeCustomStyleInfo.PUBLIC);
		tcs.setSource(vcs.getSource());
		tcs.setType(vcs.getType());
		tcs.setThematicTree(vcs.getThematicTree());
		tcs.setUserid(-1l);
		tbimeCustomStyleInfoDao.save(tcs);
		TbimeVtileStyle tvs = new TbimeVtileStyle();

		Date time = new Date();
		tvs.setId(uuid);
		tvs.setStyleId(newStyleId);
		tvs.setName(newStyleName);
		tvs.setDescription(vcs.getDescription());
		tvs.setBelongService(vcs.getBelongService());
		tvs.setStylecontent(vcs.getStylecontent());
		tvs.setTextures(vcs.getTextures());
		tvs.setCreatetime(time);
		tvs.setUpdatetime(time);
		tvs.setStatus(vcs.getStatus());
		tvs.setZoom(vcs.getZoom());
		tvs.setThumb(vcs.getThumb());
		tvs.setCenter(vcs.getCenter());
		tbimeVtileStyleDao.save(tvs);
		try {
			saveStyle2Engine(vcs.getBelongService(),newStyleId,vcs.getStylecontent());
		} catch (Exception e) {
			logger.error("保存样式到引擎失败", e);
			throw new BusinessException("保存样式到引擎失败："+e.getMessage());
		}
	}
	//获取用户的样式数量
	@Override
	public Long count(Long userid){
		String filterParam = "Q_userid_N_EQ=" + userid;
		long count = vTbimeCustomStyleInfoDao.count(new QuerySpecification(filterParam));
		return count;
	}
	@Override
	public void setPublic(String id, Integer isPublic, Long userid) {
		Optional<TbimeCustomStyleInfo> optional = tbimeCustomStyleInfoDao.findById(id);
		if(!optional.isPresent()){
			throw new BusinessException("您编辑的数据不存在");
		}
		TbimeCustomStyleInfo styleInfo = optional.get();
		styleInfo.setIsPublic(isPublic);
		tbimeCustomStyleInfoDao.save(styleInfo);

	}

	@Override
	public void deleteByService(String belongService, Long userid) throws Exception{
		String filterParam = "Q_belongService_S_EQ=" + belongService;
		filterParam += ";Q_userid_N_EQ=" + userid;
		List<VTbimeCustomStyleInfo> styles = vTbimeCustomStyleInfoDao.findAll(new QuerySpecification(filterParam));
		List<String> idList = new ArrayList<>();
		List<String> msIds = new ArrayList<>();
		for (VTbimeCustomStyleInfo style : styles) {
			idList.add(style.getId());
			msIds.add(style.getBelongService() + "_" + style.getStyleId());
		}
		if (!idList.isEmpty()) {
			tbimeVtileStyleDao.delete(idList);
			tbimeCustomStyleInfoDao.delete(idList);
			IStyleManager styleManager = msClient.getClient().getStyleManager();
			try {
				styleManager.remove(msIds.toArray(new String[msIds.size()]));
			} catch (NotFoundException e) {
				logger.warn("引擎未找到服务”" + belongService + "“");
			}
		}

	}

	@Override
	public File export(String belongService, String styleId,Long userid) throws IOException {
		String filterParma = "Q_styleId_S_EQ=" + styleId;
		filterParma += ";Q_belongService_S_EQ=" + belongService;
		if(userid!=null) {
			filterParma += ";Q_userid_N_EQ=" + userid;
		}
		Optional<VTbimeCustomStyleInfo> optional = vTbimeCustomStyleInfoDao.findOne(new QuerySpecification(filterParma));
		if (!optional.isPresent()) {
			throw new BusinessException("样式不存在");
		}
		VTbimeCustomStyleInfo style = optional.get();
		String styleContent = GzipUtils.uncompressed(style.getStylecontent());
		JSONObject obj = JSON.parseObject(styleContent);
		String beautyJson = JSON.toJSONString(obj, true);
		String tempDir = System.getProperty("java.io.tmpdir");
		File file = new File(tempDir + File.separator + belongService + "-" + styleId + ".json");
		// Rejects names whose resolved file would not sit directly in the temp directory, for
		// example names containing a path separator or "..".
		if (!file.getCanonicalFile().getParentFile().equals(new File(tempDir).getCanonicalFile())) {
			throw new BusinessException("服务名或样式id不合法");
		}
		// The same service and style id always map to the same file name, so an earlier export is
		// deleted and recreated.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		OutputStreamWriter out = null;
		BufferedWriter bw = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			bw = new BufferedWriter(out);
			bw.write(beautyJson);
			bw.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			out.close();
			bw.close();
		}
		return file;
	}

	@Override
	public File exportStyle2Excel(String belongService, String styleId,int[] styleContent) throws Exception {
		String styleConStr = null;
		if (styleContent != null && styleContent.length>0) {
			styleConStr = decomStyleContent(styleContent);
		} else {
			styleConStr = getStyleContent(belongService,styleId);
		}
		StringBuffer filePath = new StringBuffer(System.getProperty("java.io.tmpdir"))
				.append(File.separator)
				.append(belongService).append("-")
				.append(styleId).append("-")
				.append(System.currentTimeMillis()).append(".xlsx");
		// Same directory check as export, applied to the built .xlsx path.
		if (!new File(filePath.toString()).getCanonicalFile().getParentFile().equals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile())) {
			throw new BusinessException("服务名或样式id不合法");
		}
		Style2ExcelUtils.getInstance().export(styleConStr, filePath.toString());
		return new File(filePath.toString());
	}

	@Override
	public void batchDelete(String[] ids, Long userid) {
		StringBuilder placeHolder = new StringBuilder();
		List<Object> allowedIds = new ArrayList<>();

		for (String id : ids) {
			Optional<TbimeCustomStyleInfo> optional = tbimeCustomStyleInfoDao.findById(id);
			if (optional.isPresent()) {
				TbimeCustomStyleInfo info = optional.get();
				if (ObjectUtils.equals(userid, info.getUserid()) || (userid == -1L)) {
					placeHolder.append("?,");
					allowedIds.add(id);
				}
			}
		}
		if (placeHolder.length() == 0) {
			throw new BusinessException("您没有权限操作这些数据");
		}
		placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
		String sql = "delete from tbime_custom_styleinfo where f_id in (" + placeHolder + ")";
		jdbcTemplate.update(sql, allowedIds.toArray());

		sql = "delete from tbime_vtile_style where f_id in (" + placeHolder + ")";
		jdbcTemplate.update(sql, allowedIds.toArray());
	}

	/**
	 * Looks up the style by service and style id alone. A missing row raises a BusinessException,
	 * and so does a decompression failure, with the cause logged.
	 */
	private String getStyleContent(String belongService, String styleId) {
		String filterParma = "Q_styleId_S_EQ=" + styleId;
		filterParma += ";Q_belongService_S_EQ=" + belongService;
		Optional<VTbimeCustomStyleInfo> optional = vTbimeCustomStyleInfoDao.findOne(new QuerySpecification(filterParma));
		if (!optional.isPresent()) {
			throw new BusinessException("样式不存在");
		}
		VTbimeCustomStyleInfo style = optional.get();
		try {
			String styleContent = GzipUtils.uncompressed(style.getStylecontent());
			return styleContent;
		} catch (IOException e) {
			logger.error("样式解压失败,服务："+belongService+"样式："+styleId,e);
			throw new BusinessException("样式信息解压失败，"+e.getMessage());
		}
	}

	/**
	 * 解压样式数据
	 */
	private String decomStyleContent(int[] styleContent) {
		byte[] dataArr = new byte[styleContent.length];
		for(int i= 0;i<styleContent.length;i++){
			// Narrowing keeps the low eight bits, so unsigned values from a client map back to the
			// original bytes: 200 becomes -56, the same bit pattern.
			dataArr[i] = (byte) styleContent[i];
		}
		try {
			String styleContentStr = GzipUtils.uncompressed(dataArr);
			return styleContentStr;
		} catch (IOException e) {
			logger.error("样式解压失败", e);
			throw new BusinessException("样式信息解压失败，"+e.getMessage());
		}
	}
}
