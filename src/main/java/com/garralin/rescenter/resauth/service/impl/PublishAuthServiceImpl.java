/*
 * Runs the publication workflow for resources: submitting, approving or rejecting, listing,
 * counting and withdrawing. publish registers the resource as unpublished through the base
 * resource service and stores an application under review. approve then marks the resource
 * published, may move it to another catalog node, registers a service check for service-type
 * resources, writes an apply log and sends messages. Cancelling deletes the application and
 * unregisters the resource through a ResourceContext. Batch approval and cancel-publish call back
 * through the injected service interface instead of this, so the proxied approve and cancel run.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.garralin.application.framework.core.context.SpringContextHolder;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resauth.annotation.AdminAuthCheck;
import com.garralin.rescenter.resauth.bean.query.ApplyQueryBean;
import com.garralin.rescenter.resauth.constants.ApplyStatusConstants;
import com.garralin.rescenter.resauth.dao.TbresAuthDao;
import com.garralin.rescenter.resauth.dao.TbresPublishApplyDao;
import com.garralin.rescenter.resauth.dao.VTbresPublishApplyDao;
import com.garralin.rescenter.resauth.dao.VTbresPublishApproveDao;
import com.garralin.rescenter.resauth.dto.TbresApplyLog;
import com.garralin.rescenter.resauth.dto.TbresPublishApply;
import com.garralin.rescenter.resauth.dto.VTbresPublishApply;
import com.garralin.rescenter.resauth.dto.VTbresPublishApprove;
import com.garralin.rescenter.resauth.service.IApplyLogService;
import com.garralin.rescenter.resauth.service.IPublishAuthService;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.resgateway.bean.ServiceCheckBean;
import com.garralin.rescenter.resgateway.service.impl.ServiceCheckManager;
import com.garralin.rescenter.resmain.context.ResourceContext;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.resources.ResourcesTypeManager;
import com.garralin.rescenter.resmain.service.IBaseResourceService;
import com.garralin.rescenter.resmsg.task.MessageTask;
import com.garralin.server.permission.dto.TbsysUser;
import com.garralin.server.permission.service.ISysAuthUserService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/***
 * 发布权限相关操作实现类
 */
@Service
@Transactional
public class PublishAuthServiceImpl implements IPublishAuthService{

	@Autowired
	TbresAuthDao tbresAuthDao;
	
	@Autowired
	TbresPublishApplyDao tbresPublishApplyDao;
	
	@Autowired
	VTbresPublishApplyDao vtbresPublishApplyDao;

    @Autowired
    private ISysAuthUserService userService;
	
	@Autowired
	TbresResourcesDao tbresResourcesDao;
	
	@Autowired
	JdbcTemplate jdbcTemplate;
	
	@Autowired
	VTbresPublishApproveDao publishApproveDao;
    
    @Autowired
    ICatalogNodeService nodeService;
	
	@Autowired
	IApplyLogService applyLogService;
	
	@Autowired
	private ServiceCheckManager checkManager;
	
	@Autowired
	private MessageTask msgTask;
	
	@Autowired
	private IBaseResourceService baseResourceService;
	
	@Autowired
	private IPublishAuthService publishAuthService;
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	@Override
	public TbresResources publish(String json,String nodeId,Long userid) throws Exception {
		//发布时候直接同步发布申请
        TbresPublishApply apply = JSON.parseObject(json, TbresPublishApply.class);
		// A second, untyped copy of the request is made so the registration payload can be changed
		// without touching the typed application built above.
		JSONObject obj = JSON.parseObject(json);
		// Only the payload sent to register carries the DELETED flag; the application object was
		// parsed before this line and keeps its own value.
		obj.put("isDel", TbresResources.DELETED);

        if (StringUtils.isNotEmpty(apply.getResId())) {
            // Filter syntax is Q_field_type_op=value, joined by semicolons, e.g.
            // "Q_resId_S_EQ=r1;Q_userid_N_EQ=7;Q_isDel_N_NE=1".
            String filterParam = "Q_resId_S_EQ=" + apply.getResId();
            filterParam+= ";Q_userid_N_EQ=" + userid;
            filterParam += ";Q_isDel_N_NE=1";
            Optional<VTbresPublishApply> optional = vtbresPublishApplyDao.findOne(new QuerySpecification<>(filterParam));
            // An approved application (status 1) whose resource is not deleted blocks
            // republishing; any other earlier application by this user for the resource is removed
            // so only the new one remains.
            if (optional.isPresent() && ObjectUtils.equals(optional.get().getStatus(), 1) && !ObjectUtils.equals(optional.get().getIsResDel(), TbresResources.DELETED)) {
                throw new BusinessException("该资源已经成功发布！");
            } else if (optional.isPresent()) {
                tbresPublishApplyDao.deleteById(optional.get().getId());
            }
        }

		// The modified payload replaces the caller's JSON, so register receives the isDel flag set
		// above.
		json = obj.toJSONString();

		//资源上线
		TbresResources res = baseResourceService.register(json, TbresResources.UN_PUBLISHED, nodeId, userid);
		
		// The application time is taken from the registered resource's update time, so both
		// records carry the same timestamp.
		apply.setApplyTime(res.getUpdateTime());
		apply.setResId(res.getId());
		apply.setNodeId(nodeId);
		apply.setStatus(ApplyStatusConstants.UNDER_REVIEW);//审批中
		apply.setUserid(userid);
		apply.setIsDel(0);
		tbresPublishApplyDao.save(apply);
		return res;
	}
	
	@Override
	public void cancel(String resId, Long userid) {
		Optional<TbresResources> optional = tbresResourcesDao.findById(resId);
	    if (!optional.isPresent()) {
	    	throw new BusinessException("该资源不存在");
	    }
	    TbresResources res = optional.get();
	    //非创建者
	    if(res.getUserid()!=null && !res.getUserid().equals(userid)) {
	    	throw new BusinessException("您没有权限取消发布该数据");
	    }
	    
	    TbresPublishApply apply = tbresPublishApplyDao.findByResId(resId);
	    if (apply!=null) {
	    	// Only the application row is removed here; the resource itself is withdrawn by the
	    	// unregister step below, which runs whether or not an application existed.
	    	delete(apply.getId(), userid);
	    }
	    
	    triggerResourcesUnRegisterEvent(resId, userid);
	}
	
	@Override
	public void cancelPublish(String resId, Long userid) {
		//取消发布服务
		Optional<TbresResources> optional = tbresResourcesDao.findById(resId);
	    if (!optional.isPresent()) {
	      throw new BusinessException("该资源不存在");
	    }
	    TbresResources res = optional.get();
	    
	    //非创建者
	    if(res.getUserid()!=null && !res.getUserid().equals(userid)) {
	    	throw new BusinessException("您没有权限取消发布该数据");
	    }
	    
	    // Goes through the proxied cancel, which repeats the existence and owner checks before
	    // deleting the application and unregistering.
	    triggerPublishCancelEvent(resId,res.getType(),userid);
	}
	
	@Override
	public void mutilApprove(HttpServletRequest request, String ids, Integer status,Long userid) throws Exception {
		// ids is passed as-is into an IN filter, so it is expected as a comma-separated list of
		// application ids.
		String param = "Q_id_S_IN=" + ids;
		List<TbresPublishApply> applies = tbresPublishApplyDao.findAll(new QuerySpecification<>(param));
		
		for (TbresPublishApply apply : applies) {
			// Each application is approved at its own node, so no catalog move happens; the
			// message text follows status, where 1 means approved and any other value means
			// rejected.
			publishAuthService.approve(request, apply.getNodeId(), apply.getId(), status, ObjectUtils.equals(status, 1) ? "审批通过" : "审批不通过",null,null,userid);
		}
	}
	
	private void triggerResourcesUnRegisterEvent(String resId,Long userid) {
		// The context is fetched from the Spring container by bean name on every call and filled
		// with the resource id and user before unregister uses it.
		ResourceContext ctx = (ResourceContext) SpringContextHolder.getBean("resourceContext");
		ctx.batchInit(resId,userid);
		baseResourceService.unregister(ctx);
	}
	
	private void triggerPublishCancelEvent(String resId,Integer type,Long userid) {
		publishAuthService.cancel(resId, userid);
	}

	@Override
	public BaseResponse getApplyList(ApplyQueryBean query) throws Exception {
		if(query==null) {
			throw new BusinessException("查询参数不能为空");
		}
		if(query.getPage()==null || query.getRows()==null) {
			throw new BusinessException("分页参数不能为空");
		}
		// Builds a filter such as "Q_isDel_N_EQ=0;Q_status_N_EQ=0;Q_resId_S_IN=a,b" for status 0
		// and resIds [a, b]; a null status or an empty id list adds no clause.
		String querySql = "Q_isDel_N_EQ=0";
		List<String> resIdsList = query.getResIds();
		String resIds = null;
        if (resIdsList != null && !resIdsList.isEmpty()) {
            resIds = StringUtils.join(resIdsList, ",");
        }
		
		if(query.getStatus()!=null) {
			querySql +=";Q_status_N_EQ="+query.getStatus();
		}
		if(StringUtils.isNotEmpty(resIds)) {
			querySql +=";Q_resId_S_IN="+ resIds;
		}
		
		BasePagerResponse response = new BasePagerResponse();
		// page goes straight into PageRequest.of, which counts from zero; results are ordered
		// oldest application first.
		Page<VTbresPublishApprove> pageResult = publishApproveDao.findAll(
				new QuerySpecification<VTbresPublishApprove>(querySql),
				PageRequest.of(query.getPage().intValue(), query.getRows().intValue(), Sort.by(Sort.Direction.ASC, "applyTime")));

		response.setResults(pageResult.getContent());
		response.setTotalCount(pageResult.getTotalElements());
		return response;
	}

	@Override
	public Long  count(Long userid,String resType) {
		String filterParam = "Q_userid_N_EQ=" + userid;
		filterParam += ";Q_isDel_N_EQ=0";
		// resType "2" keeps type codes of 2000000 and above, "1" keeps those below 2000000, and
		// any other value counts every type.
		if(StringUtils.isNotBlank(resType) && resType.equals("2"))
		{
			filterParam += ";Q_type_N_GE=2000000";
		}else if(StringUtils.isNotBlank(resType) && resType.equals("1"))
		{
			filterParam += ";Q_type_N_LT=2000000";
		}
		return vtbresPublishApplyDao.count(new QuerySpecification<>(filterParam));
    }

	@Override
	public JSONObject detail(String id) throws Exception {
		Optional<TbresPublishApply> optional = tbresPublishApplyDao.findById(id);
		if(!optional.isPresent()) {
			throw new BusinessException("："+"找不到该申请单");
		}
	    TbresPublishApply apply = optional.get();
	    // A fresh default SerializeConfig turns the application entity into a mutable JSONObject
	    // that the resource fields below are added to.
	    SerializeConfig config = new SerializeConfig();
	    JSONObject json = (JSONObject) JSON.toJSON(apply,config);

	    List<Map<String,Object>> moveList = null;
	    try{
            moveList = nodeService.getMoveList(apply.getNodeId());
        }catch(Exception e){
	        logger.error("获取审批详情错误：",e);
	        // Any failure in reading the node's move list is logged and reported as a missing
	        // binding between the resource and its catalog node.
	        throw new BusinessException("："+"未找到该资源与目录节点的绑定关系");
        }
	    json.put("nodeTree",moveList);

        Optional<TbresResources> optional1 = tbresResourcesDao.findById(apply.getResId());
        TbresResources res = optional1.get();
	    json.put("authType", res.getAuthType());
	    json.put("previewAble", res.getPreviewAble());
	    json.put("resName", res.getName());
	    json.put("resType", res.getType());
	    json.put("metaData", res.getMetaData());
	    json.put("access", res.getAccess());
	    json.put("thumb", res.getThumb());
	    json.put("regionCode", res.getRegionCode());
		json.put("description", res.getDescription());
		// applyTime replaces the serialized value with a "yyyy-MM-dd HH:mm:ss" string.
		json.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(apply.getApplyTime()));
	    return json;
	}

	@Override
    @AdminAuthCheck //需要验证权限
	public void approve(HttpServletRequest request, String nodeId, String id, Integer status, String msg, Integer authType, Integer previewAble, Long userid) throws Exception {
        // Delegates to the overload without the request; the permission check applies only when
        // this method is reached through the Spring proxy.
        approve(nodeId, id, status, msg, authType, previewAble);
    }


	/*审批**/
	@Override
	public void approve(String nodeId, String id, Integer status, String msg, Integer authType, Integer previewAble) throws Exception {
		Optional<TbresPublishApply> optional = tbresPublishApplyDao.findById(id);
		if(!optional.isPresent()) {
			// An unknown application id returns quietly, so batch approval skips it instead of
			// failing.
			return ;
		}
		TbresPublishApply apply = optional.get();
		String resId = apply.getResId();
		
		Optional<TbresResources> optional1 = tbresResourcesDao.findById(resId);
		// Captured before the updates so the log's approve time marks when this approval began.
		Date now = new Date();
		TbresResources res = optional1.get();

		if (status == 1) {
			// New authType and previewAble are written only when authType is given and differs
			// from the current one; otherwise the stored values are kept, and both paths set the
			// resource to PUBLISHED.
			if (authType != null && !authType.equals(res.getAuthType())) {
				tbresResourcesDao.updateAuth(authType,previewAble,TbresResources.PUBLISHED,resId);
			} else {
				tbresResourcesDao.updateAuth(res.getAuthType(),res.getPreviewAble(),TbresResources.PUBLISHED,resId);
			}

			logger.info("nodeId:"+nodeId+", applyNodeId: "+apply.getNodeId());
			// A non-empty nodeId that differs from the application's node moves the resource
			// binding from the applied node to nodeId.
			if (StringUtils.isNotEmpty(nodeId) && !apply.getNodeId().equals(nodeId)) {
				logger.info("resId:"+resId+", nodeId: "+nodeId);
				nodeService.bindResNode(apply.getNodeId(), resId, nodeId, true);
			}
			registerServiceCheck(res);
			triggerPublishApproveEvent(apply,res);
		}
		// Status and message are saved for approvals and rejections alike; only status 1 changes
		// the resource above.
		apply.setStatus(status);
		apply.setMsg(msg);

		TbresPublishApply newApply = tbresPublishApplyDao.save(apply);
		
		TbsysUser user = userService.findUser(apply.getUserid());
		
		TbresApplyLog log = new TbresApplyLog();
		log.setApplyId(id);
		log.setResName(res.getName());
		log.setResType(res.getType());
		log.setUserName(user.getName());
		log.setApplyTime(apply.getApplyTime());
		log.setApproveTime(now);
		log.setStatus(status);
		// applyType 1 and source 1 are fixed for every log written by this path.
		log.setApplyType(1);
		log.setResId(res.getId());
		log.setSource(1);
		applyLogService.addLog(log);

		// The applicant is always notified of the result; on approval a second message goes to the
		// node the resource ended up in, the override nodeId if given, else the applied node.
		msgTask.send(newApply.getId(),Integer.valueOf(1),resId,status,apply.getUserid());
		
		if (ObjectUtils.equals(status,Integer.valueOf(1))) {
			msgTask.send(StringUtils.isNotEmpty(nodeId) ? nodeId : apply.getNodeId(),resId,0);
		}
	}

	private void triggerPublishApproveEvent(TbresPublishApply apply,TbresResources res) {
		
	}

	private void registerServiceCheck(TbresResources res) {
		Integer resType = res.getType();
		// Only resources whose top category is the service type get a check; their access field
		// must be JSON with a "url" entry, which becomes the checked address.
		if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(resType))) {
			ServiceCheckBean event = new ServiceCheckBean();
			event.setServiceId(res.getId());
			event.setName(res.getName());
			event.setServiceType(resType);
			event.setType(1);
			String accessUrl = res.getAccess();
			JSONObject jsonObject = JSON.parseObject(accessUrl);
			String url = jsonObject.getString("url");
			event.setUrl(url);
			checkManager.addCheck(event);;
		}
	}
	
	@Override
	public void delete(String applyId,Long userid) {
		Optional<TbresPublishApply> optional = tbresPublishApplyDao.findById(applyId);
		TbresPublishApply apply = optional.get();
		//已经成功发布则删除即可，状态码先不改
		if (ObjectUtils.equals(apply.getStatus(), Integer.valueOf(1))) {
			tbresPublishApplyDao.delete(applyId,userid);
		} else {
			tbresPublishApplyDao.delete(apply);
		}
	}

}
