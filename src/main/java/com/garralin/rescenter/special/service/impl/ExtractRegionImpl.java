/*
 * Builds a five-level region hierarchy (province, city, county, town, village) in
 * tbime_custom_region from a user-chosen PostGIS table, and also serves paged region lists, table
 * and column listings, and collection status. collectRegioData checks the source table, saves a
 * task row with status "1", then starts a background thread that queries the table once per level,
 * picking rows by the trailing zeros of their code. Each level finds its parent among the rows
 * saved by the level before, so the stages must run in order. When the thread ends it saves a task
 * row with status "2", which getCollectStatus reads back.
 */
package com.garralin.rescenter.special.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.special.dao.TbimeCustomRegionDao;
import com.garralin.rescenter.special.dao.TbimeCustomRegionTaskDao;
import com.garralin.rescenter.special.dto.TbimeCustomRegion;
import com.garralin.rescenter.special.dto.TbimeCustomRegionTask;
import com.garralin.rescenter.special.service.IExtractRegionService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.postgis.PGgeometry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring transactions are bound to the calling thread, so the work done in collectRegioData's
 * background thread runs outside the transaction opened for that call.
 */
@Service
@Transactional
public class ExtractRegionImpl implements IExtractRegionService {
	
	@Autowired
	JdbcTemplate jdbcTemplate;
	
	@Autowired
	TbimeCustomRegionDao regionDao;
	
	@Autowired
	TbimeCustomRegionTaskDao regionTaskDao;
	
	/**
	 * data is a JSON object whose tablename, status, code, field and geom keys give the source
	 * table, a clear flag, and the code, name and geometry column names. The method returns once
	 * the worker thread has started. Errors inside the thread reach the caller only as the remark
	 * on the final task row.
	 */
	@Override
	public void collectRegioData(String data, Long userid) throws Exception {
		long startTime = System.currentTimeMillis(); //获取开始时间    
		JSONObject jsonObj = JSONObject.parseObject(data);
		System.out.println("接收到的数据" + data);
		String tablename = jsonObj.getString("tablename");
		final String status = jsonObj.getString("status");
		final String f_code = jsonObj.getString("code");
		final String f_name = jsonObj.getString("field");
		final String geom = jsonObj.getString("geom");
		// Column and table names are spliced into SQL text, so each one is wrapped as a quoted
		// identifier first.
		final String tableIdentifier = quoteIdentifier(tablename);
		final String codeColumn = quoteIdentifier(f_code);
		final String nameColumn = quoteIdentifier(f_name);
		final String geomColumn = quoteIdentifier(geom);
		// An empty source table stops the run before any task row is written.
		Long dataCount = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + tableIdentifier, Long.class);
		if (dataCount == null || dataCount == 0) {
			throw new BusinessException("数据为空");
		}
		// 校验表是否有几何字段
		int srid = jdbcTemplate.queryForObject("select srid from geometry_columns where f_table_name = ?", Integer.class, tablename);
		// 开始任务
		regionTaskDao.save(new TbimeCustomRegionTask(userid + "", "1", new Date(), null, ""));
		// All five stages run on this thread and share regionList, which is emptied after each
		// batch save.
		new Thread() {
			public void run() {
				String remark = "";
				try {
				// 1清空数据
				if ("1".equals(status)) {
					// Status "1" deletes every previously collected region before the run. Any
					// other value keeps the existing rows.
					clearRegionData();
				}
				// 2采集省
				String sql = "select " + codeColumn + "," + nameColumn + "," + geomColumn + " from " + tableIdentifier + " where " + codeColumn + " ~ '[1-9]0000000000$' or " + codeColumn 
						+ " ~ '[1-9][0-9]0000000000$'";
				Object[] parasArr = new Object[0];
				// The ~ operator is PostgreSQL regex matching. Province codes end in a nonzero
				// digit or a nonzero-led pair followed by ten zeros, e.g. 110000000000.
				List<TbimeCustomRegion> provinceRegios = getRegionFromDB(sql, parasArr, f_code, f_name, geom);
				List<TbimeCustomRegion> regionList = new ArrayList<TbimeCustomRegion>();
				for (TbimeCustomRegion region : provinceRegios) {
					// Provinces are kept only if the code has 12 characters and the geometry's
					// SRID is 4326. The lower levels apply no such check.
					if (region.getCode().length() != 12 || region.getGeom().getSRID() != 4326) {
						continue;
					}
					// The centre is stored as the WKT text of the geometry's centroid point.
					region.setCenter(region.getGeom().getCentroid().toString());
					region.setLevel(1);
					region.setProvince(region.getName());
					region.setWholeName(region.getName());
					// A pcode of "-1" marks a top-level row, since provinces have no parent.
					region.setPcode("-1");
					regionList.add(region);
				}
				// Provinces must be saved before the city stage, because cities find their parent
				// through regionDao.
				regionDao.saveAll(regionList);
				regionList.clear();
				// 3采集市
				String sql1 = "select " + codeColumn + "," + nameColumn + "," + geomColumn + " from " + tableIdentifier + " where " + codeColumn + " ~ '[1-9]00000000$' or " + codeColumn + " ~ '[1-9][0-9]00000000$'";
				Object[] parasArr1 = new Object[0];
				List<TbimeCustomRegion> provinceRegios1 = getRegionFromDB(sql1, parasArr1, f_code, f_name, geom);
				for (TbimeCustomRegion region : provinceRegios1) {
					// For city 131000000000, the parent is "13" + ten zeros = 130000000000.
					String pcode = region.getCode().substring(0, 2)+"0000000000";
					// 创建过滤器
					String filterParma = "Q_code_S_EQ=" + pcode;
					// A city is skipped when no saved row has the parent code, or when that row
					// has no province name.
					Optional<TbimeCustomRegion> optional = regionDao.findOne(new QuerySpecification(filterParma));
					if (!optional.isPresent()) {
						continue;
					}
					TbimeCustomRegion info = optional.get();
					String province = info.getProvince();
					if (StringUtils.isEmpty(province)) {
						continue;
					}
					
					region.setCenter(region.getGeom().getCentroid().toString());
					region.setLevel(2);
					region.setProvince(province);
					region.setCity(region.getName());
					region.setWholeName(province + "-" + region.getName());
					region.setPcode(pcode);
					regionList.add(region);
				}
				regionDao.saveAll(regionList);
				regionList.clear();
				// 4采集县
				String sql2 = "select " + codeColumn + "," + nameColumn + "," + geomColumn + " from " + tableIdentifier + " where " + codeColumn + " ~ '[1-9]000000$' or " + codeColumn + " ~ '[1-9][0-9]000000$'";
				Object[] parasArr2 = new Object[0];
				// County codes end in a nonzero digit or a nonzero-led pair followed by six zeros,
				// e.g. 110101000000.
				List<TbimeCustomRegion> provinceRegios2 = getRegionFromDB(sql2, parasArr2, f_code, f_name, geom);
				for (TbimeCustomRegion region : provinceRegios2) {
					// For county 110101000000, the parent is "1101" + eight zeros = 110100000000.
					// A county is skipped when that city row is missing or has no city name.
					String pcode = region.getCode().substring(0, 4) + "00000000";
					// 创建过滤器
					String filterParma = "Q_code_S_EQ=" + pcode;
					Optional<TbimeCustomRegion> optional = regionDao.findOne(new QuerySpecification(filterParma));
					if (!optional.isPresent()) {
						continue;
					}
					TbimeCustomRegion info = optional.get();
					String province = info.getProvince();
					String city = info.getCity();
					if (StringUtils.isEmpty(city)) {
						continue;
					}
					
					region.setCenter(region.getGeom().getCentroid().toString());
					region.setLevel(3);
					region.setProvince(province);
					region.setCity(city);
					region.setCounty(region.getName());
					region.setWholeName(province + "-" + city + "-" + region.getName());
					region.setPcode(pcode);
					regionList.add(region);
				}
				regionDao.saveAll(regionList);
				regionList.clear();
				// 5采集乡镇
				String sql3 = "select " + codeColumn + "," + nameColumn + "," + geomColumn + " from " + tableIdentifier + " where " + codeColumn + " ~ '[1-9]000$' or " + codeColumn + " ~ '[1-9][0-9]000$' or " + codeColumn + " ~ '[1-9][0-9][0-9]000$'";
				Object[] parasArr3 = new Object[0];
				// Town codes end in one to three digits starting with a nonzero digit, followed by
				// three zeros, e.g. 110101001000.
				List<TbimeCustomRegion> provinceRegios3 = getRegionFromDB(sql3, parasArr3, f_code, f_name, geom);
				for (TbimeCustomRegion region : provinceRegios3) {
					// For town 110101001000, the parent is "110101" + six zeros = 110101000000.
					String pcode = region.getCode().substring(0, 6) + "000000";
					// 创建过滤器
					String filterParma = "Q_code_S_EQ=" + pcode;
					Optional<TbimeCustomRegion> optional = regionDao.findOne(new QuerySpecification(filterParma));
					if (!optional.isPresent()) {
						continue;
					}
					TbimeCustomRegion info = optional.get();
					String province = info.getProvince();
					String city = info.getCity();
					String county = info.getCounty();
					if (StringUtils.isEmpty(county)) {
						continue;
					}
					
					region.setCenter(region.getGeom().getCentroid().toString());
					region.setLevel(4);
					region.setProvince(province);
					region.setCity(city);
					region.setCounty(county);
					region.setTown(region.getName());
					region.setWholeName(province + "-" + city + "-" + county + "-" + region.getName());
					region.setPcode(pcode);
					regionList.add(region);
				}
				regionDao.saveAll(regionList);
				regionList.clear();
				// 6采集村
				String sql4 = "select " + codeColumn + "," + nameColumn + "," + geomColumn + " from " + tableIdentifier + " where " + codeColumn + " ~ '[1-9]$' or " + codeColumn + " ~ '[1-9][0-9]$' or " 
						+ codeColumn + " ~ '[1-9][0-9][0-9]$'";
				Object[] parasArr4 = new Object[0];
				// Village codes end in one to three digits starting with a nonzero digit.
				List<TbimeCustomRegion> provinceRegios4 = getRegionFromDB(sql4, parasArr4, f_code, f_name, geom);
				for (TbimeCustomRegion region : provinceRegios4) {
					// For village 110101001001, the parent is "110101001" + "000" = 110101001000,
					// and its town name must be non-empty.
					String pcode = region.getCode().substring(0, 9) + "000";
					// 创建过滤器
					String filterParma = "Q_code_S_EQ=" + pcode;
					Optional<TbimeCustomRegion> optional = regionDao.findOne(new QuerySpecification(filterParma));
					if (!optional.isPresent()) {
						continue;
					}
					TbimeCustomRegion info = optional.get();
					String province = info.getProvince();
					String city = info.getCity();
					String county = info.getCounty();
					String town = info.getTown();
					if (StringUtils.isEmpty(town)) {
						continue;
					}
					
					region.setCenter(region.getGeom().getCentroid().toString());
					region.setLevel(5);
					region.setProvince(province);
					region.setCity(city);
					region.setCounty(county);
					region.setTown(town);
					region.setVillage(region.getName());
					region.setWholeName(province + "-" + city + "-" + county + "-" + town + "-" + region.getName());
					region.setPcode(pcode);
					regionList.add(region);
				}
				regionDao.saveAll(regionList);
				regionList.clear();
				
				} catch (RuntimeException e) {
					// A RuntimeException in any stage skips the remaining stages, and its message
					// becomes the remark on the finishing task row.
					e.printStackTrace();
					remark = e.getMessage();
				}
				// 进度
				regionTaskDao.save(new TbimeCustomRegionTask(userid + "", "2", null, new Date(), remark));
				long endTime = System.currentTimeMillis(); //获取结束时间
				// Prints whole seconds since startTime, which was taken before validation. For
				// example, 2500 ms prints 2.
				System.out.println(( endTime - startTime) / 1000 );
			}
		}.start();
	}
	
	/**
	 * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Maps each row to a region using the given code, name and geometry column names. The PostGIS
	 * geometry is converted to a JTS Geometry by way of its text form.
	 */
	private List<TbimeCustomRegion> getRegionFromDB(String sql, Object[] parasArr, String f_code, String f_name, String geom) {
		List<TbimeCustomRegion> tbRegions = jdbcTemplate.query(sql, parasArr, new RowMapper<TbimeCustomRegion>() {
				@Override
				public TbimeCustomRegion mapRow(ResultSet rs, int num) throws SQLException {
					TbimeCustomRegion tbRegion = new TbimeCustomRegion();
					tbRegion.setName(rs.getString(f_name));
					tbRegion.setCode(rs.getString(f_code));
					WKTReader reader = new WKTReader();
					try {
						PGgeometry pGgeometry = (PGgeometry) rs.getObject(geom);
						int srid = pGgeometry.getGeometry().getSrid();
						// The PGgeometry text has the form SRID=n;WKT. Index 1 after splitting on
						// ";" is the WKT part the reader parses.
						String wtk = pGgeometry.toString().split(";")[1];
						Geometry geo = reader.read(wtk);
						// WKT carries no SRID, so the SRID read from the PostGIS geometry is set
						// on the parsed JTS geometry again.
						geo.setSRID(srid);
						tbRegion.setGeom(geo);
					} catch (ParseException e) {
						// On a parse failure the region is still returned, with no geometry set.
						e.printStackTrace();
					}
					return tbRegion;
				}
		});
		return tbRegions;
	}
	
	/**
	 * index is a zero-based page number and rows is the page size. The result map holds the page
	 * under "data" and the total row count under "counts".
	 */
	@Override
	public Map<String, Object> getRegionList(Integer index, Integer rows) {
		String countSql ="select count(*) from tbime_custom_region";
		// A null index means the first page.
		if (index == null) {
			index = 0;
		}
		String pageSql = "select f_code, f_province, f_city, f_county, f_town, f_village from tbime_custom_region order by f_code limit ? offset ?";
		// For index 2 and rows 20, the query reads 20 rows starting at offset 40.
		Object[] parasArr = new Object[]{rows, index * rows};
		// counts is the table's full row count, not the size of the page.
		long counts = jdbcTemplate.queryForObject(countSql, Long.class);
		List<Map<String, String>> tbRegions = jdbcTemplate.query(pageSql, parasArr, new RowMapper<Map<String, String>>() {
			@Override
			public Map<String, String> mapRow(ResultSet rs, int num) throws SQLException {
				Map<String, String> map = new HashMap<String, String>();
				map.put("f_code", rs.getString("f_code"));
				map.put("f_province", rs.getString("f_province"));
				map.put("f_city", rs.getString("f_city"));
				map.put("f_county", rs.getString("f_county"));
				map.put("f_town", rs.getString("f_town"));
				map.put("f_village", rs.getString("f_village"));
				return map;
			}
		});
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", tbRegions);
		map.put("counts", counts);
		return map;
	}
	
	/**
	 * Deletes every collected region. collectRegioData calls it when its status flag is "1".
	 */
	@Override
	public void clearRegionData() {
		String sql = "delete from tbime_custom_region";
		jdbcTemplate.execute(sql);
	}

	/**
	 * Lists table names from pg_tables in every schema, sorted by name and leaving out names that
	 * begin with gw, tb, pg or sql.
	 */
	@Override
	public List<String> getTableList() throws Exception {
		String sql = "SELECT tablename FROM pg_tables WHERE tablename NOT LIKE 'gw%' AND tablename NOT LIKE 'tb%' AND tablename NOT LIKE 'pg%' AND tablename NOT LIKE 'sql%' ORDER BY  tablename";
		List<String> tablenames = jdbcTemplate.query(sql, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int num) throws SQLException {
				return rs.getString("tablename");
			}
		});
		return tablenames;
	}
	
	/**
	 * Lists the column names of every relation named tableName. attnum > 0 leaves out the system
	 * columns.
	 */
	@Override
	public List<String> getFieldList(String tableName) throws Exception {
		String sql = "SELECT a.attname AS name FROM pg_class AS c,pg_attribute AS a WHERE c.relname = ? AND a.attrelid = c.oid AND a.attnum>0";
		List<String> tablenames = jdbcTemplate.query(sql, new Object[]{tableName}, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int num) throws SQLException {
				return rs.getString("name");
			}
		});
		return tablenames;
	}
	
	/**
	 * Returns the status of the task row found for the user: "1" is saved when collection starts
	 * and "2" when it ends. It returns "0" when no task row exists.
	 */
	@Override
	public String getCollectStatus(Long userid) {
		// 创建过滤器
		String filterParma = "Q_userId_S_EQ=" + userid;
		Optional<TbimeCustomRegionTask> optional = regionTaskDao.findOne(new QuerySpecification(filterParma));
		if (!optional.isPresent()) {
			return "0";
		}
		return optional.get().getStatus();
	}

}
