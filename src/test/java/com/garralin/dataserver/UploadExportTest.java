package com.garralin.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.download.ExportDataProcess;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.dataserver.upload.DataUploadTask;
import com.garralin.dataserver.upload.impl.RegionDataUploadTask;
import com.garralin.dataserver.upload.impl.ShapeDataUploadTask;
import com.garralin.dataserver.upload.impl.TextVectorDataUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Upload tasks and export against the rescenter database (127.0.0.1:5432, postgres); needs shp2pgsql/pgsql2shp. */
class UploadExportTest {
    static final String URL = "jdbc:postgresql://127.0.0.1:5432/rescenter";
    static final List<String> DROPS = new ArrayList<>();

    @TempDir
    Path dir;

    @BeforeAll
    static void schema() throws Exception {
        for (String f : new String[]{"schema/00-base-tables.sql", "schema/30-data-tables.sql"}) {
            sql(new String(UploadExportTest.class.getClassLoader().getResourceAsStream(f).readAllBytes(), StandardCharsets.UTF_8));
        }
        sql("delete from tbime_custom_region where f_code like '99%'; insert into tbime_custom_region (f_code, f_name, f_pcode, f_level, geom)"
                + " values ('990100000000', 'T', '990000000000', 2, st_geomfromtext('POLYGON((0 0,1 0,1 1,0 0))', 4326))");
    }

    @AfterAll
    static void clean() throws Exception {
        DROPS.add("delete from tbime_custom_region where f_code like '99%'");
        sql(String.join(";", DROPS));
    }

    static void sql(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    static String one(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    static TbimeCustomData upload(DataUploadTask task) throws Exception {
        task.setDbUrl(URL);
        task.setDbUser("postgres");
        task.setDbPassword("");
        TbimeCustomData data = task.upload();
        DROPS.add(0, "drop table if exists " + data.getTableName() + " cascade");
        return data;
    }

    File write(String name, String text) throws Exception {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    void text() throws Exception {
        File f = write("a.txt", "名称,x,y\n甲,120.1,30.2\n乙,?,30\n");
        TbimeCustomData d = upload(new TextVectorDataUploadTask(f, "{\"name\":\"a\",\"sepType\":1,\"xIndex\":1,\"yIndex\":2}", null, null));
        assertEquals("POINT", d.getGeometryType());
        assertEquals(4326, d.getSrid());
        assertEquals("2", one("select count(*) from " + d.getTableName()));
        assertEquals("POINT(120.1 30.2)", one("select st_astext(geom) from " + d.getTableName() + " where 名称 = '甲'"));
        assertEquals(null, one("select geom from " + d.getTableName() + " where 名称 = '乙'"));
    }

    @Test
    void region() throws Exception {
        File f = write("r.txt", "code\tv\n9901\t1\n123\t2\n");
        TbimeCustomData d = upload(new RegionDataUploadTask(f, "{\"name\":\"r\",\"sepType\":3,\"region\":0}", null, null));
        assertEquals(ResourcesTypeConstants.REGION_DATA, d.getType());
        assertEquals("1", one("select count(*) from " + d.getTableName() + " where f_custom_region_code is null"));
        assertEquals("MULTIPOLYGON(((0 0,1 0,1 1,0 0)))",
                one("select st_astext(" + d.getGeometryField() + ") from " + d.getViewName() + " where f_custom_region_level = 2"));
    }

    @Test
    void shape() throws Exception {
        String src = "t_" + System.nanoTime();
        sql("create table " + src + " (name varchar(10), geom geometry(Point, 4326)); insert into " + src
                + " values ('p', st_geomfromtext('POINT(1 2)', 4326)), ('q', st_geomfromtext('POINT(3 4)', 4326))");
        DROPS.add("drop table " + src);
        assertEquals(0, new ProcessBuilder("pgsql2shp", "-f", dir.resolve("s").toString(), "-h", "127.0.0.1", "-u", "postgres",
                "rescenter", src).inheritIO().start().waitFor());
        File zip = dir.resolve("s.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String ext : new String[]{"shp", "shx", "dbf", "prj"}) {
                out.putNextEntry(new ZipEntry("s." + ext));
                out.write(Files.readAllBytes(dir.resolve("s." + ext)));
            }
        }
        TbimeCustomData d = upload(new ShapeDataUploadTask(zip, "{}", null, null));
        assertEquals("geom", d.getGeometryField());
        assertEquals("POINT(3 4)", one("select st_astext(geom) from " + d.getTableName() + " where name = 'q'"));
        assertEquals("2", one("select count(*) from " + d.getTableName()));
    }

    @Test
    void export() throws Exception {
        String table = "t_" + System.nanoTime();
        sql("create table " + table + " (name text, geom geometry(Point, 4326)); insert into " + table
                + " values ('a,b', st_geomfromtext('POINT(1 2)', 4326))");
        DROPS.add("drop table " + table);
        VectorTileDataAccessBean access = new VectorTileDataAccessBean();
        access.setAddress("127.0.0.1:5432/rescenter");
        access.setUser("postgres");
        access.setPassword("");
        access.setTableName(table);
        ExportDataProcess process = new ExportDataProcess();
        File file = process.download(process.export(JSON.toJSONString(access)));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
            assertEquals(table + ".csv", in.getNextEntry().getName());
            String csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.contains("name,geom\r\n\"a,b\",POINT(1 2)\r\n"), csv);
        } finally {
            file.delete();
        }
    }
}
