package com.garralin.rescenter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.base.utils.GzipUtils;
import com.garralin.rescenter.rescatalog.dao.TbresCatalogResourcesRelDao;
import com.garralin.rescenter.rescatalog.dao.VTbresCatalogNodeResourcesDao;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogResourcesRel;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyDao;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyGroupDao;
import com.garralin.rescenter.resauth.dao.VTbresUsageApplyDao;
import com.garralin.rescenter.resauth.dao.VTbresUsageApplyGroupDao;
import com.garralin.rescenter.resauth.dao.VTbresUsageApproveDao;
import com.garralin.rescenter.resauth.dto.TbresUsageApply;
import com.garralin.rescenter.resauth.dto.TbresUsageApplyGroup;
import com.garralin.rescenter.resauth.dto.VTbresUsageApprove;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.style.dao.TbimeCustomStyleInfoDao;
import com.garralin.rescenter.style.dao.TbimeVtileStyleDao;
import com.garralin.rescenter.style.dao.VTbimeCustomStyleInfoDao;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.dto.TbimeVtileStyle;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

/** The tables and views of the model, through their DAOs: custom queries, views over the base tables. */
class ModelTest extends ApiTest {
	@Autowired
	TbresResourcesDao resourcesDao;
	@Autowired
	TbresCatalogResourcesRelDao relDao;
	@Autowired
	VTbresCatalogNodeResourcesDao nodeResourcesDao;
	@Autowired
	TbresUsageApplyDao applyDao;
	@Autowired
	TbresUsageApplyGroupDao groupDao;
	@Autowired
	VTbresUsageApplyDao vApplyDao;
	@Autowired
	VTbresUsageApproveDao vApproveDao;
	@Autowired
	VTbresUsageApplyGroupDao vGroupDao;
	@Autowired
	TbimeVtileStyleDao styleDao;
	@Autowired
	TbimeCustomStyleInfoDao styleInfoDao;
	@Autowired
	VTbimeCustomStyleInfoDao vStyleDao;
	@Autowired
	TransactionTemplate tx;

	private TbresResources resource(String name) {
		TbresResources r = new TbresResources();
		r.setName(name);
		r.setType(1001001);
		r.setIsDel(0);
		r.setMetaData("{}");
		return resourcesDao.save(r);
	}

	@Test
	void resourceQueries() {
		String name = UUID.randomUUID().toString();
		TbresResources a = resource(name), b = resource(name);
		TbresCatalogResourcesRel rel = new TbresCatalogResourcesRel();
		rel.setNodeId("resmain-default-node");
		rel.setResId(a.getId());
		relDao.save(rel);
		assertEquals(1, nodeResourcesDao.count(new QuerySpecification<>("Q_resId_S_EQ=" + a.getId())));
		tx.execute(s -> {
			resourcesDao.unregister(List.of(a.getId()));
			relDao.deleteByResIds(List.of(a.getId()));
			return null;
		});
		assertEquals(1, resourcesDao.findById(a.getId()).get().getIsDel());
		assertEquals(0, resourcesDao.findById(b.getId()).get().getIsDel());
		assertEquals(0, nodeResourcesDao.count(new QuerySpecification<>("Q_resId_S_EQ=" + a.getId())));
	}

	@Test
	void applicationViews() {
		String name = UUID.randomUUID().toString();
		TbresResources a = resource(name + "a"), b = resource(name + "b");
		TbresUsageApplyGroup group = new TbresUsageApplyGroup();
		group.setResIds(a.getId() + "," + b.getId());
		group.setUserid(2L);
		group.setApplyTime(new Date());
		group.setStatus(0);
		group.setIsDel(0);
		String groupId = groupDao.save(group).getId();
		StringBuilder ids = new StringBuilder();
		for (TbresResources r : Arrays.asList(a, b)) {
			TbresUsageApply apply = new TbresUsageApply();
			apply.setResId(r.getId());
			apply.setUserid(2L);
			apply.setStatus(0);
			apply.setIsDel(0);
			apply.setApplyTime(new Date());
			apply.setGroupId(groupId);
			ids.append(applyDao.save(apply).getId()).append(',');
		}
		assertEquals(2, vApplyDao.count(new QuerySpecification<>("Q_type_N_EQ=1001001;Q_id_S_IN=" + ids)));
		List<VTbresUsageApprove> approve = vApproveDao.findAll(new QuerySpecification<>("Q_groupId_S_EQ=" + groupId));
		assertEquals(2, approve.size());
		assertTrue(approve.stream().allMatch(v -> v.getName().startsWith(name) && v.getUserName() != null));
		String names = vGroupDao.findById(groupId).get().getResNames();
		assertTrue(names.contains(name + "a") && names.contains(name + "b"), names);
	}

	@Test
	void styleContentThroughView() throws Exception {
		String id = UUID.randomUUID().toString();
		StringBuilder json = new StringBuilder("{\"layers\":[");
		for (int i = 0; i < 2000; i++) {
			json.append("{\"id\":\"layer").append(i).append("\",\"paint\":{\"fill-color\":\"#123456\"}},");
		}
		String content = json.append("{}]}").toString();
		TbimeVtileStyle style = new TbimeVtileStyle();
		style.setId(id);
		style.setName("style " + id);
		style.setStylecontent(GzipUtils.compress(content, "UTF-8"));
		styleDao.save(style);
		TbimeCustomStyleInfo info = new TbimeCustomStyleInfo();
		info.setId(id);
		info.setUserid(2L);
		styleInfoDao.save(info);
		byte[] read = vStyleDao.findOne(new QuerySpecification<>("Q_id_S_EQ=" + id)).get().getStylecontent();
		assertArrayEquals(style.getStylecontent(), read);
		assertEquals(content, GzipUtils.uncompressed(read));
	}
}
