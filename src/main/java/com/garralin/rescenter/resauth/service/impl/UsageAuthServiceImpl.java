/*
 * Manages users' applications for access to catalogue resources: recording them singly or as
 * groups, approving or rejecting them by hand or automatically, and producing an application PDF.
 * apply and applyByGroup save pending TbresUsageApply rows and then try to auto-approve each one.
 * That happens either unconditionally when the config flag getAutoApproveAll is TRUE, or when the
 * user's catalogue node role region contains the requested region, tested with JTS geometries
 * built from WKT. approve is the hub: it issues gateway tokens, updates status, writes a log,
 * queues a message and hands the resource to the user-centre services. Spring applies
 * javax.transaction.Transactional on the class, so each public call made through the proxy runs in
 * one transaction.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.bean.access.ServiceAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.framework.common.exception.GarralinException;
import com.garralin.framework.common.util.BeanCopyUtil;
import com.garralin.rescenter.base.config.RescenterConfig;
import com.garralin.rescenter.data.service.IBaseDataService;
import com.garralin.rescenter.resauth.bean.query.ApplyQueryBean;
import com.garralin.rescenter.resauth.dao.TbresCatalogNodeRoleDao;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyDao;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyGroupDao;
import com.garralin.rescenter.resauth.dao.VTbresUsageApplyDao;
import com.garralin.rescenter.resauth.dao.VTbresUsageApplyGroupDao;
import com.garralin.rescenter.resauth.dao.VTbresUsageApproveDao;
import com.garralin.rescenter.resauth.dto.TbresApplyLog;
import com.garralin.rescenter.resauth.dto.TbresCatalogNodeRole;
import com.garralin.rescenter.resauth.dto.TbresUsageApply;
import com.garralin.rescenter.resauth.dto.TbresUsageApplyGroup;
import com.garralin.rescenter.resauth.dto.VTbresUsageApplyGroup;
import com.garralin.rescenter.resauth.dto.VTbresUsageApprove;
import com.garralin.rescenter.resauth.service.IApplyLogService;
import com.garralin.rescenter.resauth.service.ISpatialService;
import com.garralin.rescenter.resauth.service.IUsageAuthService;
import com.garralin.rescenter.resauth.utils.PDFUtils;
import com.garralin.rescenter.resauth.utils.SMSUtils;
import com.garralin.rescenter.resfav.service.IFavourateService;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.service.IGatewayService;
import com.garralin.rescenter.resgateway.util.RouteIdUtils;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.resources.ResourcesTypeManager;
import com.garralin.rescenter.resmsg.task.MessageTask;
import com.garralin.rescenter.service.service.IBaseServiceService;
import com.garralin.server.permission.dto.TbsysUser;
import com.garralin.server.permission.service.ISysAuthUserService;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.spire.pdf.PdfDocument;
import com.spire.pdf.security.PdfEncryptionKeySize;
import com.spire.pdf.security.PdfPermissionsFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * @Description 申请业务接口实现类
 *
 */
@Service
@Transactional
public class UsageAuthServiceImpl implements IUsageAuthService {
	private final Logger logger = LoggerFactory.getLogger(UsageAuthServiceImpl.class);
	/**
	 * Supplies the getAutoApproveAll switch and the file and vector download base URLs used when
	 * building the PDF download link.
	 */
	@Autowired
	private RescenterConfig rescenterConfig;
	
	/**
	 * Line widths handed to PDFUtils.lineFeed when wrapping the instructions text and the download
	 * URL into the PDF template.
	 */
	private final static int APPLY_INSTRUCTIONS_LENGTH = 35;
	private final static int APPLY_DOWNLOAD_LENGTH = 70;
	/**
	 * Set in downloadApplyPdf when the application was found by resource and user rather than by
	 * id; only that path encrypts the PDF.
	 */
	private final static int USER_DOWNLOAD_PDF_FLAG = 1;
	/**
	 * Compared with a resource type divided by 1000, so for example type 1002010 gives 1002 and
	 * takes the file-download branch in downloadUrl.
	 */
	public static final Integer FILE_DATA = 1002;// 文件数据
	public static final Integer VECTOR_TILE_DATA = 1003;// 矢量切片数据
	@Autowired
	TbresUsageApplyDao usageDao;
	@Autowired
	VTbresUsageApplyDao vUsageDao;
	@Autowired
	TbresUsageApplyGroupDao usageGroupDao;
	@Autowired
	VTbresUsageApplyGroupDao vGroupDao;
	@Autowired
	TbresResourcesDao tbresResourcesDao;
	@Autowired
	JdbcTemplate jdbcTemplate;
	/**
	 * Approval view used for paged listing and for the data behind the application PDF.
	 */
	@Autowired
	VTbresUsageApproveDao usageApproveDao;
	@Autowired
	TbresCatalogNodeRoleDao nodeRoleDao;
	@Autowired
	IApplyLogService applyLogService;
	@Autowired
	ISpatialService spatialService;
	@Autowired
	private SMSUtils smsUtils;
	@Autowired
	private ISysAuthUserService userService;
	@Autowired
	private IGatewayService gatewayService;
	@Autowired
	private MessageTask msgTask;
	@Autowired
	private IFavourateService favourateService;
	@Autowired
	private IBaseServiceService baseServiceService;
	@Autowired
	private IBaseDataService baseDataService;

	/**
	 * Saves one pending application per element of the JSON array, after rejecting the whole batch
	 * when the user already holds a passed application for any listed resource or when
	 * getUnPublishCount reports any of them. Each saved row is then auto-approved if the config
	 * allows, and favourites for those resources are dropped. An exception from approve aborts the
	 * call.
	 */
	@Override
	public void apply(String json, Long userId) throws Exception {
		// Only user, status, time and isDel are set here; resId, content, referer and the rest
		// come from the client JSON.
		List<TbresUsageApply> applys = JSON.parseArray(json, TbresUsageApply.class);
		for (TbresUsageApply apply : applys) {
			apply.setUserid(userId);
			apply.setStatus(TbresUsageApply.NOT_REVIEW_STATUS);
			apply.setApplyTime(new Date());
			apply.setIsDel(0);
		}
		List<String> resIdsList = applys.stream().map(apply -> apply.getResId()).collect(Collectors.toList());
		String resIds = StringUtils.join(resIdsList, ",");
		// Filter terms are joined with semicolons; for user 7 and resources a,b this yields
		// Q_userid_N_EQ=7;Q_resId_S_IN=a,b followed by the pass-status term.
		String filterParam = "Q_userid_N_EQ=" + userId;
		filterParam = filterParam + ";Q_resId_S_IN=" + resIds;
		filterParam = filterParam + ";Q_status_N_EQ=" + TbresUsageApply.PASS_STATUS;
		long count=usageDao.count(new QuerySpecification(filterParam));
		if(count>0) {
			throw new BusinessException("已经获取到的资源，不能改重复申请！");
		}
		count = tbresResourcesDao.getUnPublishCount(resIdsList).intValue();
		if(count>0) {
			throw new BusinessException("有资源不存在");
		}
		// Removes this user's earlier applications for the same resources, so a re-application
		// replaces a pending or rejected row instead of adding a second one.
		usageDao.delete(userId, resIdsList);
		// The loop below calls approve with applys.get(i).getId(), so it relies on the saved
		// entities carrying their generated ids.
		usageDao.saveAll(applys);
		for (int i = 0; i < applys.size(); i++) {
			// The content JSON holds the requested regionType, region and regionTable, which
			// autoApply compares with the role's region.
			String content = applys.get(i).getContent();
			// Boolean.TRUE.equals treats a null flag as false, so auto-approval of everything
			// happens only when the flag is explicitly TRUE.
			if (Boolean.TRUE.equals(rescenterConfig.getAutoApproveAll())) {
				approve(applys.get(i).getId(), TbresUsageApply.PASS_STATUS, "内网部署，自动审批通过");
			} else {
				if (autoApply(applys.get(i).getUserid(), applys.get(i).getResId(), content)) {
					approve(applys.get(i).getId(), TbresUsageApply.PASS_STATUS, "自动审批通过");
				}
			}
		}
		// Runs only after all rows are saved and approved, so a failed approval leaves favourites
		// untouched.
		triggerUsageApplyEvent(userId, resIdsList);
	}
	
	/**
	 * Returns the WKT of the user's download region for the resource, or null when no node role
	 * applies or the region cannot be resolved.
	 */
	@Override
	public String userDownloadRole(String resId, Long userId) throws Exception {
		TbresCatalogNodeRole role = getNodeRole(resId, userId);
		if(role==null) {
			return null;
		}
		return getRegionTableWkt(role.getDownloadRegion());
	}
	
	@Override
	public String userPreviewRole(String resId, Long userId) throws Exception {
		TbresCatalogNodeRole role = getNodeRole(resId, userId);
		if(role==null) {
			return null;
		}
		return getRegionTableWkt(role.getPreviewRegion());
	}
	
	/**
	 * Collects the catalogue nodes of a resource with f_status 1 that is not deleted, adds the
	 * resource id itself so a role granted directly on the resource also matches, and returns the
	 * first role the user holds on any of them.
	 */
	private TbresCatalogNodeRole getNodeRole(String resId, Long userId) {
		String nodeSql = "select f_node_id from v_tbres_resources_node where vid = ? and f_status = 1 and f_is_del <> 1 group by f_node_id";
		List<String> nodes = jdbcTemplate.queryForList(nodeSql, new Object[] { resId }, String.class);
		// No node rows means the resource is not listed, and null is returned even if a role
		// exists on the resource id itself.
		if(nodes==null||nodes.isEmpty()) {
			return null;
		}
		nodes.add(resId);
		String filterParam = "Q_userid_N_EQ=" + userId + ";Q_catalogNode_S_IN=" + StringUtils.join(nodes, ",");
		List<TbresCatalogNodeRole> catalogUsers = nodeRoleDao.findAll(new QuerySpecification(filterParam));
		if(catalogUsers==null||catalogUsers.isEmpty()) {
			return null;
		}
		// When several roles match, the one returned is whichever the DAO lists first; no ordering
		// is requested.
		return catalogUsers.get(0);
	}
	
	/**
	 * Service-type resources are judged against the role's preview permission and region, all
	 * others against its download permission and region.
	 */
	private boolean autoApply(Long userId, String resId, String applyRegion) throws Exception{
		TbresResources res = tbresResourcesDao.findById(resId).get();
		TbresCatalogNodeRole role = getNodeRole(resId, userId);
		if(role==null) {
			return false;
		}
		if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))) {
			// Only an explicit false denies; a null preview flag falls through to the region
			// comparison.
			if (Boolean.FALSE.equals(role.getPreview())) {
				return false;
			}
			return compareRole(role.getPreviewRegion(), applyRegion);
		} else {
			if (Boolean.FALSE.equals(role.getDownload())) {
				return false;
			}
			return compareRole(role.getDownloadRegion(), applyRegion);
		}
	}
	
	/**
	 * Decides whether the role's region covers the requested one. A role regionType of 0 always
	 * covers, a request of type 0 against a restricted role never does, and otherwise both regions
	 * are resolved to WKT and tested with contains. Any exception, including unreadable JSON, SQL
	 * or WKT, is logged and returns false, which leaves the application pending.
	 */
	private boolean compareRole(String resRole, String applyRole) {
		try {
			JSONObject resRoleObj = JSON.parseObject(resRole);
			Integer resRegionType = resRoleObj.getInteger("regionType");
			String resRegion = resRoleObj.getString("region");
			String resRegionTable = resRoleObj.getString("regionTable");
			
			JSONObject applyRoleObj = JSON.parseObject(applyRole);
			Integer applyRegionType = applyRoleObj.getInteger("regionType");
			String applyRegion = applyRoleObj.getString("region");
			String applyRegionTable = applyRoleObj.getString("regionTable");
			
			if(Integer.valueOf(0).equals(resRegionType)) {
				return true;
			}
			// A missing applyRegionType fails on unboxing here, and the catch below turns that
			// into false.
			if (applyRegionType == 0) {
				return false;
			}
			String resWkt = getRegionTableWkt(resRegionType, resRegion, resRegionTable);
			String applyWkt = getRegionTableWkt(applyRegionType, applyRegion, applyRegionTable);
			// If either region resolves to nothing, for example no matching codes in the region
			// table, the request is not auto-approved.
			if(StringUtils.isEmpty(resWkt)||StringUtils.isEmpty(applyWkt)) {
				return false;
			}
			GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory(null);
			WKTReader reader = new WKTReader(geometryFactory);
			Geometry resGeom = reader.read(resWkt);
			// The SRID only tags the geometries; JTS contains compares coordinates in the plane
			// and does not use it.
			resGeom.setSRID(4326);
			Geometry applyGeom = reader.read(applyWkt);
			applyGeom.setSRID(4326);
			// True only when no point of the requested area lies outside the role area, so an
			// identical area passes but an area crossing the role boundary fails.
			return resGeom.contains(applyGeom);
		} catch (Exception e) {
			logger.error("比较申请范围失败", e);
			return false;
		}
	}
	
	/**
	 * Reads regionType, region and regionTable from a role JSON string and resolves them as below.
	 */
	private String getRegionTableWkt(String roleStr) {
		JSONObject role = JSON.parseObject(roleStr);
		Integer regionType = role.getInteger("regionType");
		String region = role.getString("region");
		String regionTable = role.getString("regionTable");
		return getRegionTableWkt(regionType, region, regionTable);
	}

	/**
	 * Type 1 looks up codes in the custom region table by f_code, type 2 looks up map numbers in
	 * the caller-named table, and any other type returns region itself as WKT. A null type or
	 * empty region gives null.
	 */
	private String getRegionTableWkt(Integer regionType, String region, String regionTable) {
		if(regionType==null||StringUtils.isEmpty(region)) {
			return null;
		}
		if(regionType==1||regionType==2) {
			// the table name is spliced into the SQL, so only plain identifiers are accepted
			if(regionType==2&&(regionTable==null||!regionTable.matches("[A-Za-z0-9_.]+"))) {
				return null;
			}
			String tableName = (regionType==1)?"tbime_custom_region":regionTable;
			String fieldName = (regionType==1)?"f_code":"mapnumber";
			// Each comma-separated value gets its own bound placeholder; region "a,b" with type 1
			// runs the union over f_code in (?,?) with a and b bound.
			String regions[] = region.split(",");
			String placeHold = "";
			for(int i=0; i<regions.length; i++) {
				placeHold+=(i==0?"?":",?");
			}
			String sql = "select st_astext(st_union(geom)) from "+tableName+" where "+fieldName+" in ("+placeHold+")";
			// st_union is an aggregate, so when no row matches the query still returns one row
			// holding NULL and the method returns null.
			return jdbcTemplate.queryForObject(sql, regions,String.class);
		}else {
			return region;
		}
	}

	/**
	 * Drops the user's favourites for the resources just applied for; a null user or empty list
	 * does nothing.
	 */
	private void triggerUsageApplyEvent(Long userId, List<String> idsList) {
		if (userId != null && !CollectionUtils.isEmpty(idsList)) {
			favourateService.delete(idsList, userId);
		}
	}
	
	/**
	 * Pages the approval view with whichever filters are set, sorted by apply time ascending. page
	 * and rows are required; Spring's PageRequest counts pages from zero and rejects a negative
	 * page or a row count below one.
	 */
	@Override
	public BasePagerResponse list(ApplyQueryBean filter) throws Exception {
		Long userid = filter.getUserid();
		Integer status = filter.getStatus();
		Integer page = filter.getPage();
		Integer rows = filter.getRows();
		Integer isDel = filter.getIsDel();
		String groupId = filter.getGroupId();
		if (page == null || rows == null) {
			throw new BusinessException("分页参数不能为空");
		}
		List<String> resIdsList = filter.getResIds();
		String resIds = null;
		if (resIdsList != null && !resIdsList.isEmpty()) {
			resIds = StringUtils.join(resIdsList, ",");
		}

		List<String> filterList = new ArrayList<>();
		if (isDel != null) {
			filterList.add("Q_isDel_N_EQ=" + isDel);
		}
		if (status != null) {
			filterList.add("Q_status_N_EQ=" + status);
		}
		if (userid != null) {
			filterList.add("Q_userid_N_EQ=" + userid);
		}
		if (StringUtils.isNotEmpty(resIds)) {
			filterList.add("Q_resId_S_IN=" + resIds);
		}
		if (StringUtils.isNotEmpty(groupId)) {
			filterList.add("Q_groupId_S_EQ=" + groupId);
		}
		String querySql = StringUtils.join(filterList, ";");
		BasePagerResponse response = new BasePagerResponse();
		Page<VTbresUsageApprove> pageResult = usageApproveDao.findAll(new QuerySpecification(querySql), PageRequest.of(page, rows,
				Sort.by(Sort.Direction.ASC, new String[] { "applyTime" })));
		response.setResults(pageResult.getContent());
		response.setTotalCount(pageResult.getTotalElements());
		return response;
	}
	
	/**
	 * Applies a decision to one application. For a passed service-type resource it registers the
	 * applicant's token and region mask with the gateway, then stores status, message and token,
	 * logs the approval, queues a message, and on pass hands the resource to the user-centre
	 * service.
	 */
	@Override
	public void approve(String id, Integer status, String msg) throws Exception {
		Optional<TbresUsageApply> optional = usageDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("没有该申请");
		}
		TbresUsageApply apply = optional.get();
		String resId = apply.getResId();
		// The later access-URL rewrite is made on res, not on the loaded resources object.
		TbresResources resources = tbresResourcesDao.findById(resId).get();
		TbresResources res = new TbresResources();
		BeanCopyUtil.copyBean(resources, res);
		String token = null;
		if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))
				&& TbresUsageApply.PASS_STATUS.equals(status)) {
			TbsysUser userInfo = userService.findUser(apply.getUserid());
			// The gateway entry uses the applicant's own user token, so the same token is stored
			// for each service the user is granted.
			token = userInfo.getToken();
			String mask = getMask(apply);
			// The url field of the resource's access JSON is what the gateway route id is derived
			// from.
			addToken2Gateway(userInfo, res.getType(), JSON.parseObject(res.getAccess()).getString("url"), apply.getReferer(), apply.getResId(), mask);
		}
		// usageDao.approve writes status, message and token; the setters below mirror them on the
		// loaded apply.
		usageDao.approve(status, msg, token, id);
		apply.setToken(token);
		apply.setStatus(status);
		apply.setMsg(msg);
		Long userId = apply.getUserid();
		// Source 1 marks decisions made through approve; achieve logs its quick grants with source
		// 0.
		addApproveLog(userId, res, status, apply.getId(), apply.getApplyTime(), 1);
		msgTask.send(apply.getId(), 0, resId, status, userId);
		if (TbresUsageApply.PASS_STATUS.equals(status)) {
			// The URL is rewritten only when a token was issued, which happens only for passed
			// service-type resources.
			if (StringUtils.isNotEmpty(token)) {
				changeServiceUrl2Transmit(res);
			}
			// A failure in the user-centre step is rethrown as BusinessException, which aborts the
			// approval.
			addRes2Usercenter(res, apply.getUserid(), apply.getContent());
		}
	}
	
	/**
	 * Service-type resources go to the service user-centre, all others to the data one, with the
	 * application content parsed as a JSON object.
	 */
	private void addRes2Usercenter(TbresResources res, Long userid, String content) {
		if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))) {
			try {
				baseServiceService.applyApproved(res, userid, JSONObject.parseObject(content));
			} catch (Exception e) {
				logger.error("生成资源失败", e);
				throw new BusinessException("生成资源失败" + e.getMessage());
			}
		} else {
			try {
				baseDataService.applyApproved(res, userid, JSONObject.parseObject(content));
			} catch (Exception e) {
				logger.error("生成资源失败", e);
				throw new BusinessException("生成资源失败" + e.getMessage());
			}
		}
	}
	
	/**
	 * Registers the user's token for the route that serves the resource URL. The service type code
	 * is the resource type divided by 1000, dropping its last three digits, so 2005001 becomes
	 * 2005. A referer such as "a.com,b.com" becomes a two-entry list; an empty referer leaves it
	 * unset.
	 */
	private void addToken2Gateway(TbsysUser userInfo, Integer type, String url, String referer, String resId, String mask) {
		String routeid = RouteIdUtils.getRouteIdByUrl(ServiceType.codeOf(type / 1000), url, false);
		GatewayTokenBean token = new GatewayTokenBean();
		token.setUserid(userInfo.getId());
		token.setUsername(userInfo.getName());
		token.setUserorg(userInfo.getUnit());
		token.setRouteId(routeid);
		token.setStatus(1);
		token.setToken(userInfo.getToken());
		token.setResId(resId);
		token.setMask(mask);
		if (StringUtils.isNotEmpty(referer)) {
			token.setReferer(Arrays.asList(StringUtils.split(referer, ",").clone()));
		}
		gatewayService.addToken(token);
	}
	
	/**
	 * Writes a log row with the applicant's name, the resource, apply and approve times and the
	 * decision; applyType is always 0 here.
	 */
	private void addApproveLog(Long userId, TbresResources res, Integer status, String applyId, Date applyDate, Integer source) throws GarralinException {
		Date approveTime = new Date();
		TbsysUser userInfo = userService.findUser(userId);
		TbresApplyLog log = new TbresApplyLog();
		log.setApplyId(applyId);
		log.setResName(res.getName());
		log.setResType(res.getType());
		log.setUserName(userInfo.getName());
		log.setApplyTime(applyDate);
		log.setApproveTime(approveTime);
		log.setStatus(status);
		log.setApplyType(0);
		log.setResId(res.getId());
		log.setSource(source);
		applyLogService.addLog(log);
	}

	/**
	 * Turns the requested region into the gateway cut mask. Type 1 masks with a fixed layer
	 * filtered on fcode, type 2 with the regionLayer given in the content filtered on mapnumber,
	 * and type 0 gives null. A null or other type yields an empty JSON object string. Region "a,b"
	 * of type 1 gives filter Q_fcode_S_IN=a,b.
	 */
	private String getMask(TbresUsageApply apply) {
		JSONObject content = JSON.parseObject(apply.getContent());
		Integer regionType = content.getInteger("regionType");
		String region = content.getString("region");
		String regionTable = content.getString("regionTable");
		String regionLayer = content.getString("regionLayer");
		JSONObject obj = new JSONObject();
		if(regionType!=null&&regionType==1) {
			obj.put("type", "cut");
			obj.put("maskLayer", "qhsxzjxzq1");
			obj.put("filter", "Q_fcode_S_IN=" + region);
		}else if(regionType!=null&&regionType==2) {
			obj.put("type", "cut");
			obj.put("maskLayer", regionLayer);
			obj.put("filter", "Q_mapnumber_S_IN=" + region);
		}else if(regionType!=null&&regionType==0) {
			return null;
		}
		return obj.toJSONString();
	}
	
	private void changeServiceUrl2Transmit(TbresResources res) throws URISyntaxException {
		if(StringUtils.isEmpty(ConfigConstants.transmitServerUrl)) {
			return;
		}
		String access = res.getAccess();
		ServiceAccessBean accessBean = JSON.parseObject(access, ServiceAccessBean.class);
		String url = accessBean.getUrl();
		URI uri = new URI(url);
		String prefix = uri.getScheme() + "://" + uri.getHost();
		if (uri.getPort() != -1) {
			prefix += ":" + uri.getPort();
		}
		url = ConfigConstants.transmitServerUrl + url.substring(prefix.length());
		accessBean.setUrl(url);
		res.setAccess(JSON.toJSONString(accessBean));
	}
	
	/**
	 * Grants a resource at once without review: it refuses when the user already has a passed,
	 * non-deleted application, registers a gateway token for service types with no referer or
	 * mask, replaces earlier rows, saves a passed application, logs it with source 0, and hands
	 * the resource to the user-centre service.
	 */
	@Override
	public void achieve(String id, Long userid) throws URISyntaxException, GarralinException {
		Date now = new Date();
		Optional<TbresResources> optional = tbresResourcesDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("该资源不存在");
		}
		TbresResources resources = optional.get();
		TbresResources res = new TbresResources();
		BeanCopyUtil.copyBean(resources, res);
		TbresUsageApply apply = new TbresUsageApply();
		apply.setResId(id);
		apply.setUserid(userid);
		apply.setStatus(TbresUsageApply.PASS_STATUS);
		apply.setApplyTime(now);
		apply.setMsg("公开资源快速获取");
		apply.setIsDel(0);
		// An empty JSON object as content means the user-centre receives no region and getMask
		// would yield an empty mask.
		apply.setContent("{}");
		StringBuffer filterParam = new StringBuffer();
		filterParam.append("Q_userid_N_EQ=" + userid)
		.append(";Q_resId_S_EQ=" + id)
		.append(";Q_status_N_EQ=" + TbresUsageApply.PASS_STATUS)
		.append(";Q_isDel_N_EQ=0");
		long count = usageDao.count(new QuerySpecification(filterParam.toString()));
		if (count > 0) {
			throw new BusinessException("已经获取到的资源，不能再次获取！");
		}
		if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))) {
			TbsysUser userInfo = userService.findUser(apply.getUserid());
			apply.setToken(userInfo.getToken());
			addToken2Gateway(userInfo, res.getType(), JSON.parseObject(res.getAccess()).getString("url"), null, id, null);
		}
		// Old rows of this user for the resource are removed just before the new passed row is
		// saved, keeping one row per user and resource.
		usageDao.deleteByUserAndRes(userid, id);
		TbresUsageApply nowApply = usageDao.save(apply);
		addApproveLog(userid, res, TbresUsageApply.PASS_STATUS, nowApply.getId(), now, 0);
		// Unlike approve, the rewrite here depends only on the resource being service-type, not on
		// the token being non-empty.
		if(ObjectUtils.equals(ResourcesTypeManager.getTopCategory(res.getType()), ResourcesTypeConstants.SERVICE_TYPE)) {
			changeServiceUrl2Transmit(res);
		}
		addRes2Usercenter(res, apply.getUserid(), apply.getContent());
	}
	
	/**
	 * Rejects every pending application for the listed resources, whoever made it, through
	 * approve, so each one is logged and messaged.
	 */
	@Override
	public void batchReject(List<String> resIdList, Long userid) throws Exception {
		if (CollectionUtils.isEmpty(resIdList)) {
			return;
		}
		String resIds = StringUtils.join(resIdList, ",");
		String filterParam = "Q_resId_S_IN=" + resIds;
		filterParam = filterParam + ";Q_status_N_EQ=" + TbresUsageApply.NOT_REVIEW_STATUS;
		List<TbresUsageApply> applys = usageDao.findAll(new QuerySpecification(filterParam));
		for (TbresUsageApply tbresUsageApply : applys) {
			this.approve(tbresUsageApply.getId(), TbresUsageApply.REJECT_STATUS, "资源下架");
		}
	}

	/**
	 * Counts the user's non-deleted applications in the view. resType "2" keeps types of at least
	 * 2000000 and "1" keeps types below it, so type 1002005 counts under "1"; any other value
	 * applies no type filter.
	 */
	@Override
	public Long count(Long userid, String resType) {
		String filterParam = "Q_userid_N_EQ=" + userid;
		filterParam = filterParam + ";Q_isDel_N_EQ=0";
		if(StringUtils.isNotBlank(resType) && resType.equals("2")) {
			filterParam = filterParam + ";Q_type_N_GE=2000000";
		}else if(StringUtils.isNotBlank(resType) && resType.equals("1")) {
			filterParam = filterParam + ";Q_type_N_LT=2000000";
		}
		long count = vUsageDao.count(new QuerySpecification(filterParam));
		return count;
	}
	
	/**
	 * Returns the application as JSON, adding previewRegion and downloadRegion from the user's
	 * node role when one exists.
	 */
	@Override
	public JSONObject detail(String id) throws Exception {
		String filterParam = "Q_id_S_EQ=" + id;
		Optional<TbresUsageApply> optional = usageDao.findOne(new QuerySpecification(filterParam));
		if(!optional.isPresent()) {
			throw new BusinessException("申请单不存在");
		}
		TbresUsageApply apply = optional.get();
		String resId = apply.getResId();
		Long userId = apply.getUserid();
		TbresCatalogNodeRole nodeRole = getNodeRole(resId, userId);
		JSONObject json = (JSONObject) JSON.toJSON(apply);
		if(nodeRole!=null) {
			json.put("previewRegion", nodeRole.getPreviewRegion());
			json.put("downloadRegion", nodeRole.getDownloadRegion());
		}
		return json;
	}
	
	/**
	 * A passed application is removed together with every row of the given user for that resource.
	 * Any other application removes only its own row, and its group is then deleted when no
	 * pending, non-deleted rows remain in it.
	 */
	@Override
	public void delete(String applyId, Long userid) {
		Optional<TbresUsageApply> optional = usageDao.findById(applyId);
		if(!optional.isPresent()) {
			throw new BusinessException("没有该申请");
		}
		TbresUsageApply apply = optional.get();
		if (ObjectUtils.equals(apply.getStatus(), TbresUsageApply.PASS_STATUS)) {
			usageDao.deleteByUserAndRes(userid, apply.getResId());
		} else {
			usageDao.delete(apply);
			String filterParam = "Q_groupId_S_EQ=" + apply.getGroupId();
			filterParam = filterParam + ";Q_status_N_EQ=" + TbresUsageApply.NOT_REVIEW_STATUS;
			filterParam = filterParam + ";Q_isDel_N_EQ=" + 0;
			long count=usageDao.count(new QuerySpecification(filterParam));
			// The group row is removed only when the application belonged to a group.
			if(count==0 && apply.getGroupId() != null) {
				usageGroupDao.deleteById(apply.getGroupId());
			}
		}
	}
	
	/**
	 * Bulk removal of a user's applications for several resources; a null user or empty list does
	 * nothing.
	 */
	@Override
	public void delete(List<String> resIds, Long userid) {
		if (userid == null || CollectionUtils.isEmpty(resIds)) {
			return;
		}
		usageDao.delete(userid, resIds);
	}
	
	/**
	 * Pages non-deleted application groups, optionally by status, sorted by apply time ascending.
	 */
	@Override
	public BaseResponse getGroupList(ApplyQueryBean query) {
		Integer page = query.getPage();
		Integer rows = query.getRows();
		Integer status = query.getStatus();
		String param = "Q_isDel_N_EQ=0";
		if (status != null) {
			param = param + ";Q_status_N_EQ=" + status;
		}
		Page<VTbresUsageApplyGroup> groups = vGroupDao.findAll(
				new QuerySpecification(param),
				PageRequest.of(page, rows, Sort.by(Sort.Direction.ASC, new String[] { "applyTime" })));
		BasePagerResponse response = new BasePagerResponse();
		response.setResults(groups.getContent());
		response.setTotalCount(groups.getTotalElements());
		return response;
	}
	
	/**
	 * Saves the group first so its generated id can stamp each child application. Then it clears
	 * the user's old rows for each listed resource, creates one pending application per
	 * comma-separated id with the group's fields copied, tries auto-approval and drops favourites.
	 */
	@Override
	public void applyByGroup(String json, Long userId) throws GarralinException {
		userService.findUser(userId);
		TbresUsageApplyGroup group = JSON.parseObject(json, TbresUsageApplyGroup.class);
		String resIds = group.getResIds();
		if (StringUtils.isEmpty(resIds)) {
			throw new BusinessException("资源不能为空");
		}
		group.setUserid(userId);
		group.setApplyTime(new Date());
		group.setStatus(TbresUsageApply.NOT_REVIEW_STATUS);
		group.setIsDel(0);
		TbresUsageApplyGroup nGroup = usageGroupDao.save(group);
		// "a,b" yields two applications; a repeated id such as "a,a" yields two rows for the same
		// resource.
		String[] ids = resIds.split(",");
		for (String id : ids) {
			usageDao.deleteByUserAndRes(userId, id);
		}
		List<TbresUsageApply> applys = new ArrayList<TbresUsageApply>();
		for (String id : ids) {
			TbresUsageApply apply = new TbresUsageApply();
			apply.setResId(id);
			apply.setApplyTime(group.getApplyTime());
			apply.setUserid(userId);
			apply.setStatus(TbresUsageApply.NOT_REVIEW_STATUS);
			apply.setMsg(group.getMsg());
			apply.setReason(group.getReason());
			apply.setContent(group.getContent());
			apply.setToken(group.getToken());
			apply.setReferer(group.getReferer());
			apply.setIsDel(group.getIsDel());
			apply.setGroupId(nGroup.getId());
			// Each row is saved one by one so its id is available for the approve calls in
			// autoApproveGroupApply.
			applys.add(usageDao.save(apply));
		}
		autoApproveGroupApply(applys, nGroup);
		triggerUsageApplyEvent(userId, Arrays.asList(ids));
	}

	/**
	 * With the approve-all switch on, each application is passed and the group is then marked
	 * passed. Otherwise each is tried with autoApply, and the group is marked passed only when
	 * every one was approved; with three applications of which two pass, the group stays pending.
	 */
	private void autoApproveGroupApply(List<TbresUsageApply> applys, TbresUsageApplyGroup nGroup) {
		int i = 0;
		if (Boolean.TRUE.equals(rescenterConfig.getAutoApproveAll())) {
			for (TbresUsageApply apply : applys) {
				try {
					approve(apply.getId(), TbresUsageApply.PASS_STATUS, "内网部署，自动审批通过");
				} catch (Exception e) {
				}
			}
			nGroup.setStatus(TbresUsageApply.PASS_STATUS);
			usageGroupDao.save(nGroup);
		} else {
			for (TbresUsageApply apply : applys) {
				try {
					if (autoApply(apply.getUserid(), apply.getResId(), apply.getContent())) {
						approve(apply.getId(), TbresUsageApply.PASS_STATUS, "自动审批通过");
						i++;
					}
				} catch (Exception e) {
					// A failure on one application is logged and counted as not approved, and the
					// loop continues with the next.
					logger.warn("自动审批失败：", e);
				}
			}
			if (i == applys.size()) {
				nGroup.setStatus(TbresUsageApply.PASS_STATUS);
				nGroup.setMsg("自动审批通过");
				usageGroupDao.save(nGroup);
			}
		}
	}
	
	/**
	 * Marks the group approved, then applies each entry of the result array, shaped as objects
	 * with "id" and "result", as that application's status with the shared message.
	 */
	@Override
	public void approveByGroup(String id, String msg, String result) throws Exception {
		usageGroupDao.approve(id, TbresUsageApplyGroup.STATUS_APPROVED);
		JSONArray array = JSON.parseArray(result);
		for (Object obj : array) {
			JSONObject jObj = (JSONObject) obj;
			this.approve(jObj.getString("id"), jObj.getInteger("result"), msg);
		}
	}

	/**
	 * Marks each comma-separated group approved and gives every still-pending application in those
	 * groups the same status with an empty message.
	 */
	@Override
	public void approveByGroup(String ids, Integer status) throws Exception {
		String[] groupIds = ids.split(",");
		usageGroupDao.approve(groupIds, TbresUsageApplyGroup.STATUS_APPROVED);
		List<TbresUsageApply> applys = usageDao.findByGroup(groupIds, TbresUsageApply.NOT_REVIEW_STATUS);
		for (TbresUsageApply apply : applys) {
			this.approve(apply.getId(), status, "");
		}
	}

	/**
	 * Sends an SMS to the tel field of the application content, prefixed with a bracketed
	 * signature; a missing phone is rejected.
	 */
	@Override
	public void sendMsg(String id, String msg) {
		Optional<TbresUsageApply> optional = usageDao.findById(id);
		if(!optional.isPresent()) {
			throw new BusinessException("未找到该申请");
		}
		TbresUsageApply apply = optional.get();
		String phone = JSON.parseObject(apply.getContent()).getString("tel");
		if(StringUtils.isEmpty(phone)) {
			throw new BusinessException("该申请未填写手机号");
		}
		smsUtils.sendMsg(phone, "【示例平台】"+msg);
	}
	
	/**
	 * With an applyId the PDF is built from that application unencrypted. Otherwise it uses the
	 * user's passed, non-deleted application for the resource and restricts the PDF's permissions
	 * before returning it.
	 */
	@Override
	public File downloadApplyPdf(String applyId, String resId, Long userid){
		VTbresUsageApprove usageApply = null;
		int tempFlag = 0;
		if (StringUtils.isNotEmpty(applyId)) {
			usageApply = usageApproveDao.findById(applyId).get();
		} else {
			String param = "Q_resId_S_EQ=" + resId;
			param = param + ";Q_userid_N_EQ=" + userid;
			param = param + ";Q_isDel_N_EQ=" + 0;
			param = param + ";Q_status_N_EQ=" + TbresUsageApply.PASS_STATUS;
			// findOne expects at most one match for this user and resource.
			usageApply = usageApproveDao.findOne(new QuerySpecification<>(param)).get();
			tempFlag = USER_DOWNLOAD_PDF_FLAG;
		}
		String downloadUrl = downloadUrl(usageApply);
		// The content JSON supplies the form fields written into the PDF and msg supplies the
		// approval message.
		JSONObject jsonObject = JSONObject.parseObject(usageApply.getContent());
		File pdf = writePdf(jsonObject, usageApply.getMsg(), downloadUrl);
		if (tempFlag == USER_DOWNLOAD_PDF_FLAG) {
			return encryptPdf(pdf);
		} else {
			return pdf;
		}
	}

	/**
	 * File-data resources link to the file download by logical id; all other types link to the
	 * vector download with dataset id, region type, pacID list and WKT. A resType of 1002010
	 * divided by 1000 gives 1002, which selects the file branch.
	 */
	private String downloadUrl(VTbresUsageApprove usageApply) {
		JSONObject metadata = JSON.parseObject(usageApply.getMetaData());
		if (FILE_DATA.equals(usageApply.getResType() / 1000)) {
			String[] paraKey = { "fileLogicalID" };
			String[] paraValue = { metadata.getString("logicalid") };
			return joinUrl(rescenterConfig.getCSFileDataDownloadUrl(), paraKey, paraValue);
		} else {
			String[] regionParas = getRegionParas(metadata);
			String[] paraKey = { "dataSetID", "type", "pacID", "wkt" };
			String[] paraValue = { usageApply.getResId(), regionParas[0], regionParas[1], regionParas[2] };
			return joinUrl(rescenterConfig.getCSVectorDataDownloadByPacIDUrl(), paraKey, paraValue);
		}
	}

	/**
	 * Appends each key with its URL-encoded value and drops the final separator; base "u" with
	 * keys a and b and values "x y" and "z" gives u?a=x+y&b=z.
	 */
	private String joinUrl(String url, String[] paraKey, String[] paraValue) {
		StringBuilder joinUrl = new StringBuilder(url + "?");
		try {
			for (int i = 0; i < paraKey.length; i++) {
				joinUrl.append(paraKey[i] + "=" + URLEncoder.encode(paraValue[i], "utf-8") + "&");
			}
		} catch (IOException e) {
			throw new BusinessException(e.getMessage());
		}
		return joinUrl.substring(0, joinUrl.length() - 1);
	}

	/**
	 * Returns three strings: region type, pacID list and WKT. An empty region or type 0 falls back
	 * to type 1 with a fixed code. Type 2 unions the geometries of the listed map numbers into
	 * WKT, and any other type passes region through as WKT.
	 */
	private String[] getRegionParas(JSONObject metadata) {
		Integer regionType = metadata.getInteger("regionType");
		String region = metadata.getString("region");
		String regionTable = metadata.getString("regionTable");
		if (StringUtils.isEmpty(region) || Integer.valueOf(0).equals(regionType)) {
			regionType = 1;
			region = "330000000000";
		}
		String[] reginoParas = new String[3];
		reginoParas[0] = regionType + "";
		if(regionType==1) {
			String[] regionArr = region.split(",");
			for(int i=0; i<regionArr.length; i++) {
				// Each code is cut to its first 9 characters when the approve-all switch is on and
				// to 6 otherwise; "123456789012" becomes "123456789" or "123456", while shorter
				// codes stay as they are.
				if (Boolean.TRUE.equals(rescenterConfig.getAutoApproveAll())) {
					if(regionArr[i].length()>=9) {
						regionArr[i] = regionArr[i].substring(0, 9);
					}
				}else {
					if(regionArr[i].length()>=6) {
						regionArr[i] = regionArr[i].substring(0, 6);
					}
				}
			}
			reginoParas[1] = StringUtils.join(regionArr, ",");
			reginoParas[2] = "";
		}else if(regionType==2) {
			// the table name is spliced into the SQL, so only plain identifiers are accepted
			if(regionTable==null||!regionTable.matches("[A-Za-z0-9_.]+")) {
				throw new BusinessException("区域表名不合法");
			}
			String[] params = region.split(",");
			String placeHolder = "";
			for(int i=0; i<params.length; i++) {
				placeHolder+=(i==0?"?":",?");
			}
			String sql = "select st_astext(st_union(geom)) as geom from "+regionTable+" where mapnumber in ("+placeHolder+") ";
			String geoms = jdbcTemplate.queryForObject(sql, params, String.class);
			reginoParas[1] = region;
			reginoParas[2] = geoms;
		}else {
			reginoParas[1] = "";
			reginoParas[2] = region;
		}
		return reginoParas;
	}
	
	/**
	 * Encrypts the PDF with a 128-bit key, allowing only printing and form filling, and saves it
	 * over the same path, so the returned File is the input file.
	 */
	private File encryptPdf(File pdf) {
		PdfDocument doc = new PdfDocument();
		doc.loadFromFile(pdf.getPath());
		PdfEncryptionKeySize keySize = PdfEncryptionKeySize.Key_128_Bit;
		String openPassword = "";
		String permissionPassword = "<PDF_PERMISSION_PASSWORD>";
		EnumSet flags = EnumSet.of(PdfPermissionsFlags.Print, PdfPermissionsFlags.Fill_Fields);
		doc.getSecurity().encrypt(openPassword, permissionPassword, flags, keySize);
		doc.saveToFile(pdf.getPath());
		doc.close();
		return pdf;
	}

	/**
	 * Copies the classpath template.pdf to a temporary file and reads its bytes. A PdfStamper then
	 * writes a second temporary file in which keyword placeholders are replaced from the content
	 * JSON, the instructions and download URL are wrapped at 35 and 70 characters, and isAgree is
	 * shown as pass or fail. That second file is returned.
	 */
	private File writePdf(JSONObject jsonObject, String msg, String downloadUrl) {
		InputStream input = this.getClass().getClassLoader().getResourceAsStream("template.pdf");
		UUID uuid = UUID.randomUUID();
		String out = System.getProperty("java.io.tmpdir") + File.separator + uuid.toString() + ".pdf";
		String newFile = System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID().toString() + ".pdf";
		FileInputStream inputStream = null;
		PdfReader pdfReader = null;
		PdfStamper stamper = null;
		File file = null;
		File pdfFile = null;
		try {
			int index;
			byte[] bytes = new byte[1024];
			FileOutputStream downloadFile = new FileOutputStream(newFile);
			while ((index = input.read(bytes)) != -1) {
				downloadFile.write(bytes, 0, index);
				downloadFile.flush();
			}
			downloadFile.close();
			input.close();
			pdfFile = new File(newFile);
			// The buffer is sized to the copied template so the whole file can be handed to
			// PdfReader as bytes.
			byte[] pdfData = new byte[(int) pdfFile.length()];
			file = new File(out);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			inputStream = new FileInputStream(newFile);
			inputStream.read(pdfData);
			pdfReader = new PdfReader(pdfData);
			// The stamped PDF is only written out when the stamper is closed in the finally block,
			// so the returned file is complete only after that close.
			stamper = new PdfStamper(pdfReader, new FileOutputStream(out));
			String[] keyword = {"enterpriseName", "enterpriseAddress", "agent", "tel", "email", 
					"lealPerson", "creditcode", "identityCard", "app", "referer", "msg"};
			String replace = "";
			for (int i = 0; i < keyword.length; i++) {
				// A key missing from the content prints as an empty string rather than leaving the
				// placeholder.
				replace = jsonObject.getString(keyword[i]) != null ? jsonObject.getString(keyword[i]) : "";
				PDFUtils.replaceKeyword(stamper, pdfData, keyword[i], out, replace);
			}
			replace = jsonObject.getString("instructions");
			PDFUtils.lineFeed(replace, "instructions", stamper, pdfData, out, APPLY_INSTRUCTIONS_LENGTH);
			PDFUtils.lineFeed(downloadUrl, "download", stamper, pdfData, out, APPLY_DOWNLOAD_LENGTH);
			replace = jsonObject.getString("isAgree");
			// Any value other than the string "true", including a missing one, prints as not
			// passed.
			replace = "true".equals(replace) ? "通过" : "不通过";
			PDFUtils.replaceKeyword(stamper, pdfData, "isAgree", out, replace);
			if(msg==null) {
				msg = "";
			}
			// The approval message goes to the "msg" placeholder when the content has no "msg" of
			// its own (else both would overprint); a null message prints as empty.
			if (jsonObject.getString("msg") == null) {
				PDFUtils.replaceKeyword(stamper, pdfData, "msg", out, msg);
			}
		} catch (Exception e) {
			logger.error("数据写入pdf文件错误", e);
			throw new  BusinessException("数据写入pdf文件错误");
		} finally {
			if (stamper != null) {
				try {
					stamper.close();
				} catch (Exception e2) {
				}
			}
			if (pdfReader != null) {
				pdfReader.close();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e2) {
				}
			}
		}
		return file;
	}

}
