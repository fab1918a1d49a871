package com.garralin.application.framework.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.ApiTest;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

/** The program starts against PostgreSQL; the filter grammar of QuerySpecification; who a request names. */
class FrameworkTest extends ApiTest {
	@Autowired
	TbresResourcesDao dao;

	private String save(String name, Integer type, String region, long created) {
		TbresResources r = new TbresResources();
		r.setName(name);
		r.setType(type);
		r.setRegionCode(region);
		r.setCreateTime(new Date(created));
		r.setIsDel(0);
		r.setMetaData("{}");
		return dao.save(r).getId();
	}

	private Set<String> names(String filter) {
		Set<String> names = new TreeSet<>();
		dao.findAll(new QuerySpecification<TbresResources>(filter)).forEach(r -> names.add(r.getName()));
		return names;
	}

	@Test
	void filterGrammar() {
		String p = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		String a = save(p + "a", 1001001, "110000", now - 86400000L * 10);
		String b = save(p + "b", 1002001, null, now);
		save(p + "c", 2001001, null, now);
		assertEquals(Set.of(p + "a"), names("Q_name_S_EQ=" + p + "a"));
		assertEquals(Set.of(p + "a", p + "b"), names("Q_id_S_IN=" + a + "," + b));
		assertEquals(Set.of(p + "a", p + "b", p + "c"), names("Q_name_S_LK=" + p));
		assertEquals(Set.of(p + "b", p + "c"),
				names("Q_name_S_LK=" + p + ";Q_createTime_D_BTW=" + (now - 86400000L) + "&&" + (now + 1000)));
		assertEquals(Set.of(p + "a", p + "b"),
				names("Q_name_S_LK=" + p + " AND (Q_type_N_EQ=1001001;QOR_type_N_EQ=1002001)"));
		assertEquals(Set.of(p + "b", p + "c"), names("Q_name_S_LK=" + p + ";Q_regionCode_S_EQ=null"));
		assertEquals(Set.of(p + "a"), names("Q_name_S_LK=" + p + ";Q_regionCode_S_NE=null"));
	}

	@Test
	void loginUser() throws Exception {
		MockHttpServletRequest known = new MockHttpServletRequest(), unknown = new MockHttpServletRequest();
		known.addHeader("HaiYi-Access-Token", USER);
		unknown.addHeader("HaiYi-Access-Token", "no-such-token");
		MockHttpServletRequest none = new MockHttpServletRequest();
		assertEquals(2L, RequestUtil.getLoginUser(known, true));
		assertEquals(2L, RequestUtil.getLoginUser(known, false));
		assertThrows(Exception.class, () -> RequestUtil.getLoginUser(unknown, true));
		assertThrows(Exception.class, () -> RequestUtil.getLoginUser(none, true));
		assertNull(RequestUtil.getLoginUser(unknown, false));
		assertNull(RequestUtil.getLoginUser(none, false));
		// through a controller: a write endpoint refuses nobody
		assertEquals("FAILURE", call("/favourate/add.do", null, "json", "{}").getString("status"));
	}
}
