package com.garralin.dataserver.upload.impl;

import com.garralin.dataserver.constants.ResourcesTypeConstants;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Delimited text whose column "region" (an index, as xIndex) holds administrative codes (padded
 * with '0' to 12 digits) into a table gid + f_custom_region_code (the matched code, null when no
 * region has it) + the header fields; the view adds the region's WKT, center, level, whole name
 * and shape (f_custom_region_shape, the geometry column). Reads tbime_custom_region of the same
 * database.
 */
public class RegionDataUploadTask extends TextVectorDataUploadTask {

    public RegionDataUploadTask(File file, String metaJson, Object onSuccess, Object onFail) {
        super(file, metaJson, onSuccess, onFail);
        dataType = ResourcesTypeConstants.REGION_DATA;
    }

    @Override
    protected String load(Connection conn, String table, String view) throws Exception {
        // Copied so the removal below works on a list of its own. Indexes count header fields
        // only, without the leading columns.
        List<String> cols = new ArrayList<>(loadText(conn, table, "gid serial PRIMARY KEY, f_custom_region_code varchar(32)"));
        // The region column is taken out of cols so toNumbers leaves it as text and codes keep
        // their leading zeros.
        String code = cols.remove(meta.getIntValue("region"));
        // For example, "110101" is padded to "110101000000". Rows whose padded code matches no
        // region keep a null f_custom_region_code.
        execute(conn, "update " + table + " t set f_custom_region_code = r.f_code from tbime_custom_region r where r.f_code = rpad(t."
                + code + ", 12, '0')");
        toNumbers(conn, table, cols);
        // The left join keeps unmatched rows with a null shape. The lateral limit 1 keeps exactly
        // one view row per table row, even if a code appears twice in tbime_custom_region.
        execute(conn, "create view " + view + " as select t.*, st_astext(r.geom) as f_custom_region_wkt,"
                + " r.f_center as f_custom_region_center, r.f_level as f_custom_region_level,"
                + " coalesce(r.f_whole_name, r.f_name) as f_custom_region_text,"
                + " st_multi(r.geom)::geometry(MultiPolygon,4326) as f_custom_region_shape from " + table + " t"
                + " left join lateral (select * from tbime_custom_region where f_code = t.f_custom_region_code limit 1) r on true");
        return "f_custom_region_shape";
    }
}
