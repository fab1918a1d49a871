/*
 * Exports a database table to a zip archive in the system temp directory and later hands the
 * archive back by key. export parses the access JSON and opens a plain JDBC connection. It reads
 * the column list from an empty query, then streams every row through writeRow into one CSV entry.
 * download maps the key back to the zip file. The random 32-hex-character key names the file, so
 * the two calls share nothing but the temp directory.
 */
package com.garralin.dataserver.download;

import com.alibaba.fastjson.JSON;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.stereotype.Component;

/**
 * Exports a table (the view when there is one) as a zip in the temp directory holding one UTF-8
 * CSV (with BOM, for spreadsheets) whose geometry columns are WKT.
 */
@Component
public class ExportDataProcess {

    /** @return the key that download takes */
    public String export(String accessJson) throws Exception {
        VectorTileDataAccessBean access = JSON.parseObject(accessJson, VectorTileDataAccessBean.class);
        String address = access.getAddress().startsWith("jdbc") ? access.getAddress() : access.getJdbcPrefix() + access.getAddress();
        String table = access.getViewName() != null ? access.getViewName() : access.getTableName();
        // A UUID without dashes is 32 lowercase hex characters, exactly the form download accepts.
        String key = UUID.randomUUID().toString().replace("-", "");
        try (Connection conn = DriverManager.getConnection(address, access.getUser(), access.getPassword());
             Statement st = conn.createStatement();
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file(key)), StandardCharsets.UTF_8)) {
            List<String> columns = new ArrayList<>();
            List<String> select = new ArrayList<>();
            // where false returns no rows but full metadata, so the column names and types are
            // known before the data query runs.
            try (ResultSet rs = st.executeQuery("select * from " + table + " where false")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Each name is double-quoted with inner quotes doubled, so mixed-case names
                    // and reserved words still work as identifiers.
                    String c = "\"" + md.getColumnName(i).replace("\"", "\"\"") + "\"";
                    columns.add(md.getColumnName(i));
                    // Columns whose database type name is geometry are selected through st_astext
                    // and arrive as WKT text; other columns come back through getString.
                    select.add("geometry".equals(md.getColumnTypeName(i)) ? "st_astext(" + c + ") as " + c : c);
                }
            }
            zip.putNextEntry(new ZipEntry(table + ".csv"));
            // The writer is never closed, because closing it would close the zip before
            // closeEntry; the final flush pushes its buffer out.
            Writer out = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
            out.write('\uFEFF');
            writeRow(out, columns);
            // With autocommit off and a fetch size set, the PostgreSQL driver reads rows through a
            // cursor 1000 at a time instead of loading the whole table.
            conn.setAutoCommit(false);
            st.setFetchSize(1000);
            try (ResultSet rs = st.executeQuery("select " + String.join(",", select) + " from " + table)) {
                List<String> row = new ArrayList<>();
                while (rs.next()) {
                    row.clear();
                    // Values are read by position, which matches the order of columns and select.
                    for (int i = 1; i <= columns.size(); i++) {
                        row.add(rs.getString(i));
                    }
                    writeRow(out, row);
                }
            }
            out.flush();
            zip.closeEntry();
        }
        return key;
    }

    public File download(String key) throws Exception {
        // Only 32 lowercase hex characters are accepted, so the key can contain no path separators
        // or dots. A null key or an unknown file falls to the exception below.
        File file = key != null && key.matches("[0-9a-f]{32}") ? file(key) : null;
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("您要下载的数据不存在！");
        }
        return file;
    }

    private static File file(String key) {
        return new File(System.getProperty("java.io.tmpdir"), key + ".zip");
    }

    private static void writeRow(Writer out, List<String> values) throws Exception {
        for (int i = 0; i < values.size(); i++) {
            String v = values.get(i) == null ? "" : values.get(i);
            // A null becomes an empty field. Values containing a comma, quote, CR or LF are quoted
            // with inner quotes doubled, so say "hi" becomes "say ""hi""". (?s) lets the dot match
            // line breaks.
            if (v.matches("(?s).*[,\"\r\n].*")) {
                v = "\"" + v.replace("\"", "\"\"") + "\"";
            }
            out.write((i > 0 ? "," : "") + v);
        }
        // Each row ends with CRLF.
        out.write("\r\n");
    }
}
