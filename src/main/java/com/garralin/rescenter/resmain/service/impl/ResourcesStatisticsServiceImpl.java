/*
 * Computes dashboard statistics about catalogued resources and how often they are applied for, by
 * running hand-built SQL through a shared JdbcTemplate. The node-scoped counts use the node ids
 * from the catalog node service, expand them into a question-mark list with getPlaceholder and
 * bind them as parameters; when there are no nodes, those methods return zero or empty results
 * without querying. Resource kinds are told apart by f_type ranges, and floor(f_type/1000) groups
 * types into classes that getClassStr labels. The management methods build an optional filter
 * fragment and a matching list of bind values. Several of them fill a local map through one
 * query's row mapper before a second query reads that map.
 */
package com.garralin.rescenter.resmain.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.rescatalog.dao.VTbresCatalogNodeResourcesDao;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.resmain.bean.HotReasourcesBean;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.service.IResourcesStatisticsService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ResourcesStatisticsServiceImpl implements IResourcesStatisticsService {

	/**
	 * Used only by getMonthCount.
	 */
	@Autowired
	private TbresResourcesDao resourcesDao;
	@Autowired
	private VTbresCatalogNodeResourcesDao relDao;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	/**
	 * Supplies the node ids that scope the node-view queries; a null or empty list short-circuits
	 * those methods.
	 */
	@Autowired
	private ICatalogNodeService nodeService;

	@Override
	public Long getDataCount() throws Exception {
		List<String> nodeIds = nodeService.getUsingNodes();
		// Returning 0 here keeps getPlaceholder(0) from leaving the IN clause with nothing inside
		// it.
		if (nodeIds == null || nodeIds.isEmpty()) {
			return 0L;
		} else {
			String placeholder = getPlaceholder(nodeIds.size());
			// Grouping by vid before counting makes each vid count once, even when it matches
			// several of the given nodes; only f_type values strictly between 1000000 and 2000000
			// are included.
			String sql = "select count(*) from  ( select vid from v_tbres_resources_node where f_type > 1000000 and f_type < 2000000 and f_node_id in ("
					+ placeholder + ") and f_is_del<>1 group by vid) o";
			return jdbcTemplate.queryForObject(sql, nodeIds.toArray(), Long.class);
		}
	}

	@Override
	public Long getServiceCount() throws Exception {
		List<String> nodeIds = nodeService.getUsingNodes();
		if (nodeIds == null || nodeIds.isEmpty()) {
			return 0L;
		} else {
			String placeholder = getPlaceholder(nodeIds.size());
			// Same as getDataCount, but for the f_type range strictly between 2000000 and 3000000.
			String sql = "select count(*) from  ( select vid from v_tbres_resources_node where f_type > 2000000 and f_type < 3000000 and f_node_id in ("
					+ placeholder + ") and f_is_del<>1 group by vid) o";
			return jdbcTemplate.queryForObject(sql, nodeIds.toArray(), Long.class);
		}
	}

	@Override
	public Map<String, Long> getResCount() throws Exception {
		Map<String, Long> map = new HashMap<>();
		// Each count fetches the node list on its own, so building this map calls the node service
		// twice.
		Long dataCount = getDataCount();
		Long serviceCount = getServiceCount();
		map.put("dataCount", dataCount);
		map.put("serviceCount", serviceCount);
		map.put("totalCount", dataCount + serviceCount);
		return map;
	}

	@Override
	public Long getMonthCount() throws Exception {

		// Steps back one month and then to day 1, keeping the current time of day. Run at 10:00 on
		// the 15th, the lower bound becomes 10:00 on the 1st of the previous month.
		Calendar cal_1 = Calendar.getInstance();// 获取当前日期
		cal_1.add(Calendar.MONTH, -1);
		cal_1.set(Calendar.DAY_OF_MONTH, 1);

		Long firstDay = cal_1.getTimeInMillis();// 获取上月第一天的时间戳
		Long now = System.currentTimeMillis();
		// Both bounds are millisecond timestamps, joined by && in the query-specification
		// parameter string. The range runs from that lower bound to the current moment.
		String param = "Q_updateTime_D_BTW=" + firstDay + "&&" + now;
		return resourcesDao.count(new QuerySpecification(param));

	}

	@Override
	public List<HotReasourcesBean> getHotRes(String path,Integer type,Integer rows,Integer resType) throws Exception {

		// 未指定资源类型时不按类型过滤
		String typeSql = "1=1 ";
		// resType 1 selects the range between 1000000 and 2000000, and 2 selects the range between
		// 2000000 and 3000000. Null or any other value keeps the 1=1 condition, so all types are
		// included.
		if(resType != null) {
			if(resType.intValue()==1) {
				typeSql = "b.f_type>1000000 and b.f_type<2000000 ";
			}
			if(resType.intValue()==2) {
				typeSql = "b.f_type>2000000 and b.f_type<3000000 ";
			}
		}
		// Total of apply counts over resources with f_is_del = 0 and f_status = 1 under the same
		// type condition. It is the denominator for every row's percentage.
		String sqlApplyCount = "select sum( A.f_apply_count ) from tbres_apply_count A,tbres_resources b  where a.f_res_id = b.f_id and b.f_is_del = 0 and b.f_status = 1 and " + typeSql;
		Long applyCount = jdbcTemplate.queryForObject(sqlApplyCount, Long.class);
		
		// Sums apply counts per resource and keeps the top rows by that sum. The unaliased
		// aggregate comes back as a column named sum, which both the ORDER BY and the row mapper
		// depend on.
		String sql = "select a.f_res_id, b.f_name, sum(a.f_apply_count) from tbres_apply_count a , tbres_resources b   where a.f_res_id = b.f_id and b.f_is_del = 0 and b.f_status = 1 and "+ typeSql + " GROUP BY b.f_name,a.f_res_id ORDER BY sum desc limit ?";

		List<HotReasourcesBean> list = jdbcTemplate.query(sql, new Object[] { rows },new RowMapper<HotReasourcesBean>(){

			@Override
			public HotReasourcesBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				String id = rs.getString("f_res_id"); 
				// The thumbnail link is built from the caller-supplied path prefix plus the
				// resource id.
				String thumb = path + "/resources/thumb/thumb.do?id=" + id;
				Long sum = rs.getLong("sum");
				// Percentage share of all applies: a resource with sum 25 out of an applyCount of
				// 200 gets 25/200*100 = 12.5.
				Double percentage = sum.doubleValue()/applyCount.doubleValue()*100;
				return new HotReasourcesBean(id, rs.getString("f_name"), thumb,null,sum,percentage);
			}

		});
		return list;
	}

	// 根据分类查找各个资源数
	@Override
	public JSONObject getClassifyCount() throws Exception {
		List<String> nodeIds = nodeService.getUsingNodes();
		// With no nodes, only the two classify lists are returned, both empty; the applyCount
		// entry is absent in this case.
		if (nodeIds == null || nodeIds.isEmpty()) {
			JSONObject json = new JSONObject();
			
			json.put("classify2", new ArrayList<Map<String,Object>>());
			json.put("classify3", new ArrayList<Map<String,Object>>());
			return json;
		} else {
			String placeholder = getPlaceholder(nodeIds.size());
			// Counts rows per exact f_type over the given nodes and joins each type to its name in
			// the classify table. Types without a classify row drop out of the join. Results are
			// ordered by count, largest first.
			String sql = "SELECT o.f_type, a.f_name, o.count  from tbres_resources_classify a ,(SELECT f_type, count(f_type) FROM v_tbres_resources_node where f_node_id in ("
					+ placeholder + ") and f_is_del<>1 GROUP BY f_type) o  where o.f_type = a.f_type  ORDER BY count desc;";

			List<Map<String, Object>> classify3 = jdbcTemplate.query(sql, nodeIds.toArray(),new RowMapper<Map<String, Object>>() {

				@Override
				public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {

					Map<String, Object> map = new HashMap<>();
					map.put("type", rs.getInt("f_type"));
					map.put("name", rs.getString("f_name"));
					map.put("count", rs.getLong("count"));
					return map;
				}
			});
			// Coarser grouping by f_type divided by 1000, ordered by count, largest first.
			String sql1 = "SELECT f_type/1000 as type, count(f_type/1000) FROM v_tbres_resources_node where f_node_id in ("
					+ placeholder + ") and f_is_del<>1 GROUP BY f_type/1000 ORDER BY count desc";

			// queryForList returns one map per row, keyed by column label (type and count), rather
			// than the hand-built maps used for classify3.
			List<Map<String, Object>> classify2 = jdbcTemplate.queryForList(sql1, nodeIds.toArray());
			
			
			// The apply totals are not scoped by node ids. They cover all resources with f_is_del
			// = 0 and f_status = 1 in each type range.
			String typeSql = "b.f_type>1000000 and b.f_type<2000000";
			String sqlApplyCount = "select sum( A.f_apply_count ) from tbres_apply_count A,tbres_resources b  where a.f_res_id = b.f_id and b.f_is_del = 0 and b.f_status = 1 and " + typeSql;
			Long dataApplyCount = jdbcTemplate.queryForObject(sqlApplyCount, Long.class);
			
			
			typeSql = "b.f_type>2000000 and b.f_type<3000000 ";
			sqlApplyCount = "select sum( A.f_apply_count ) from tbres_apply_count A,tbres_resources b  where a.f_res_id = b.f_id and b.f_is_del = 0 and b.f_status = 1 and " + typeSql;
			Long serviceApplyCount = jdbcTemplate.queryForObject(sqlApplyCount, Long.class);
			JSONObject  applyCount = new JSONObject();
			applyCount.put("data", dataApplyCount);
			applyCount.put("service", serviceApplyCount);
			JSONObject json = new JSONObject();
			json.put("classify2", classify2);
			json.put("classify3", classify3);
			json.put("applyCount", applyCount); 
			return json;
		}
	}

	// 按地域查找资源数量
	@Override
	public Map<String, Object> getRegionCount(Integer all) throws Exception {
		Map<String, Object> result = new HashMap<>();
		List<String> nodeIds = nodeService.getUsingNodes();
		if (nodeIds == null || nodeIds.isEmpty()) {
			result.put("data", new ArrayList<>());
			result.put("total", 0);
		} else {
			String placeholder = getPlaceholder(nodeIds.size());

			List<Map<String, Object>> resultList = new ArrayList<>();
			List<Map<String, Object>> cityCountList = new ArrayList<>();
			List<Map<String, Object>> provinceCountList = new ArrayList<>();

			// Derived table A holds per-region-code counts over the given nodes. Because it
			// contains the placeholder list, every query built from it is bound with nodeIds.
			String baseSql = "( SELECT count(f_region_code), f_region_code FROM v_tbres_resources_node WHERE f_is_del <> 1 AND f_node_id in ("
					+ placeholder + ")  GROUP BY f_region_code ) A ";

			// When all is null or 0, counts are summed into cities (level above 1) and provinces
			// (level 1), and regions below level 3 are kept. Otherwise counts are summed into
			// provinces for levels above 0 and into region names at level 0, and regions below
			// level 2 are kept.
			if (all == null || all == 0) {
				String sql = "SELECT b.f_city AS name, sum(A.count) FROM tbime_custom_region b, " + baseSql
						+ " WHERE b.f_code = A.f_region_code AND b.f_level > 1 GROUP BY f_city;";
				cityCountList = jdbcTemplate.queryForList(sql, nodeIds.toArray());

				String sql1 = "SELECT b.f_province AS name, sum(A.count) FROM tbime_custom_region b, " + baseSql
						+ " WHERE b.f_code = A.f_region_code AND b.f_level = 1 GROUP BY f_province;";
				provinceCountList = jdbcTemplate.queryForList(sql1, nodeIds.toArray());

				// Cities are appended after provinces, so in the matching loop a city row with the
				// same name as a province row is applied later and wins.
				provinceCountList.addAll(cityCountList);

				// Every region at the kept levels starts with count 0, so regions without
				// resources still appear in the result.
				String sql2 = "SELECT f_name as name, 0 as count, f_code as code FROM tbime_custom_region  WHERE f_level < 3  ORDER BY f_code";
				resultList = jdbcTemplate.queryForList(sql2);

				// Matches by name, not by code. Each region takes the sum of the last count row
				// with the same name; sum is the unaliased aggregate's column name.
				for (Map<String, Object> region : resultList) {
					for (Map<String, Object> res : provinceCountList) {
						if (region.get("name").equals(res.get("name"))) {
							region.put("count", res.get("sum"));
						}
					}
				}

			} else {
				String sql = "SELECT b.f_province AS name, sum(A.count) FROM tbime_custom_region b," + baseSql
						+ " WHERE b.f_code = A.f_region_code AND b.f_level > 0 GROUP BY f_province;";
				cityCountList = jdbcTemplate.queryForList(sql, nodeIds.toArray());

				String sql1 = "SELECT b.f_name AS name, sum(A.count) FROM tbime_custom_region b, " + baseSql
						+ " WHERE b.f_code = A.f_region_code AND b.f_level = 0 GROUP BY f_name;";
				provinceCountList = jdbcTemplate.queryForList(sql1, nodeIds.toArray());

				provinceCountList.addAll(cityCountList);

				String sql2 = "SELECT f_name as name, 0 as count, f_code as code FROM tbime_custom_region  WHERE f_level < 2  ORDER BY f_code";
				resultList = jdbcTemplate.queryForList(sql2);

				for (Map<String, Object> region : resultList) {
					for (Map<String, Object> res : provinceCountList) {
						if (region.get("name").equals(res.get("name"))) {
							region.put("count", res.get("sum"));
						}
					}
				}
			}

			// total counts distinct vids over the nodes without the region join, so it need not
			// equal the sum of the per-region counts.
			String countSql = "select count(*) from  ( select vid from v_tbres_resources_node where f_node_id in ("
					+ placeholder + ") and f_is_del <> 1 group by vid) o";

			Long count = jdbcTemplate.queryForObject(countSql, nodeIds.toArray(), Long.class);

			result.put("data", resultList);
			result.put("total", count);
		}
		return result;
	}

	@Override
	public Map<String, Object> getApplyCount() throws Exception {

		// Not restricted by node, type or status: this sums every row of the apply-count table.
		String countSql = "SELECT sum(f_apply_count) FROM tbres_apply_count";
		Long totalApply = jdbcTemplate.queryForObject(countSql, Long.class);

		// Top five users by summed apply count. The inner LIMIT picks them before the join to
		// tbsys_user, and the outer ORDER BY re-sorts the joined rows.
		String sql = "select b.f_username,a.sum from (SELECT f_userid, sum(f_apply_count)   FROM tbres_apply_count GROUP BY f_userid ORDER BY sum desc LIMIT 5) a , tbsys_user b  where a.f_userid = b.f_userid ORDER BY sum desc";

		List<Map<String, Object>> list = jdbcTemplate.query(sql, new RowMapper<Map<String, Object>>() {

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {

				Map<String, Object> map = new HashMap<>();
				map.put("userName", rs.getString("f_username"));
				map.put("count", rs.getLong("sum"));
				return map;
			}
		});

		// Number of distinct user ids that have any apply-count row.
		String sql1 = "select count(*) from (select f_userid from tbres_apply_count GROUP BY f_userid) a";
		Long count = jdbcTemplate.queryForObject(sql1, Long.class);

		Map<String, Object> map = new HashMap<>();
		map.put("applyCount", totalApply);
		map.put("userList", list);
		map.put("userCount", count);
		return map;

	}

	@Override
	public List<HotReasourcesBean> getApplyCount(Integer resType,Integer rows) {
		// 未指定资源类型时不按类型过滤
		String typeSql = "1=1 ";
		// Same resType mapping as getHotRes, but on the alias c.
		if(resType != null) {
			if(resType.intValue()==1) {
				typeSql = "c.f_type>1000000 and c.f_type<2000000 ";
			}
			if(resType.intValue()==2) {
				typeSql = "c.f_type>2000000 and c.f_type<3000000 ";
			}
		}
		
		// Unlike getHotRes, this total applies no f_is_del or f_status condition.
		String countSql = "SELECT sum(a.f_apply_count) FROM tbres_apply_count a,tbres_resources c WHERE a.f_res_id = c.f_id AND " + typeSql;
		Long totalApply = jdbcTemplate.queryForObject(countSql, Long.class);
		
		// rows limits the grouped users inside the subquery, before the join to tbsys_user; the
		// results are re-sorted by sum after the join.
		String sql = "SELECT A.f_userid,b.f_username,A.SUM FROM ( SELECT a.f_userid, SUM ( a.f_apply_count ) FROM tbres_apply_count a,tbres_resources c WHERE "
				+ "a.f_res_id = c.f_id AND "+typeSql+" GROUP BY a.f_userid ORDER BY SUM DESC LIMIT ? "
				+ ") A,tbsys_user b  WHERE A.f_userid = b.f_userid ORDER BY SUM DESC";
		List<HotReasourcesBean> result = jdbcTemplate.query(sql, new Object[] {rows},new RowMapper<HotReasourcesBean>(){

			@Override
			public HotReasourcesBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				String id = rs.getString("f_userid");
				String userName = rs.getString("f_username");
				Long sum = rs.getLong("sum");
				// A user with 30 of 120 total applies gets 30/120*100 = 25.0.
				Double percentage = sum.doubleValue()/totalApply.doubleValue()*100;
				return new HotReasourcesBean(id,userName,"",null,sum,percentage);
			}
			
		});
		return result;
	}

	/**
	 * Builds a comma-separated list of count question marks; for example, 3 gives "?,?,?". A count
	 * of 0 gives an empty string, which is why callers check for an empty node list first.
	 */
	private String getPlaceholder(int count) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				sBuffer.append("?");
			} else {
				sBuffer.append(",?");
			}
		}
		return sBuffer.toString();
	}

	@Override
	public Map<String, Object> getMgrServiceCount(Long startTime, Long endTime) throws Exception {
		Long serviceCount = 0L;
		Long typeCount = 0L;
		Long orgCount = 0L;
		String param = "";
		List<Object> values = new ArrayList<>();
		
		// The time filter is applied only when both bounds are given. The epoch milliseconds are
		// bound as java.util.Date, and one values list serves all three queries because each gets
		// the same two placeholders.
		if(startTime != null && endTime != null) {
			param += " and r.f_create_time >= ? and r.f_create_time <= ? ";
			values.add(new Date(startTime));
			values.add(new Date(endTime));
		}
		// Services are rows with f_type strictly between 2000000 and 3000000 and f_status = 1.
		// Grouping by f_id counts each id once.
		String sql = "select count(*) from  ( select r.f_id from tbres_resources r where r.f_type > 2000000 and r.f_type < 3000000 and r.f_is_del<>1 and r.f_status = 1 " + param + " group by f_id) o";
		serviceCount = jdbcTemplate.queryForObject(sql, values.toArray(),Long.class);
		
		// typeCount is the number of distinct floor(f_type/1000) classes among those services; for
		// example, 2003005 and 2003010 both fall into class 2003.
		String typeSql = "select count(*) from  ( select floor(r.f_type/1000) from tbres_resources r where r.f_type > 2000000 and r.f_type < 3000000 and r.f_is_del<>1 and r.f_status = 1 " + param + " group by floor(r.f_type/1000)) o";
		typeCount = jdbcTemplate.queryForObject(typeSql, values.toArray(),Long.class);
		
		// orgCount counts the distinct f_unit values of the users who own those services. Services
		// whose owner has no tbsys_user row are dropped by the join.
		String orgSql = "select count(*) from (select u.f_unit from tbsys_user u, tbres_resources r where r.f_type > 2000000 and r.f_type < 3000000 and u.f_userid = r.f_userid and r.f_status = 1 and r.f_is_del <> 1  " + param + " group by f_unit)o";
		orgCount = jdbcTemplate.queryForObject(orgSql, values.toArray(),Long.class);

		Map<String, Object> result = new HashMap<>();
		result.put("serviceCount", serviceCount);
		result.put("typeCount", typeCount);
		result.put("orgCount", orgCount);
		return result;
	}

	@Override
	public Map<String, Object> getMgrOverview(String name, String unit,Integer type, String regionCode, Long startTime, Long endTime, Integer page, Integer rows)
			throws Exception {
		// param and values grow together. Each appended condition adds as many bind values as it
		// has placeholders, in the same order, because binding is positional.
		String param = "";
		List<Object> values = new ArrayList<>();
		
		
		if(StringUtils.isNotEmpty(name)) {
			param += "and r.f_name like ? ";
			values.add("%"+name+"%");
		}
		if(StringUtils.isNotEmpty(unit)) {
			param += "and u.f_unit like ? ";
			values.add("%"+unit+"%");
		}
		// A given type is matched against the class floor(f_type/1000), so type 2002 matches
		// f_type 2002001. Without a type, the filter falls back to the whole service range.
		if(type != null) {
			param += "and floor(r.f_type/1000) = ? ";
			values.add(type);
		}else {
			param += "and r.f_type > 2000000 and r.f_type < 3000000 ";
		}
		if(StringUtils.isNotEmpty(regionCode)) {
			// A code ending in seven zeros is cut to its first four characters, so the LIKE prefix
			// covers every code under it: 1200000000 becomes 1200%.
			if(regionCode.endsWith("0000000")) {
				regionCode = regionCode.substring(0,4);
			}
			param += "and r.f_region_code like ? ";
			values.add(regionCode+"%");
		}
		if(startTime != null && endTime != null) {
			param += "and r.f_create_time >= ? and r.f_create_time <= ? ";
			values.add(new Date(startTime));
			values.add(new Date(endTime));
		}
		
		// The count uses the same joins and filter as the page query. It runs before rows and
		// offset are appended to values, so its bind list holds no paging values.
		String countSql = "select count(*) from (select * from tbsys_user u, tbres_resources r, tbime_custom_region g where u.f_userid = r.f_userid  and r.f_status = 1 and r.f_is_del <> 1 and r.f_region_code = g.f_code " + param + " order by r.f_create_time desc)o";

		Long count = jdbcTemplate.queryForObject(countSql, values.toArray(),Long.class);
		
		// page is zero-based: page 2 with rows 10 binds limit 10 offset 20. These two values are
		// added after the count query and last, to match the limit ? offset ? at the end of the
		// SQL.
		values.add(rows);
		values.add(page*rows);
		String sql = "select r.f_id, u.f_unit, r.f_name, r.f_access,floor(r.f_type/1000) as f_type,g.f_name as region from tbsys_user u, tbres_resources r, tbime_custom_region g where u.f_userid = r.f_userid  and r.f_status = 1 and r.f_is_del <> 1 and r.f_region_code = g.f_code " + param +" order by r.f_create_time desc limit ? offset ?";
		
		List<Map<String, Object>> result = jdbcTemplate.queryForList(sql, values.toArray());
		Map<String, Object> pageResult = new HashMap<>();
		pageResult.put("total", count);
		pageResult.put("result", result);
		return pageResult;
	}

	@Override
	public List<Map<String, Object>> getMgrPublishOrg(String org, Long startTime, Long endTime) throws Exception {
		String param = "";
		List<Object> values = new ArrayList<>();
		if(!StringUtils.isEmpty(org)) {
			param += "and u.f_unit like ? ";
			values.add("%"+org+"%");
		}
		if(startTime != null && endTime != null) {
			param += "and r.f_create_time >= ? and r.f_create_time <= ? ";
			values.add(new Date(startTime));
			values.add(new Date(endTime));
		}
		// Counts, per unit, the distinct type classes among its services. The inner query yields
		// one row per unit and class, and the outer query counts those rows.
		String classSql = "select f_unit, count(f_unit) from (select u.f_unit, floor(r.f_type/1000) from tbsys_user u, tbres_resources r where r.f_type > 2000000 and r.f_type < 3000000 and u.f_userid = r.f_userid  and r.f_status = 1 and r.f_is_del <> 1 " + param +" group by u.f_unit, floor(r.f_type/1000))o group by f_unit order by count desc";
		Map<String,Long> classMap = new HashMap<String, Long>();
		// Run only for its side effect: the row mapper stores each unit's class count in classMap
		// and returns null, and the returned list is ignored. It must run before the next query,
		// whose mapper reads classMap.
		jdbcTemplate.query(classSql, values.toArray(),new RowMapper<Map<String, Object>>(){

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				classMap.put(rs.getString("f_unit"), rs.getLong("count"));
				return null;
			}
			
		});
		
		
		// Services per unit, largest first. The same values list binds both queries because param
		// is identical.
		String sql = "select u.f_unit, count(f_unit) from tbsys_user u, tbres_resources r where r.f_type > 2000000 and r.f_type < 3000000 and u.f_userid = r.f_userid and r.f_status = 1 and r.f_is_del <> 1 "+ param + " group by f_unit order by count desc";
		List<Map<String, Object>> result = jdbcTemplate.query(sql, values.toArray(),new RowMapper<Map<String, Object>>() {

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map<String,Object> map = new HashMap<>();
				String unit = rs.getString("f_unit");
				map.put("name",rs.getString("f_unit"));
				map.put("count", rs.getLong("count"));
				// classCount is null for a unit missing from classMap.
				map.put("classCount", classMap.get(unit));
				return map;
			}
		});
		return result;
	}

	@Override
	public List<Map<String, Object>> getMgrRegion(Integer all, Long startTime, Long endTime, String regionCode) {
		
		List<Map<String, Object>> cityCountList = new ArrayList<>();
		List<Map<String, Object>> provinceCountList = new ArrayList<>();
		// classMap collects class counts from all the class queries below, keyed by region name. A
		// name returned by two of them keeps the value from the later query.
		Map<String,Object> classMap = new HashMap<>();
		String param = "";
		List<Object> values = new ArrayList<>();
		
		// Columns are unqualified here because every query filters tbres_resources alone inside
		// its derived table.
		if(startTime != null && endTime != null) {
			param += " and f_create_time >= ? and f_create_time <= ? ";
			values.add(new Date(startTime));
			values.add(new Date(endTime));
		}
		// A nonzero all counts by province for regions above level 0 and by name at level 0, then
		// returns early. The code after this branch handles the city and province levels.
		if(all != null && all != 0) {
			if(StringUtils.isNotEmpty(regionCode)) {
				// Codes ending in eight zeros are cut to two characters, so 1200000000 becomes the
				// prefix 12%.
				if(regionCode.endsWith("00000000")) {
					regionCode = regionCode.substring(0,2);
				}
				param += " and f_region_code like ? ";
				values.add(regionCode+"%");
			}
			
			// Grouping by f_id and f_region_code yields one row per service and code, so count
			// gives the number of services in each province.
			String sql = "SELECT b.f_province AS name, count(b.f_province) FROM tbime_custom_region b, ( SELECT f_id, f_region_code FROM tbres_resources WHERE "
					+ "f_is_del <> 1  and f_status = 1 and f_type > 2000000 and f_type < 3000000 "+ param +" GROUP BY f_id, f_region_code ) A "
							+ " WHERE b.f_code = A.f_region_code AND b.f_level > 0 GROUP BY f_province;";
			cityCountList = jdbcTemplate.queryForList(sql, values.toArray());
			
			// Grouping by class and region code yields one row per class per code instead, so the
			// count is the number of class-and-code pairs in each province.
			String classSql = "SELECT b.f_province AS name, count(b.f_province) FROM tbime_custom_region b, ( SELECT floor(f_type/1000), f_region_code FROM tbres_resources WHERE "
					+ "f_is_del <> 1  and f_status = 1 and f_type > 2000000 and f_type < 3000000"+ param +" GROUP BY floor(f_type/1000), f_region_code ) A "
					+ " WHERE b.f_code = A.f_region_code AND b.f_level > 0 GROUP BY f_province;";
			
			jdbcTemplate.query(classSql, values.toArray(),new RowMapper<Map<String, Object>>(){

				@Override
				public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
					classMap.put(rs.getString("name"), rs.getLong("count"));
					return null;
				}
				
			});
			
			
			String sql1 = "SELECT b.f_name AS name, count(b.f_name) FROM tbime_custom_region b, ( SELECT f_id, f_region_code FROM tbres_resources WHERE "
					+ "f_is_del <> 1  and f_status = 1 and f_type > 2000000 and f_type < 3000000" + param + " GROUP BY f_id, f_region_code ) A "
							+ " WHERE b.f_code = A.f_region_code AND b.f_level = 0 GROUP BY f_name;";
			provinceCountList = jdbcTemplate.queryForList(sql1, values.toArray());
			
			String classSql1 = "SELECT b.f_name AS name, count(b.f_name) FROM tbime_custom_region b, ( SELECT floor(f_type/1000), f_region_code FROM tbres_resources WHERE "
					+ "f_is_del <> 1  and f_status = 1 and f_type > 2000000 and f_type < 3000000" + param + " GROUP BY floor(f_type/1000), f_region_code ) A "
							+ " WHERE b.f_code = A.f_region_code AND b.f_level = 0 GROUP BY f_name;";
			jdbcTemplate.query(classSql1, values.toArray(),new RowMapper<Map<String, Object>>(){

				@Override
				public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
					classMap.put(rs.getString("name"), rs.getLong("count"));
					return null;
				}
				
			});
			// Level-0 rows come first, followed by the province rows; each row takes its
			// classCount from classMap by name.
			provinceCountList.addAll(cityCountList);
			for (Map<String, Object> region : provinceCountList) {
				region.put("classCount", classMap.get(region.get("name")));
			}
			return provinceCountList;
		}
		
		// In this branch the prefix rule cuts codes ending in seven zeros to four characters, as
		// in getMgrOverview.
		if(StringUtils.isNotEmpty(regionCode)) {
			if(regionCode.endsWith("0000000")) {
				regionCode = regionCode.substring(0,4);
			}
			param += " and f_region_code like ? ";
			values.add(regionCode+"%");
		}
		
		
		// City counts come from regions above level 1, and province counts further down come from
		// level 1.
		String sql = "SELECT b.f_city AS name, count(b.f_city) FROM tbime_custom_region b, ( SELECT f_id, f_region_code FROM tbres_resources WHERE "
				+ "f_is_del <> 1  and f_status = 1 and f_type > 2000000 and f_type < 3000000 "+ param + " GROUP BY f_id, f_region_code) A "
						+ " WHERE b.f_code = A.f_region_code AND b.f_level > 1 GROUP BY f_city;";
		
		cityCountList = jdbcTemplate.queryForList(sql, values.toArray());
		
		
		String classSql = "SELECT b.f_city AS name, count(b.f_city) FROM tbime_custom_region b, ( SELECT floor(f_type/1000), f_region_code FROM tbres_resources WHERE "
				+ "f_is_del <> 1 and f_status = 1 and f_type > 2000000 and f_type < 3000000 "+ param + " GROUP BY floor(f_type/1000), f_region_code ) A "
						+ " WHERE b.f_code = A.f_region_code AND b.f_level > 1 GROUP BY f_city;";
		// Fills classMap with per-city class counts through the mapper; the returned list is
		// ignored.
		jdbcTemplate.query(classSql, values.toArray(),new RowMapper<Map<String, Object>>(){

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				classMap.put(rs.getString("name"), rs.getLong("count"));
				return null;
			}
		});
		
		
		String sql1 = "SELECT b.f_province AS name, count(b.f_province) FROM tbime_custom_region b, ( SELECT f_id, f_region_code FROM tbres_resources WHERE "
				+ "f_is_del <> 1 and f_status = 1 and f_type > 2000000 and f_type < 3000000 " + param + " GROUP BY f_id, f_region_code ) A "
						+ " WHERE b.f_code = A.f_region_code AND b.f_level = 1 GROUP BY f_province;";
		
		
		
		provinceCountList = jdbcTemplate.queryForList(sql1, values.toArray());
		
		String classSql1 = "SELECT b.f_province AS name, count(b.f_province) FROM tbime_custom_region b, ( SELECT floor(f_type/1000), f_region_code FROM tbres_resources WHERE "
				+ "f_is_del <> 1  and f_status = 1 and f_type > 2000000 and f_type < 3000000 "+ param + " GROUP BY floor(f_type/1000), f_region_code ) A "
						+ " WHERE b.f_code = A.f_region_code AND b.f_level = 1 GROUP BY f_province;";
		jdbcTemplate.query(classSql1, values.toArray(),new RowMapper<Map<String, Object>>(){

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				classMap.put(rs.getString("name"), rs.getLong("count"));
				return null;
			}
			
		});
		
		// Province rows come first, then city rows, and each takes its classCount from classMap by
		// name.
		provinceCountList.addAll(cityCountList);
		
		for (Map<String, Object> region : provinceCountList) {
			region.put("classCount", classMap.get(region.get("name")));
		}
		return provinceCountList;
	}

	@Override
	public List<Map<String, Object>> getMgrClass(Long startTime, Long endTime) {
		String param = "";
		List<Object> values = new ArrayList<>();
		if(startTime != null && endTime != null) {
			param += " and f_create_time >= ? and f_create_time <= ? ";
			values.add(new Date(startTime));
			values.add(new Date(endTime));
		}
		
		// One row per class floor(f_type/1000) with its number of service rows, optionally within
		// the creation-time window. getClassStr labels each class.
		String sql = "SELECT floor(f_type/1000) as type,count(floor(f_type/1000)) FROM tbres_resources where f_is_del<>1 and f_status = 1 and f_type > 2000000 and f_type < 3000000 "+param+" GROUP BY floor(f_type/1000)";
		List<Map<String, Object>> list = jdbcTemplate.query(sql, values.toArray(),new RowMapper<Map<String, Object>>(){

			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map<String, Object> map = new HashMap<>();
				int type = rs.getInt("type");
				map.put("type",type );
				map.put("name", getClassStr(type));
				map.put("count", rs.getLong("count"));
				return map;
			}
			
		});
		return list;
	}
	/**
	 * Maps classes 2001 to 2008 to fixed service-type labels; any other class gets the fallback
	 * label.
	 */
	private String getClassStr(int classNum) {
		switch (classNum) {
		case 2001:
			return "WMTS";
		case 2002:
			return "WMS";
		case 2003:
			return "MapServer";
		case 2004:
			return "VTS";
		case 2005:
			return "专题图服务";
		case 2006:
			return "WFS";
		case 2007:
			return "REST";
		case 2008:
			return "URL";
		default:
			return "未知类型";
		}
	}

	@Override
	public Object getStatisticsDetail(String unit, Integer type, String region, Long startTime, Long endTime) {
		// The sets hold each name and class once. Only the first filter given among unit, type and
		// region is used, checked in that order; with none, both sets stay empty.
		Set<String> serviceNames = new HashSet<>();
		Set<Integer> types = new HashSet<>();
		
		if(StringUtils.isNotEmpty(unit)) {
			List<Object> values = new ArrayList<>();
			String param = "and u.f_unit = ? ";
			values.add(unit);
			if(startTime != null && endTime != null) {
				param += "and r.f_create_time >= ? and r.f_create_time <= ? ";
				values.add(new Date(startTime));
				values.add(new Date(endTime));
			}
			String classSql = "select r.f_name, floor(r.f_type/1000) as type from tbsys_user u, tbres_resources r where r.f_type > 2000000 and r.f_type < 3000000 and u.f_userid = r.f_userid  and r.f_status = 1 and r.f_is_del <> 1 " + param +" group by r.f_name, floor(r.f_type/1000)";
			
			// The mapper fills the sets directly and returns null; the list from query is not
			// used.
			jdbcTemplate.query(classSql, values.toArray(),new RowMapper<Map<String,Object>>(){

				@Override
				public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
					serviceNames.add(rs.getString("f_name"));
					types.add(rs.getInt("type"));
					return null;
				}
				
			});  
		}else if(type != null) {
			List<Object> values = new ArrayList<>();
			// This branch matches only on class, without the service range condition, and leaves
			// types empty.
			String param = "and floor(f_type/1000) = ? ";
			values.add(type);
			if(startTime != null && endTime != null) {
				param += "and f_create_time >= ? and f_create_time <= ? ";
				values.add(new Date(startTime));
				values.add(new Date(endTime));
			}
			String classSql = "select f_name from tbres_resources where f_status = 1 and f_is_del <> 1 " + param +" group by f_name";
			
			jdbcTemplate.query(classSql, values.toArray(),new RowMapper<Map<String,Object>>(){

				@Override
				public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
					serviceNames.add(rs.getString("f_name"));
					return null;
				}
				
			}); 
		}else if(StringUtils.isNotEmpty(region)) {
			String regionCodeSql = "select f_code from tbime_custom_region where f_name = ?";
			// Looks up the code of the region with exactly this name; Spring's queryForMap expects
			// a single result row.
			Map<String, Object> map = jdbcTemplate.queryForMap(regionCodeSql, new Object[] {region});
			String regionCode = (String)map.get("f_code");
			
			List<Object> values = new ArrayList<>();
			// Same seven-zero rule as getMgrOverview: 1200000000 becomes the prefix 1200%.
			if(regionCode.endsWith("0000000")) {
				regionCode = regionCode.substring(0,4);
			}
			String param = " and f_region_code like ? ";
			values.add(regionCode+"%");
			if(startTime != null && endTime != null) {
				param += "and f_create_time >= ? and f_create_time <= ? ";
				values.add(new Date(startTime));
				values.add(new Date(endTime));
			}
			String sql = "select f_name, floor(f_type/1000) as type from tbres_resources where f_type > 2000000 and f_type < 3000000 and f_status = 1 and f_is_del <> 1 "+ param + " GROUP BY f_name, floor(f_type/1000)"; 
			
			jdbcTemplate.query(sql, values.toArray(),new RowMapper<Map<String, Object>>(){

				@Override
				public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
					serviceNames.add(rs.getString("f_name"));
					types.add(rs.getInt("type"));
					return null;
				}
				
			});
		}
		
		Map<String,Object> map = new HashMap<>();
		map.put("names",serviceNames);
		map.put("types", types);
		
		return map;
	}

}
