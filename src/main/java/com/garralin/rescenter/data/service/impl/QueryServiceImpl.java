/*
 * Answers statistics and lookup queries over registered custom data tables and vector tile service
 * layers. Most methods load a TbimeCustomData record by id through tbimeCustomDataDao, open a new
 * JDBC connection with that record's address and credentials through DataSourceManager, build SQL
 * against the record's table or view, and close the connection in a finally block or
 * try-with-resources. Administrative region queries (outline WKT, tree, children, full name) go to
 * tbime_custom_region through the injected JdbcTemplate instead. Layer-based methods resolve a
 * service layer through MapServerClient to a dataset and its database access, then reuse the same
 * field helpers. The two listing methods page over VTbimeCustomData with VTbimeCustomDataDao.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.dialect.reflect.TypeReflectPostgreSql;
import com.garralin.application.framework.core.orm.query.QueryParamUtil;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.dataserver.utils.PinYinUtils;
import com.garralin.rescenter.base.constants.CustomDataConstants;
import com.garralin.rescenter.config.bean.DataSet;
import com.garralin.rescenter.config.bean.DataSource;
import com.garralin.rescenter.config.bean.Layer;
import com.garralin.rescenter.config.bean.LevelSet;
import com.garralin.rescenter.config.bean.VectorTileServer;
import com.garralin.rescenter.data.dao.VTbimeCustomDataDao;
import com.garralin.rescenter.data.dto.VTbimeCustomData;
import com.garralin.rescenter.data.service.IQueryService;
import com.northpool.resources.Constants;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.dataset.IDataSet;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.layer.ILayerLevel;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.StringUtils;
import org.postgis.PGgeometry;
import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.pumpkin.database.relation.database.utils.PreparedStatementUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 分区统计查询Service实现类
 */
@Service
@Transactional
public class QueryServiceImpl implements IQueryService {

    /**
     * Repository of registered data records; each record supplies the connection address,
     * credentials, table or view name, geometry column and SRID that the query methods use.
     */
    @Autowired
    TbimeCustomDataDao tbimeCustomDataDao;
    /**
     * Repository of VTbimeCustomData, read only by the two paged listing methods.
     */
    @Autowired
    private VTbimeCustomDataDao vTbmapCustomDataDao;

    /**
     * Template on the application's own database, used for the tbime_custom_region lookups rather
     * than the per-record connections.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Gives access to the vector service manager, from which the layer-based methods resolve
     * services, layers and datasets.
     */
    @Autowired
    private MapServerClient msClient;

    @Override
    public Map<String,Object> getData(Long id, DataDetailQueryBean filter) throws Exception {
        // A missing id ends the call with a BusinessException before any connection is opened.
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if(!optional.isPresent()){
            throw new BusinessException("该数据不存在");
        }

        TbimeCustomData data = optional.get();
        // With a region code set, the region's outline, in the record's SRID, is written into the
        // filter's wkt before the filter is passed to getTableDatas.
        String regionCode = filter.getRegionCode();
        if(StringUtils.isNotEmpty(regionCode)){
            Integer srid = data.getSrid();
            String wkt = getWktByRegionCodeAndSrid(regionCode,srid);
            filter.setWkt(wkt);
        }
        Map<String, Object> result = null;
        Connection conn = DataSourceManager.getConnection(data.getAddress(),data.getUser(),data.getPassword());
        conn.setAutoCommit(false);
        // A view name, when present, takes precedence over the table name for the read.
        String tableName = StringUtils.isNotEmpty(data.getViewName())?data.getViewName():data.getTableName();
        try{
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            String geomField = data.getGeometryField();
            String geoType = data.getGeometryType();
            // The returned map gets two extra keys: geometryType from the record, and dataMessage
            // holding the record itself.
            result = dao.getTableDatas(tableName,geomField,filter,conn);
            result.put("geometryType",geoType);
            result.put("dataMessage",data);
        }finally {
            conn.close();
        }

        // Serializing with this filter drops every property whose value is a PGgeometry; parsing
        // the text back yields a JSONObject made only of plain JSON values. For example a row
        // holding {id: 1, geom: <PGgeometry>} comes back as {id: 1}.
        String string = JSON.toJSONString(result, new PropertyFilter() {
            @Override
            public boolean apply(Object o, String s, Object o1) {
                if(o1 instanceof PGgeometry){
                    return false;
                }
                return true;
            }
        });
        return JSON.parseObject(string);
    }

    /**
     * Returns the region's geometry as WKT; only SRID 3857 triggers an ST_Transform, any other
     * SRID returns the geometry as stored. queryForObject throws when the code matches no row or
     * more than one.
     */
    public String getWktByRegionCodeAndSrid (String regionCode, Integer srid){
        String sql = null;
        if(srid == 3857){
            sql = "SELECT st_astext(ST_Transform(geom,3857)) from tbime_custom_region where f_code = ?";
        }
        else{
            sql = "SELECT st_astext(geom) from tbime_custom_region where f_code = ?";
        }

        return jdbcTemplate.queryForObject(sql, new Object[]{regionCode},String.class);

    }

    @Override
    public List query(String tableName, String dataids) throws Exception {
        // The record is found by table name rather than id; when several match, the first one
        // returned is used.
        List<TbimeCustomData> datas = tbimeCustomDataDao.findAll(new QuerySpecification("Q_tableName_S_EQ=" + tableName));
        if(datas.isEmpty()){
            throw new BusinessException("该数据不存在");
        }
        TbimeCustomData data = datas.get(0);
        // The ids arrive as one comma-separated string; "3,7" yields two bound values and the
        // placeholder list "?,?".
        String[] ids = dataids.split(",");
        try(Connection conn = DataSourceManager.getConnection(data.getAddress(),data.getUser(),data.getPassword())){
            List<String> fields = new ArrayList<>();
            for(TableColumn field : RelationSpatialDao.getInstance(conn).getFields(tableName)){
                // The geometry column is wrapped in st_astext and aliased back to its own name, so
                // each row carries WKT text under the usual column key.
                fields.add(field.getName().equals(data.getGeometryField()) ? "st_astext("+field.getName()+") as "+field.getName() : field.getName());
            }
            // The primary key column is cast to text so it can be compared against the string ids
            // bound below.
            String sql = "select "+StringUtils.join(fields,",")+" from "+tableName+" where "+CustomDataConstants.tablePk
                    +"::text in ("+StringUtils.repeat("?",",",ids.length)+")";
            // SingleConnectionDataSource is created with suppressClose true, so JdbcTemplate
            // leaves the connection open and the try-with-resources block is what closes it.
            return new JdbcTemplate(new SingleConnectionDataSource(conn, true)).queryForList(sql, (Object[]) ids);
        }
    }

    @Override
    public Map<String,Object> getMetaDataById(Long id) throws Exception {
        Map<String,Object> result = new HashMap<>();
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if(!optional.isPresent()){
            throw new Exception("该数据不存在！");
        }

        TbimeCustomData data = optional.get();
        // When parsing the alias text gives null, every field gets an empty alias below.
        JSONObject alias = JSON.parseObject(data.getAlias());
        Connection conn = DataSourceManager.getConnection(data.getAddress(),data.getUser(),data.getPassword());
        conn.setAutoCommit(false);
        PreparedStatement ps = null;
        try{
            StringBuffer columnSql = new StringBuffer();
            columnSql.append("select column_name,data_type from information_schema.columns where  table_name = ? and column_name!='geom'");
            ps = conn.prepareStatement(columnSql.toString());
            List<TableColumn> Fields = new ArrayList<>();
            TableColumn field = null;
            // The table name is bound as the query parameter, so information_schema filtering does
            // not depend on string building.
            ResultSet rs = PreparedStatementUtils.executeQuery(ps,data.getTableName());

            while(rs.next()){
                field = new TableColumn();
                String name = rs.getString("column_name");
                // The column name is passed through PinYinUtils.StringTransformation, and that
                // transformed name is both what the caller sees and the key used for the alias
                // lookup.
                name = PinYinUtils.StringTransformation(name);
                field.setName(name);
                field.setType(TypeReflectPostgreSql.getTypeName(rs.getString("data_type")));
                if(alias != null){
                    field.setAlias(alias.getString(field.getName()));
                }
                else{
                    field.setAlias("");
                }

                Fields.add(field);
            }
            result.put("tableName",data.getTableName());
            result.put("fields",Fields);
        }finally {
            ps.close();
            conn.close();
        }
        return result;
    }

    @Override
    public List<String> getFieldDistinct(Long id, String field) throws Exception {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if(!optional.isPresent()){
            throw new Exception("该数据不存在！");
        }
        TbimeCustomData data = optional.get();
        return getDistinctFields(data.getAccessBean(),field);
    }
    /**
     * Resolves a caller's field name to a real column: names containing a character in the range
     * U+4E00 to U+9FA5 are first converted with PinYinUtils.converterToSpell, then underscores are
     * removed and the result compared ignoring case. For example the column "road_type" matches
     * the field "ROADTYPE". The first match in column order wins; no match throws a
     * BusinessException.
     */
    public String getRealFieldName(RelationSpatialDao dao, String tableName, String field) throws SQLException {
        List<String> fieldNames = dao.getFieldNames(tableName);
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        String finalField = null;
        for(String name : fieldNames){
            String temp = p.matcher(name).find()? PinYinUtils.converterToSpell(name):name;
            if(temp.replace("_","").equalsIgnoreCase(field)){
                finalField = name;
                break;
            }
        }
        if(finalField == null){
            throw new BusinessException("字段"+field+"不存在");
        }

        return finalField;
    }
    @Override
    public List<String> getDistinctFields(VectorTileDataAccessBean access, String field) throws SQLException {
        Connection conn = DataSourceManager.getConnection(access.getAddress(),access.getUser(),access.getPassword());
        conn.setAutoCommit(false);
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        List<String> fieldNames = dao.getFieldNames(access.getTableName());
        // A copy of field is kept for the lambda, because field itself is reassigned to the real
        // column name further down.
        String finalField = field;

        // Each real column name is passed through PinYinUtils.StringTransformation and compared
        // exactly with the caller's field, so callers pass the transformed form while the
        // untransformed column name is what goes into the SQL.
        Optional<String> optional =fieldNames.stream()
                .filter(name -> finalField.equals(PinYinUtils.StringTransformation(name)))
                .findFirst();
        if(!optional.isPresent()){
            conn.close();
            throw new BusinessException("字段"+field+"不存在");
        }
        field = optional.get();
        String countSql = "SELECT count(DISTINCT( "+field+" )) as num from "+access.getTableName();
        PreparedStatement ps = conn.prepareStatement(countSql);
        List<String> result = null;
        try{
            ResultSet rs = ps.executeQuery();
            // The count starts at -1, so an empty result falls into the single-value branch below.
            // COUNT(DISTINCT) does not count NULLs.
            long count = -1L;
            while(rs.next()){
                count = rs.getLong("num");
            }
            // For example 101 distinct values fail here and 1 value fails on the next check, while
            // 2 through 100 go on to the listing query.
            if(count > 100){
                throw new BusinessException("该字段唯一值过多，不适用于分类!");
            }
            if(count <=1){
                throw new BusinessException("该字段只有一个唯一值，不适用于分类!");
            }
            // Ordering uses the value alias, so the list comes back sorted in the column's own
            // type order before being read as strings.
            String sql = "select DISTINCT( "+field+" ) as value from "+access.getTableName()+" order by value";
            // The statement variable is reassigned here, so the finally block closes this second
            // statement.
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            result = new ArrayList<>();
            while(rs.next()){
                result.add(rs.getString("value"));
            }
        }finally {
            ps.close();
            conn.close();
        }
        return result;
    }



    /**
     * Builds a JSON description of the service's data source, adds the service's table name and a
     * JDBC URL with its driver prefix, and calls the id-based overload with a null id so this
     * description is used.
     */
    public Map<String,Object> getFieldLevels(IDataService dataService, String field, Integer num) throws Exception{
        String dataSourceJsonStr = dataService.getDataSource().getBean().toJson();
        JSONObject dataSource = JSON.parseObject(dataSourceJsonStr);
        dataSource.put("tableName",dataService.getTableName());
        dataSource.put("url",formatSqlConnUrl((String)dataSource.get("url"),dataService.getDataSource().getDataSourceType()));
        return getFieldLevels(null,field,num,dataSource);
    }
    /**
     * Splits the range between the field's min and max into num classes of equal width. With no
     * data source given, the one of the data id is used. num must be at least 1.
     */
    @Override
    public Map<String,Object> getFieldLevels(String id, String field, Integer num, JSONObject dataSource) throws Exception {
        // The result map holds min and max as read from the database and levels keyed from 1 to
        // num.
        Map<String,Object> result = new HashMap<>();
        // Without a data source, id must parse as a Long; the record's access bean is turned into
        // JSON and its address copied to url, because the connection below reads url.
        if(dataSource == null){
            Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(new Long(id));
            if(!optional.isPresent()){
                throw new BusinessException("该数据不存在！");
            }
            dataSource = (JSONObject) JSON.toJSON(optional.get().getAccessBean());
            dataSource.put("url", dataSource.get("address"));
        }
        Connection conn = DataSourceManager.getConnection((String)dataSource.get("url") ,(String)dataSource.get("user") ,(String)dataSource.get("password"));
        conn.setAutoCommit(false);
        // 只允许表中真实存在的字段拼入SQL
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        // The field is matched ignoring case against the real column names, and the matched name
        // is the one concatenated into the SQL.
        Optional<String> realField = dao.getFieldNames((String)dataSource.get("tableName")).stream()
                .filter(name -> name.equalsIgnoreCase(field))
                .findFirst();
        if(!realField.isPresent()){
            conn.close();
            throw new BusinessException("字段"+field+"不存在");
        }
        String fieldName = realField.get();
        // One query returns both extremes, aliased maxvalue and minvalue.
        String countSql = "SELECT max( "+fieldName+" ) as maxvalue, min( "+fieldName+" ) as minvalue from "+dataSource.get("tableName");
        PreparedStatement ps = conn.prepareStatement(countSql);

        try{
            ResultSet rs = ps.executeQuery();
            Object maxObj = null;
            Object minObj = null;
            while(rs.next()){
                maxObj = rs.getObject("maxvalue");
                minObj = rs.getObject("minvalue");
            }
            // An all-NULL column gives null extremes, and equal extremes leave no range to split;
            // both cases throw.
            if(maxObj == null || minObj == null || maxObj.equals(minObj)){
                throw new Exception("该字段没有数值，或仅有一个数值！");
            }
            // Extremes are converted through toString, so the column must hold values whose text
            // parses as a double.
            double maxd = new Double(maxObj.toString());
            double mind = new Double(minObj.toString());
            // 按最大最小值等间距分级
            double interval = (maxd - mind)/num;
            BigDecimal bg = new BigDecimal(interval);
            // The width is rounded to two decimals, half up. Example: min 0, max 10, num 3 gives
            // 3.333, rounded to 3.33.
            interval =bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Continuing the example, the levels are 1 "0.0-3.33", 2 "3.33-6.66" and 3
            // "6.66-10.0": the first lower bound and the last upper bound are the raw extremes, so
            // the last class absorbs the rounding residue.
            Map<Integer,String> levels = new HashMap<>();
            DecimalFormat df = new DecimalFormat("######0.00");
            for(int i=0;i<num;i++){
                double min = new BigDecimal(mind+i*interval).doubleValue();
                double max = new BigDecimal(mind +(i+1)*interval).doubleValue();
                // The first-class branch is tested before the last-class one, so with num 1 the
                // single class ends at the rounded min plus width rather than at the raw max.
                if(i == 0){
                    levels.put(i+1,mind+ "-" + df.format(max));
                }
                else if(i == num -1){
                    levels.put(i+1,df.format(min) + "-" + maxd);
                }
                else {
                    levels.put(i+1,df.format(min) + "-" + df.format(max));
                }
            }
            // The original JDBC objects are returned, so min and max keep the column's own type
            // rather than the rounded doubles.
            result.put("min",minObj);
            result.put("max",maxObj);
            result.put("levels",levels);

        }finally {
            ps.close();
            conn.close();
        }
        return result;
    }

    @Override
    public Map<String,Object> getFieldLevelsByLayer(String serverName, String layer, String field, Integer num, Integer beginLevel, Integer endLevel) throws Exception {
        IDataSet dataSet = getDataSetByLayer(serverName,layer,beginLevel,endLevel);
        return getFieldLevels(dataSet.getDataService(),field,num);
    }

    /**
     * The level used is beginLevel when it lies within the layer's begin and end levels, otherwise
     * the layer's begin level. For a layer covering 5 to 12, beginLevel 8 stays 8 and beginLevel 3
     * becomes 5.
     */
    public IDataSet getDataSetByLayer(String serverName, String layer, Integer beginLevel, Integer endLevel){
        IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
        IVectorService vectorService = manager.get(serverName);
        if(vectorService == null){
            throw new BusinessException("没找到服务"+serverName);
        }
        ILayer iLayer = vectorService.getLayerMap().get(layer);
        if(iLayer == null){
            throw new BusinessException("没找到图层\""+layer+"\"");
        }
        int level = (beginLevel >= iLayer.getBeginLevel() && beginLevel <= iLayer.getEndLevel())?beginLevel:iLayer.getBeginLevel();
        ILayerLevel iLayerLevel = iLayer.getLevelMap().get(level);
        IDataSet dataSet = iLayerLevel.getDataSet();
        return dataSet;
    }

    @Override
    public List<Map<String, Object>> getRegionDatasByLevel(String dataid, Integer level) throws Exception {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(new Long(dataid));
        if(!optional.isPresent()){
            throw new BusinessException("没有该数据");
        }
        TbimeCustomData data = optional.get();
        Connection conn = DataSourceManager.getConnection(data.getAddress(),data.getUser(),data.getPassword());
        conn.setAutoCommit(false);
        PreparedStatement ps = null;
        List<Map<String, Object>> result = null;
        try{
            // The type check sits inside the try, so the connection opened above is still closed
            // when it fails.
            if(!ResourcesTypeConstants.REGION_DATA.equals(data.getType())){
                throw new BusinessException("该数据不支持按行政区划统计！");
            }
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            // Column names come from the table but the select reads the view, so the view must
            // hold all those columns plus the five region columns added below.
            List<String> fields = dao.getFieldNames(data.getTableName());
            fields.add("f_custom_region_wkt");
            fields.add("f_custom_region_center");
            fields.add("f_custom_region_code");
            fields.add("f_custom_region_level");
            fields.add("f_custom_region_text");
            String tableName = data.getViewName();
            String sql = "select "+ StringUtils.join(fields,",") + " from " + tableName+" where f_custom_region_level = ?";
            ps = conn.prepareStatement(sql);
            // The level is bound as the single query parameter.
            ResultSet rs = PreparedStatementUtils.executeQuery(ps,level);
            result = new ArrayList<>();
            Map<String,Object> row = null;
            String field = null;
            int fieldsNum = fields.size();
            while(rs.next()){
                row = new HashMap<>();
                for(int i=0;i<fieldsNum;i++){
                    field = fields.get(i);
                    row.put(field,rs.getObject(field));
                }
                result.add(row);
            }
        }finally {
            if(ps != null){
                ps.close();
            }
            conn.close();
        }
        return result;
    }

    @Override
    public List<Integer> getStatisLevelsById(String dataid) throws Exception{
        List<Integer> result = new ArrayList<>();
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(new Long(dataid));
        if(!optional.isPresent()){
            throw new BusinessException("没有该数据！");
        }
        TbimeCustomData data = optional.get();
        // The type check runs before a connection is opened, so a wrong type needs no cleanup.
        if(!ResourcesTypeConstants.REGION_DATA.equals(data.getType())){
            throw new BusinessException("该数据不支持按行政区划统计！");
        }
        String tableName = data.getViewName();
        Connection conn = DataSourceManager.getConnection(data.getAddress(),data.getUser(),data.getPassword());
        conn.setAutoCommit(false);
        PreparedStatement ps = null;
        try {
            String sql = new StringBuilder().append("select distinct(")
                    .append("f_custom_region_level")
                    .append(") as level from ")
                    .append(tableName)
                    .append(" where ")
                    .append("f_custom_region_code")
                    .append(" is not null")
                    .toString();
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            while(rs.next()){
                result.add(rs.getInt("level"));
            }
        }finally {
            ps.close();
            conn.close();
        }
        return result;
    }

    @Override
    public Map<String,Object> getPointDatas(String dataid, final String field, String wkt) throws Exception {
        Map<String,Object> result = new HashMap<>();
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(new Long(dataid));
        if(!optional.isPresent()){
            throw new BusinessException("没有该数据！");
        }
        TbimeCustomData data = optional.get();
        String tableName = data.getTableName();
        // Region data is read from its view; other types read their table.
        if(ResourcesTypeConstants.REGION_DATA.equals(data.getType())){
            tableName = data.getViewName();
        }
        Connection conn = DataSourceManager.getConnection(data.getAddress(),data.getUser(),data.getPassword());
        conn.setAutoCommit(false);
        PreparedStatement ps = null;
        try {
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            GeometryInfo geoInfo = dao.getGeometryInfo(tableName,data.getGeometryField());
            String geomField = geoInfo.getGeometryFieldName();
            // When the record has no zoom, the table's extent is passed to setLevelAndZoom, and
            // the center and zoom returned below are read from the record afterwards.
            Integer level = data.getZoom();
            if(level == null){
                String extentWkt = dao.getExtent(tableName,geomField);
                data.setLevelAndZoom(extentWkt);
                level = data.getZoom();
            }

            int srid = data.getSrid();
            List<String> fields = new ArrayList<>();
            List<String> fieldsName = new ArrayList<>();
            fields.add("st_astext("+geomField+") as " + geomField);
            fieldsName.add(geomField);
            // Values per row: 1 for the geometry alone, 2 when a field was requested.
            int num = 1;
            if(StringUtils.isNotEmpty(field)){
                // 只允许表中真实存在的字段拼入SQL
                String realField = dao.getFieldNames(tableName).stream()
                        .filter(name -> name.equalsIgnoreCase(field))
                        .findFirst()
                        .orElseThrow(() -> new BusinessException("字段"+field+"不存在"));
                fields.add(realField);
                fieldsName.add(realField);
                num = 2;
            }
            final int fieldNum = num;
            // Column names in select order; values are read by these names, and the geometry alias
            // equals the geometry column name, so the WKT is read.
            String[] fieldsArr = new String[fieldsName.size()];
            fieldsArr = fieldsName.toArray(fieldsArr);
            final String[] fieldArray = fieldsArr;

            // Rows with a NULL geometry are never returned.
            String sql = "select "+StringUtils.join(fields,",")+" from "+tableName + " where "+geomField+" is not null";
            List<Object> paraList = new ArrayList<>();
            if(StringUtils.isNotEmpty(wkt)){
                // The WKT is bound as a parameter while the record's SRID is written into the SQL,
                // so the filter shape is read in the data's reference system.
                sql += " and ST_Intersects ("+geomField+", ST_GeomFromText(?,"+srid+"))";
                paraList.add(wkt);
            }
            Object[] paraArr = new Object[paraList.size()];
            paraArr = paraList.toArray(paraArr);
            ps = conn.prepareStatement(sql);
            List<String[]> dataList = new ArrayList<>();
            ResultSet rs = PreparedStatementUtils.executeQuery(ps,paraArr);
            String[] values = null;
            while(rs.next()){
                values = new String[fieldNum];
                for(int i = 0;i<fieldNum;i++){
                    values[i] = rs.getString(fieldArray[i]);
                }
                dataList.add(values);
            }
            result.put("center",data.getCenter());
            result.put("level",data.getZoom());
            result.put("data",dataList);
        }finally {
            if(ps != null){
                ps.close();
            }
            conn.close();
        }
        return result;
    }
    @Override
    public TbimeCustomData getMetaData(Long id) {
        return tbimeCustomDataDao.findById(id).get();
    }

    @Override
    public Page<VTbimeCustomData> getCachedDataList(Long userId, String name,String orderParam, String type, Integer pno, Integer psize) {
        String filterParma = "Q_userid_L_EQ=" + userId;
        filterParma += ";Q_status_N_EQ=" + TbimeCustomData.COMPLETED;
        filterParma += " AND (Q_type_N_EQ=" + ResourcesTypeConstants.VECTOR_TILE_DATA +
                ";QOR_type_N_EQ=" + ResourcesTypeConstants.VECTOR_DATA + ")";

        if(StringUtils.isNotEmpty(name)){
            filterParma += ";Q_name_S_LK=" + name;
        }
        // PageRequest.of takes a zero-based page index, so pno 0 is the first page; the sort comes
        // from parsing orderParam.
        Page<VTbimeCustomData> result = vTbmapCustomDataDao.findAll(new QuerySpecification(filterParma),
                PageRequest.of(pno, psize, QueryParamUtil.parseSortParams(orderParam)));
        return result;
    }

    @Override
    public Page<VTbimeCustomData> getDataList(final Long userId, final String name, String orderParam, String type, Integer pno, Integer psize) {
        String filterParma = "Q_userid_L_EQ=" + userId;
        if (name != null && !"".equals(name)) {
            filterParma += ";Q_name_S_LK=" + name;
        }

        filterParma += " AND (Q_type_N_EQ=" + ResourcesTypeConstants.REGION_DATA + ";QOR_geometryType_S_LK=POINT)";

        // The specification's predicate is the one passed to findAll below.
        Specification<VTbimeCustomData> specification = new Specification<VTbimeCustomData>() {
            @Override
            public Predicate toPredicate(Root root, CriteriaQuery query, CriteriaBuilder cb) {
                Predicate p = cb.equal(root.get("userid"), userId);
                if (name != null && !"".equals(name)){
                    // The name is wrapped in % on both sides, so any record whose name contains it
                    // matches.
                    Predicate n = cb.like(root.get("name"), "%" + name + "%");
                    p= cb.and(p,n);
                }

                Predicate region = cb.equal(root.get("type"),ResourcesTypeConstants.REGION_DATA);
                Predicate point = cb.like(root.get("geometryType"),"POINT");
                Predicate vector = cb.equal(root.get("type"),ResourcesTypeConstants.VECTOR_DATA);
                Predicate pointVector = cb.and(point,vector);
                // The type condition is region data OR (vector data AND point geometry), combined
                // with the owner and name conditions by AND.
                Predicate type = cb.or(region,pointVector);
                p = cb.and(p,type);
                return p;
            }
        };

        Page<VTbimeCustomData> result = vTbmapCustomDataDao.findAll(specification,
                PageRequest.of(pno, psize, QueryParamUtil.parseSortParams(orderParam)));
        return result;
    }

    @Override
    public List<Map<String, Object>> getRegionData(Integer levels) throws Exception {
        // A configured regionLevel overrides the argument.
        if(ConfigConstants.regionLevel != null){
            levels = ConfigConstants.regionLevel;
        }

        String sql = "SELECT f_name as name,f_code as code,f_pcode as pcode,f_level as level  FROM tbime_custom_region " +
                " where f_level < ? " +
                " ORDER BY f_code";

        // Binding levels + 1 with "<" keeps every level up to and including levels.
        List<Map<String, Object>> list = jdbcTemplate.queryForList(sql, levels + 1);
        int lastLevel = -1;

        List<Map<String, Object>> result = new ArrayList<>();
        List<Map<String, Object>> tempList = new ArrayList<>();

        // 按编码顺序把各级行政区挂到上一级的children下，组装成树
        int minLevel = 0;
        for(int i=0; i<list.size(); i++){
            Map<String, Object> map = list.get(i);
            // The first row's level becomes the root level, so roots are the shallowest regions
            // returned.
            int level = (int)map.get("level");

            if(i == 0){
                minLevel = level;
            }
            // levels is compared with the int level after unboxing, so rows at exactly the
            // requested depth get no children list and stay leaves.
            if(level==minLevel){
                if(levels != level){
                    map.put("children", new ArrayList<>());
                }
                result.add(map);
                lastLevel = level;
            }else{
                // The parent list is recomputed only when the level changes; rows at the same
                // level as the previous row append to the same list.
                if(level != lastLevel){
                    if(level==minLevel){
                        tempList = result;
                    }else if(level==minLevel+1){
                        // The parent is found by following the last node of each list downward, so
                        // a row is attached under the most recently added row one level up.
                        // Ordering by f_code must therefore place each child after its parent and
                        // before the parent's next sibling.
                        tempList =  (List<Map<String, Object>>)result.get(result.size()-1).get("children");
                    }else if(level==minLevel+2){
                        tempList =  (List<Map<String, Object>>)result.get(result.size()-1).get("children");
                        // Example with levels 2: rows 11 (level 1), 1101 (level 2), 12 (level 1)
                        // give two roots, with 1101 as the only child of 11 and having no children
                        // list of its own.
                        tempList =  (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                    }else if(level==minLevel+3){
                        tempList =  (List<Map<String, Object>>)result.get(result.size()-1).get("children");
                        tempList =  (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                        tempList =  (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                    }else if(level==minLevel+4){
                        tempList =  (List<Map<String, Object>>)result.get(result.size()-1).get("children");
                        tempList =  (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                        tempList =  (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                        tempList =  (List<Map<String, Object>>)tempList.get(tempList.size()-1).get("children");
                    }
                }
                lastLevel = level;

                if(levels != level) {
                    map.put("children", new ArrayList<>());
                }

                tempList.add(map);
            }
        }

        return result;
    }

    @Override
    public String getRegionName(String code) {
        String sql = "SELECT f_whole_name FROM tbime_custom_region " +
                " WHERE f_code = ? " +
                " ORDER BY f_code LIMIT 1";
        String name = jdbcTemplate.queryForObject(sql, new Object[]{code}, String.class);
        return StringUtils.isEmpty(name)?"":name;
    }

    @Override
    public List<Map<String, Object>> pickup(Long id, String point, Double buffer, Boolean withGeometry) throws SQLException {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if(!optional.isPresent()){
            throw new BusinessException("该数据不存在");
        }
        TbimeCustomData data = optional.get();
        String tableName = data.getTableName();
        Connection conn = DataSourceManager.getConnection(data.getAddress(),data.getUser(),data.getPassword());
        conn.setAutoCommit(false);
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        GeometryInfo geoInfo = dao.getGeometryInfo(tableName,data.getGeometryField());
        String geomField = geoInfo.getGeometryFieldName();
        String type = geoInfo.getType().name();
        Integer srid = geoInfo.getSrid();
        List<TableColumn> fields = dao.getFields(tableName);
        List<String> fieldNames = fields.stream().map(field ->field.getName()).collect(Collectors.toList());
        // Without geometry the geometry column is dropped from both the select list and the row
        // maps.
        if(!withGeometry){
            fieldNames.remove(geomField);
        }
        String fieldsStr = StringUtils.join(fieldNames,",");
        // With geometry the column is wrapped in ST_ASTEXT and aliased back to its own name, so
        // each row carries WKT under the usual key.
        if(withGeometry){
            fieldsStr = fieldNames.stream()
                    .map(name -> name.equals(geomField) ? "ST_ASTEXT("+geomField+") as " + geomField : name)
                    .collect(Collectors.joining(","));
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String,Object>> dataslist = null;
        int fieldsNum = fieldNames.size();
        String sql = "select "+fieldsStr +" from "
                +tableName
                +" where ST_DWithin("
                +geomField
                +",ST_GeomFromText(?,"+srid+"),?)";
        try {
            ps = conn.prepareStatement(sql);
            // Parameters are bound in SQL order: the point WKT first, then the buffer distance.
            rs = PreparedStatementUtils.executeQuery(ps,point,buffer);
            Map<String, Object> row = null;
            String field = null;
            dataslist = new ArrayList<>();

            while (rs.next()) {
                row = new HashMap<>();
                // Each row map is keyed by column name in the order of fieldNames.
                for (int i = 0; i < fieldsNum; i++) {
                    field = fieldNames.get(i);
                    row.put(field, rs.getObject(field));
                }
                dataslist.add(row);
            }
        }finally {
            conn.close();
        }
        return dataslist;
    }

    @Override
    public List<String> getFieldDistinctByLayer(String serverName, String layer, String field, Integer beginLevel , Integer endLevel) throws SQLException {
        VectorTileDataAccessBean access = getAccessByLayer(serverName,layer,field,beginLevel,endLevel);
        return getDistinctFields(access,field);
    }

    @Override
    public List<Map<String, Object>> getRegionChildren(String code) {
        String sql = "SELECT f_name as name,f_code as code,f_pcode as pcode,f_level as level  FROM tbime_custom_region " +
                " where f_pcode = ? " +
                " ORDER BY f_code";
        return jdbcTemplate.queryForList(sql,code);
    }

    @Override
    public List<String> getFieldValue(Long id, String field) throws SQLException {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if(!optional.isPresent()){
            throw new BusinessException("该数据不存在！");
        }
        return getValueByAccess(optional.get().getAccessBean(),field);

    }

    /**
     * Matches the field by transformed column name as getDistinctFields does, then returns every
     * distinct value sorted by the column's own order, read as strings, with no count limit.
     */
    public List<String> getValueByAccess(VectorTileDataAccessBean access, String field) throws SQLException {
        Connection conn = DataSourceManager.getConnection(access.getAddress(),access.getUser(),access.getPassword());
        conn.setAutoCommit(false);
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        List<String> fieldNames = dao.getFieldNames(access.getTableName());
        String finalField = field;
        Optional<String> optional1 =fieldNames.stream()
                .filter(name -> finalField.equals(PinYinUtils.StringTransformation(name)))
                .findFirst();
        if(!optional1.isPresent()){
            conn.close();
            throw new BusinessException("字段"+field+"不存在");
        }
        field = optional1.get();
        PreparedStatement ps = null;
        List<String> result = null;
        try {
            String sql = "select DISTINCT( "+field+" ) as value from "+access.getTableName()+" order by value";
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            result = new ArrayList<>();
            while(rs.next()){
                result.add(rs.getString("value"));
            }
        }finally {
            if(ps!=null){
                ps.close();
            }
            conn.close();
        }
        return result;
    }

    @Override
    public List<String> getFieldValueByLayer(String serverName, String layer, String field, Integer beginLevel, Integer endLevel) throws SQLException {
        VectorTileDataAccessBean access = getAccessByLayer(serverName,layer,field,beginLevel,endLevel);
        return getValueByAccess(access,field);
    }

    /**
     * Picks the layer level with the same rule as getDataSetByLayer, then copies the dataset's
     * database URL with its JDBC prefix, table name and credentials into a new access bean.
     */
    public VectorTileDataAccessBean getAccessByLayer(String serverName, String layer, String field, Integer beginLevel , Integer endLevel){
            IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
            IVectorService vectorService = manager.get(serverName);
            if(vectorService == null){
                throw new BusinessException("没找到服务"+serverName);
            }
            ILayer iLayer = vectorService.getLayerMap().get(layer);
            if(iLayer == null){
                throw new BusinessException("没找到图层\""+layer+"\"");
            }
            int level = (beginLevel >= iLayer.getBeginLevel() && beginLevel <= iLayer.getEndLevel())?beginLevel:iLayer.getBeginLevel();
            ILayerLevel iLayerLevel = iLayer.getLevelMap().get(level);
            IDataSet dataSet = iLayerLevel.getDataSet();
            IDataSourceInService dataSource = dataSet.getDataSource();
            // The cast requires the dataset's source bean to be a database source.
            DbDataSource bean = (DbDataSource) dataSource.getBean();
            VectorTileDataAccessBean dataAccess = new VectorTileDataAccessBean();
            dataAccess.setAddress(formatSqlConnUrl(bean.getUrl(),bean.getDataSourceType()));
            dataAccess.setTableName(dataSet.getDataService().getTableName());
            dataAccess.setUser(bean.getUser());
            dataAccess.setPassword(bean.getPassword());
            return dataAccess;
    }

    private String formatSqlConnUrl(String url, Constants.DATA_SOURCE_TYPE dataSourceType) {
        //前缀
        final String CONST_PREFIX_PG = "jdbc:postgresql://";
        final String CONST_PREFIX_MYSQL = "jdbc:mysql://";
        final String CONST_PREFIX_ORACLE = "jdbc:oracle:thin:@";
        if(dataSourceType == Constants.DATA_SOURCE_TYPE.mysql){
            return CONST_PREFIX_MYSQL + url;
        }
        else if(dataSourceType == Constants.DATA_SOURCE_TYPE.postgreSQL){
            return CONST_PREFIX_PG + url;
        }
        else if(dataSourceType == Constants.DATA_SOURCE_TYPE.oracle){
            return CONST_PREFIX_ORACLE + url;
        }
        throw new BusinessException("不支持的数据库类型");
    }



    /**
     * Same distinct-value lookup as the layer-based methods, but reading layers from a
     * VectorTileServer configuration bean instead of the map service client.
     */
    public List<String> getDistinctValuesByVectortileServer(String layer, String field, Integer beginLevel, Integer endLevel, VectorTileServer server) throws SQLException {
        VectorTileServer vectorTileServer = server;
        List<Layer> layers = vectorTileServer.getLayers();
        Optional<Layer> optionalLayer = layers.stream().filter(l -> layer.equals(l.getId())).findFirst();
        if(optionalLayer.isPresent()){
            Layer l = optionalLayer.get();
            List<LevelSet> levelSets = l.getLevelSetList();
            LevelSet levelSet = null;
            // The first level set containing both beginLevel and endLevel is chosen; when none
            // does, the first level set in the list is used.
            Optional<LevelSet> optionalLevelSet = levelSets.stream().filter((ls) -> {
                return ls.isInSet(beginLevel) && ls.isInSet(endLevel);
            }).findFirst();
            if(optionalLevelSet.isPresent()){
                levelSet = (LevelSet)optionalLevelSet.get();
            }

            else
            {
                levelSet = (LevelSet)levelSets.get(0);
            }

            DataSet dataSet = levelSet.getDataSet();
            DataSource dataSource = dataSet.getDataSource();
            VectorTileDataAccessBean accessBean = new VectorTileDataAccessBean();
            // The raw URL is set first and then replaced with a prefixed one for the types
            // postgre, oracle and mysql; any other type keeps the raw URL.
            accessBean.setAddress(dataSource.getUrl());
            accessBean.setUser(dataSource.getUser());
            accessBean.setPassword(dataSource.getPassword());
            accessBean.setTableName(dataSet.getTableName());
            if(dataSource.getType().equals("postgre"))
            {
                accessBean.setAddress(org.pumpkin.database.relation.database.datasource.DataSource.DataSourceType.postgres.getPrefix() + dataSource.getUrl());
            }
            else if(dataSource.getType().equals("oracle"))
            {
                accessBean.setAddress(org.pumpkin.database.relation.database.datasource.DataSource.DataSourceType.oracle.getPrefix() + dataSource.getUrl());
            }
            else if(dataSource.getType().equals("mysql"))
            {
                accessBean.setAddress(org.pumpkin.database.relation.database.datasource.DataSource.DataSourceType.mysql.getPrefix() + dataSource.getUrl());
            }

            // The 2-to-100 distinct-value rule of getDistinctFields applies here too.
            List<String> values = this.getDistinctFields(accessBean, field);
            return values;
        }
        else
        {
            throw new BusinessException("没找到图层" + layer);
        }
    }
}
