/*
 * Imports a zipped shapefile. unzip extracts the entries into a temporary directory and finds the
 * .shp, srid picks the SRID, and shp2pgsql runs once per candidate encoding until one attempt
 * exits 0. runScript then feeds its SQL output to the task's connection, and a plain view over the
 * table is created. The temporary directory is deleted whether or not the load succeeds.
 */
package com.garralin.dataserver.upload.impl;

import com.garralin.dataserver.upload.DataUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * A zip holding one shapefile into a table gid + the dbf fields + geom, converted by shp2pgsql
 * (PostGIS client tools, on the PATH) and run over JDBC. SRID: meta srid, else from the .prj
 * (Web Mercator 3857, CGCS2000 4490, otherwise 4326). Attribute encoding: the .cpg, else UTF-8,
 * then GBK.
 */
public class ShapeDataUploadTask extends DataUploadTask {

    public ShapeDataUploadTask(File file, String metaJson, Object onSuccess, Object onFail) {
        super(file, metaJson, onSuccess, onFail);
    }

    /**
     * Overrides the name taken from metaJson.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected String load(Connection conn, String table, String view) throws Exception {
        File dir = Files.createTempDirectory("shp").toFile();
        try {
            File shp = unzip(dir);
            // Drops the four-character .shp suffix, so /tmp/shp1/roads.shp gives /tmp/shp1/roads
            // and the .cpg and .prj sidecars are found beside it.
            String base = shp.getPath().substring(0, shp.getPath().length() - 4);
            File sql = new File(dir, "load.sql");
            File err = new File(dir, "err.txt");
            List<String> encodings = new ArrayList<>();
            File cpg = new File(base + ".cpg");
            encodings.add(cpg.exists() ? FileUtils.readFileToString(cpg, StandardCharsets.UTF_8).trim() : "UTF-8");
            encodings.add("GBK");
            int exit = -1;
            // Stops at the first attempt that exits 0; each attempt overwrites load.sql and
            // err.txt, so a failure reports the error text of the last (GBK) attempt.
            for (int i = 0; i < encodings.size() && exit != 0; i++) {
                // -g names the geometry column geom, -I adds a spatial index and -W sets the dbf
                // encoding; waitFor blocks until shp2pgsql exits.
                exit = new ProcessBuilder("shp2pgsql", "-s", String.valueOf(srid(base)), "-W", encodings.get(i), "-g", "geom", "-I",
                        shp.getPath(), table).redirectOutput(sql).redirectError(err).start().waitFor();
            }
            if (exit != 0) {
                throw new IllegalStateException("shp文件解析错误，" + FileUtils.readFileToString(err, StandardCharsets.UTF_8));
            }
            // Runs on the task's connection, so the loaded rows share the transaction that upload
            // commits.
            runScript(conn, sql);
            execute(conn, "create view " + view + " as select * from " + table);
            return "geom";
        } finally {
            FileUtils.deleteQuietly(dir);
        }
    }

    /** Extracts the zip flat into dir (names not flagged UTF-8 are read as GBK); returns its only .shp. */
    private File unzip(File dir) throws Exception {
        File shp = null;
        try (ZipFile zip = new ZipFile(file, Charset.forName("GBK"))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last path component is kept, so folders are flattened and files with
                // the same name overwrite each other.
                File target = new File(dir, new File(entry.getName()).getName());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The lower-case check also accepts .SHP, and a second match stops the import.
                if (target.getName().toLowerCase().endsWith(".shp")) {
                    if (shp != null) {
                        throw new IllegalArgumentException("压缩包中含多个.shp文件");
                    }
                    shp = target;
                }
            }
        }
        if (shp == null) {
            throw new IllegalArgumentException("压缩包中不含.shp文件");
        }
        return shp;
    }

    private int srid(String base) throws Exception {
        // A srid in meta overrides the .prj.
        if (meta.getInteger("srid") != null) {
            return meta.getInteger("srid");
        }
        File prj = new File(base + ".prj");
        String wkt = prj.exists() ? FileUtils.readFileToString(prj, StandardCharsets.UTF_8) : "";
        if (wkt.startsWith("PROJCS") && wkt.contains("Mercator")) {
            return 3857;
        }
        // A geographic WKT containing 2000 gives 4490; a missing .prj reads as an empty string and
        // gives 4326, as does a projected non-Mercator one.
        return !wkt.startsWith("PROJCS") && wkt.contains("2000") ? 4490 : 4326;
    }

    /** Runs the statements of the script in chunks; a statement ends with a line ending in ';' outside quotes. */
    private static void runScript(Connection conn, File script) throws Exception {
        StringBuilder chunk = new StringBuilder();
        int quotes = 0;
        try (BufferedReader reader = Files.newBufferedReader(script.toPath(), StandardCharsets.UTF_8);
             Statement st = conn.createStatement()) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Drops the script's own BEGIN and COMMIT so the statements stay inside the
                // caller's transaction; this applies only outside a quoted literal.
                if (quotes % 2 == 0 && (line.equals("BEGIN;") || line.equals("COMMIT;"))) {
                    continue;
                }
                chunk.append(line).append('\n');
                // A running count of single quotes: an odd count means the line ends inside a
                // string literal, and an escaped '' adds two, so it leaves the parity unchanged.
                quotes += line.length() - line.replace("'", "").length();
                // Sends a chunk only after it passes 1 << 20 characters and ends at a statement
                // boundary, so each execute call carries many statements.
                if (quotes % 2 == 0 && line.endsWith(";") && chunk.length() > 1 << 20) {
                    st.execute(chunk.toString());
                    chunk.setLength(0);
                }
            }
            // Sends the remaining statements, which are under the size threshold.
            if (chunk.length() > 0) {
                st.execute(chunk.toString());
            }
        }
    }
}
