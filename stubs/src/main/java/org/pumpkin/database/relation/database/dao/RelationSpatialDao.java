// Stand-in for the pumpkin JDBC library's spatial table reader: catalog and PostGIS look-ups and paged rows over one PostgreSQL connection.
package org.pumpkin.database.relation.database.dao;

import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.utils.PreparedStatementUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelationSpatialDao {
    private final Connection conn;

    private RelationSpatialDao(Connection conn) {
        this.conn = conn;
    }

    public static RelationSpatialDao getInstance(Connection conn) {
        return new RelationSpatialDao(conn);
    }

    public boolean exists(String table) throws SQLException {
        return !rows("SELECT 1 WHERE to_regclass(?) IS NOT NULL", table).isEmpty();
    }

    public void isValidate() throws SQLException {
        rows("SELECT postgis_version()");
    }

    public List<TableColumn> getFields(String table) throws SQLException {
        List<TableColumn> fields = new ArrayList<>();
        for (Map<String, Object> row : rows("SELECT a.attname, t.typname FROM pg_attribute a JOIN pg_type t ON t.oid = a.atttypid"
                + " WHERE a.attrelid = to_regclass(?) AND a.attnum > 0 AND NOT a.attisdropped ORDER BY a.attnum", table)) {
            TableColumn field = new TableColumn();
            field.setName((String) row.get("attname"));
            field.setType((String) row.get("typname"));
            fields.add(field);
        }
        return fields;
    }

    public List<String> getFieldNames(String table) throws SQLException {
        List<String> names = new ArrayList<>();
        for (TableColumn field : getFields(table)) {
            names.add(field.getName());
        }
        return names;
    }

    public GeometryInfo getGeometryInfo(String table, String geomField) throws SQLException {
        String sql = "SELECT f_geometry_column, srid, type FROM geometry_columns"
                + " WHERE format('%I.%I', f_table_schema, f_table_name)::regclass = to_regclass(?)";
        List<Map<String, Object>> found = geomField == null || geomField.isEmpty() ? rows(sql, table)
                : rows(sql + " AND f_geometry_column = ?", table, geomField);
        if (found.isEmpty()) {
            return null;
        }
        Map<String, Object> row = found.get(0);
        GeometryInfo.GeometryType type;
        try {
            type = GeometryInfo.GeometryType.valueOf(((String) row.get("type")).replaceFirst("M$", ""));
        } catch (IllegalArgumentException e) {
            type = GeometryInfo.GeometryType.GEOMETRY;
        }
        return new GeometryInfo((String) row.get("f_geometry_column"), (Integer) row.get("srid"), type);
    }

    public void checkSpatial(String table, String geomField) throws SQLException {
        for (TableColumn field : getFields(table)) {
            if (field.getName().equals(geomField) && "geometry".equals(field.getType())) {
                return;
            }
        }
        throw new SQLException("表" + table + "中的" + geomField + "不是PostGIS空间字段");
    }

    public String getExtent(String table, String geomField) throws SQLException {
        return (String) rows("SELECT ST_AsText(ST_Extent(" + geomField + ")) AS extent FROM " + table).get(0).get("extent");
    }

    public Map<String, Object> getTableDatas(String table, String geomField, DataDetailQueryBean filter, Connection conn) throws SQLException {
        List<String> columns = new ArrayList<>();
        List<String> select = new ArrayList<>();
        for (TableColumn field : getFields(table)) {
            String name = field.getName();
            String quoted = "\"" + name.replace("\"", "\"\"") + "\"";
            columns.add(name);
            select.add("geometry".equals(field.getType()) ? "ST_AsText(" + quoted + ") AS " + quoted : quoted);
        }
        String where = "";
        List<Object> params = new ArrayList<>();
        if (filter.getWkt() != null && !filter.getWkt().isEmpty()) {
            GeometryInfo info = getGeometryInfo(table, geomField);
            if (info == null) {
                throw new SQLException("表" + table + "缺少空间字段");
            }
            where = " WHERE ST_Intersects(" + info.getGeometryFieldName() + ", ST_GeomFromText(?, " + info.getSrid() + "))";
            params.add(filter.getWkt());
        }
        Map<String, Object> result = new HashMap<>();
        result.put("totalCount", rows("SELECT count(*) AS total FROM " + table + where, params.toArray()).get(0).get("total"));
        params.add(filter.getRows());
        params.add(filter.getPageIndex() * filter.getRows());
        result.put("data", rows("SELECT " + String.join(",", select) + " FROM " + table + where + " LIMIT ? OFFSET ?", params.toArray()));
        result.put("columns", columns);
        return result;
    }

    private List<Map<String, Object>> rows(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = PreparedStatementUtils.executeQuery(ps, params)) {
            int n = rs.getMetaData().getColumnCount();
            List<Map<String, Object>> list = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= n; i++) {
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                list.add(row);
            }
            return list;
        }
    }
}
