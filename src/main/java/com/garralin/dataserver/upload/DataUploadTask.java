/*
 * Runs an upload as a template: a subclass's load builds the table and view on a connection opened
 * from the three db settings with auto-commit off. upload then reads the view's geometry type,
 * SRID and extent from geometry_columns, commits, and fills a TbimeCustomData with names, status,
 * timestamps and an access JSON that points back at the same database. The db setters must be
 * called before upload; if load or the query throws, the connection closes without a commit.
 */
package com.garralin.dataserver.upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.UUID;

/**
 * Loads a file into a new table d_&lt;uuid&gt; (and view v_&lt;table&gt;) of the storage PostGIS
 * database, in one transaction, and returns the TbimeCustomData that describes it (not saved).
 */
public abstract class DataUploadTask {
    protected final File file;
    protected final String metaJson;
    /**
     * Parsed metaJson, or an empty object when metaJson is null, so subclasses can read keys
     * without a null check.
     */
    protected final JSONObject meta;
    protected String dbUrl;
    protected String dbUser;
    protected String dbPassword;
    /**
     * Only ShapeDataUploadTask exposes a setter; when it is set, it replaces the name that came
     * from metaJson.
     */
    protected String name;
    protected Integer dataType = ResourcesTypeConstants.VECTOR_DATA;

    /** The two callbacks belong to the asynchronous mode; upload() runs synchronously and ignores them. */
    public DataUploadTask(File file, String metaJson, Object onSuccess, Object onFail) {
        this.file = file;
        this.metaJson = metaJson;
        this.meta = metaJson == null ? new JSONObject() : JSON.parseObject(metaJson);
    }

    public void setDbUrl(String dbUrl) { this.dbUrl = dbUrl; }
    public void setDbUser(String dbUser) { this.dbUser = dbUser; }
    public void setDbPassword(String dbPassword) { this.dbPassword = dbPassword; }

    /** Progress is not reported: upload() returns when the load is done. */
    public void setWatchProgress(boolean watchProgress) {
    }

    /** Creates the table and the view, returns the geometry column of the view. */
    protected abstract String load(Connection conn, String table, String view) throws Exception;

    public TbimeCustomData upload() throws Exception {
        // The UUID dashes are removed so the name stays a valid unquoted identifier: d_ followed
        // by 32 hex digits.
        String table = "d_" + UUID.randomUUID().toString().replace("-", "");
        String view = "v_" + table;
        // Fields in metaJson, such as name or description, seed the result; the id is cleared
        // further down so that saving inserts a new row.
        TbimeCustomData data = metaJson == null ? new TbimeCustomData() : JSON.parseObject(metaJson, TbimeCustomData.class);
        String geom;
        try (Connection conn = DriverManager.getConnection(dbUrl, dbUser, dbPassword)) {
            // Auto-commit is turned off so that the table, the view and the rows become visible
            // together at the commit below.
            conn.setAutoCommit(false);
            geom = load(conn, table, view);
            // The lookup uses the view name and the column returned by load; the extent subquery
            // aggregates over every row of the view into one WKT box.
            try (PreparedStatement ps = conn.prepareStatement(
                    "select type, srid, (select st_astext(st_extent(" + geom + ")::geometry) from " + view
                            + ") from geometry_columns where f_table_name = ? and f_geometry_column = ?")) {
                ps.setString(1, view);
                ps.setString(2, geom);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    data.setGeometryType(rs.getString(1));
                    // getInt returns 0 when the SRID column is SQL null.
                    data.setSrid(rs.getInt(2));
                    data.setLevelAndZoom(rs.getString(3));
                }
            }
            conn.commit();
        }
        // Clears any id copied from metaJson.
        data.setId(null);
        if (name != null) {
            data.setName(name);
        }
        data.setType(dataType);
        data.setTableName(table);
        data.setViewName(view);
        data.setGeometryField(geom);
        data.setStatus(TbimeCustomData.COMPLETED);
        data.setSource(TbimeCustomData.LOCAL);
        Date now = new Date();
        data.setCreateTime(now);
        data.setUpdateTime(now);
        VectorTileDataAccessBean access = new VectorTileDataAccessBean();
        access.setAddress(dbUrl);
        access.setUser(dbUser);
        access.setPassword(dbPassword);
        access.setTableName(table);
        access.setViewName(view);
        // Reads the geometry values back from data so the access JSON matches the row's own
        // columns.
        access.setGeometryField(data.getGeometryField());
        access.setGeometryType(data.getGeometryType());
        access.setDbType(1);
        data.setAccess(JSON.toJSONString(access));
        return data;
    }

    protected static void execute(Connection conn, String sql) throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }
}
