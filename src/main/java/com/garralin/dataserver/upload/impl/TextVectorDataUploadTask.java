/*
 * Loads delimited text. loadText creates the table from the cleaned header and batch-inserts every
 * row as text, then load adds a point geometry from the x and y columns, toNumbers retypes the
 * all-numeric columns, and a view over the table is created. RegionDataUploadTask reuses loadText
 * and toNumbers with its own leading columns.
 */
package com.garralin.dataserver.upload.impl;

import com.garralin.dataserver.dbmeta.reflector.SepTypeReflector;
import com.garralin.dataserver.upload.DataUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Delimited text with a header line (meta: sepType, encoding) into a table gid + one text column
 * per header field + geom, a point made from the columns xIndex/yIndex in the given srid (4326 by
 * default); rows whose x or y is not a number keep a null geom. Columns holding only numbers
 * become float8.
 */
public class TextVectorDataUploadTask extends DataUploadTask {
    /**
     * A quoted SQL regex for plain decimals: optional minus sign, no leading zeros, optional
     * fraction. For example 12.5 and -0.3 match, while 1e5, +3, .5 and 007 do not.
     */
    private static final String NUMBER = "'^-?(0|[1-9][0-9]*)(\\.[0-9]+)?$'";

    public TextVectorDataUploadTask(File file, String metaJson, Object onSuccess, Object onFail) {
        super(file, metaJson, onSuccess, onFail);
    }

    @Override
    protected String load(Connection conn, String table, String view) throws Exception {
        List<String> cols = loadText(conn, table, "gid serial PRIMARY KEY");
        // xIndex and yIndex are 0-based positions among the cleaned header columns; getIntValue
        // gives 0 when the key is absent.
        String x = cols.get(meta.getIntValue("xIndex"));
        String y = cols.get(meta.getIntValue("yIndex"));
        int srid = meta.getInteger("srid") == null ? 4326 : meta.getInteger("srid");
        execute(conn, "alter table " + table + " add column geom geometry(Point," + srid + ")");
        // Only rows whose x and y both match NUMBER get a point; a null cell makes the match null,
        // so that row keeps a null geom.
        execute(conn, "update " + table + " set geom = st_setsrid(st_makepoint(" + x + "::float8, " + y + "::float8), "
                + srid + ") where " + x + " ~ " + NUMBER + " and " + y + " ~ " + NUMBER);
        // Must come after the geometry update, because the regex match in that update needs x and
        // y to still be text.
        toNumbers(conn, table, cols);
        execute(conn, "create view " + view + " as select * from " + table);
        return "geom";
    }

    /** Creates the table (leading columns, then the header fields as text) and inserts the rows. */
    protected List<String> loadText(Connection conn, String table, String leading) throws Exception {
        // String.split treats sep as a regular expression.
        String sep = SepTypeReflector.getSep(meta.getInteger("sepType"));
        String encoding = meta.getString("encoding") == null ? "UTF-8" : meta.getString("encoding");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
            // The first line is the header; a leading byte-order mark is removed before splitting.
            List<String> cols = columnNames(conn, reader.readLine().replace("\uFEFF", "").split(sep));
            StringBuilder create = new StringBuilder("create table " + table + " (" + leading);
            cols.forEach(c -> create.append(", ").append(c).append(" text"));
            execute(conn, create.append(")").toString());
            String holders = String.join(",", Collections.nCopies(cols.size(), "?"));
            try (PreparedStatement ps = conn.prepareStatement(
                    "insert into " + table + " (" + String.join(",", cols) + ") values (" + holders + ")")) {
                String line;
                int n = 0;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    // A limit of -1 keeps trailing empty fields; short rows are padded with nulls,
                    // extra values past the header are ignored, and blank cells are stored as
                    // null.
                    String[] values = line.split(sep, -1);
                    for (int i = 0; i < cols.size(); i++) {
                        String v = i < values.length ? values[i].trim() : "";
                        ps.setString(i + 1, v.isEmpty() ? null : v);
                    }
                    ps.addBatch();
                    // Flushes every 1000 rows, so 2500 rows flush at 1000 and 2000, and the last
                    // 500 go in the final executeBatch.
                    if (++n % 1000 == 0) {
                        ps.executeBatch();
                    }
                }
                ps.executeBatch();
            }
            return cols;
        }
    }

    /** Lower-case identifiers usable unquoted: other characters become '_', keywords and repeats get a '_' appended. */
    private static List<String> columnNames(Connection conn, String[] heads) throws Exception {
        // Starts with the reserved and type/function keywords from pg_get_keywords plus the fixed
        // column names of both tasks, so a header never collides with them.
        Set<String> taken = new HashSet<>();
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("select word from pg_get_keywords() where catcode in ('R','T')")) {
            while (rs.next()) {
                taken.add(rs.getString(1));
            }
        }
        Collections.addAll(taken, "gid", "geom", "f_custom_region_code");
        List<String> cols = new ArrayList<>();
        for (String head : heads) {
            // Letters of any script, digits and underscores are kept, so "Area (km2)" becomes
            // area__km2_.
            String c = head.trim().toLowerCase().replaceAll("[^\\p{L}\\p{N}_]", "_");
            // An empty header becomes f_ and one starting with a digit gets the prefix, as in 2020
            // becoming f_2020.
            if (c.isEmpty() || Character.isDigit(c.charAt(0))) {
                c = "f_" + c;
            }
            // Appends underscores until the name is free, so two "name" headers give name and
            // name_, and "select" gives select_.
            while (taken.contains(c)) {
                c += "_";
            }
            taken.add(c);
            cols.add(c);
        }
        return cols;
    }

    /** Turns the columns whose values are all numbers into float8. */
    protected static void toNumbers(Connection conn, String table, List<String> cols) throws Exception {
        for (String c : cols) {
            boolean numeric;
            try (Statement st = conn.createStatement();
                 ResultSet rs = st.executeQuery("select bool_and(" + c + " ~ " + NUMBER + ") from " + table)) {
                numeric = rs.next() && rs.getBoolean(1);
            }
            if (numeric) {
                execute(conn, "alter table " + table + " alter column " + c + " type float8 using " + c + "::float8");
            }
        }
    }
}
