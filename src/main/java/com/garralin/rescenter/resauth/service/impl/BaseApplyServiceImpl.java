/*
 * Serves resource-application records read from the v_tbres_apply view. list builds one filtered
 * base query, wraps it once for a page and once for a total count, and maps each row to an
 * ApplyMetaBean. For service-type applications it then looks up each resource's access URL,
 * re-hosted on the configured transmit server when one is set. getApplyDataToExcelFile fills an
 * XLSX sheet from chosen records, and excelFile writes it to a temp file. Nothing is kept between
 * calls beyond the injected JdbcTemplate and DAOs.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resauth.bean.ApplyMetaBean;
import com.garralin.rescenter.resauth.bean.query.BaseApplyQueryBean;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyDao;
import com.garralin.rescenter.resauth.dao.VTbresApplyDao;
import com.garralin.rescenter.resauth.dto.VTbresApply;
import com.garralin.rescenter.resauth.service.IBaseApplyService;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class BaseApplyServiceImpl implements IBaseApplyService {

    @Autowired
    TbresUsageApplyDao usageDao;
    @Autowired
    VTbresApplyDao vTbresApplyDao;
    @Autowired
    JdbcTemplate jdbcTemplate;


    @Override
    public Map<String, Object> list(BaseApplyQueryBean filter, Long userid) {
        String name = filter.getName();
        Integer status = filter.getStatus();
        Integer type = filter.getType();
        Integer resType = filter.getResType();
        Integer queryAll = filter.getQueryAll();
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();

        Map<String, Object> map = new HashMap<>();
        StringBuffer baseSql = new StringBuffer();
        // Only an exact lone underscore is escaped, so LIKE matches a literal underscore instead
        // of any single character.
        if ("_".equals(name)) {
            name = "\\_";
        }

        ArrayList<Object> paras = new ArrayList<>();
        // Shared by the page and count queries; every filter below appends a ? and pushes its
        // value onto paras in the same order.
        baseSql.append("select * from v_tbres_apply t where f_is_del = 0");

        // Restricted to one user only when queryAll equals QUERY_USER and a userid is given;
        // otherwise all users' records are listed.
        if (BaseApplyQueryBean.QUERY_USER.equals(queryAll) && userid != null) {
            // 查用户申请记录
            baseSql.append(" and t.f_userid = ?");
            paras.add(userid);
        }

        if (status != null) {
            baseSql.append(" and t.f_status = ?");
            paras.add(status);
        }

        if (type != null) {
            baseSql.append(" and t.f_type = ?");
            paras.add(type);
        }

        // Types above MIN_THIRD_CATEGORY match exactly; coarser ones match an exclusive range of
        // finer codes, e.g. resType 2001 above MIN_SECOND_CATEGORY gives 2001000 < f_res_type <
        // 2002000, and resType 2 gives 2000000 < f_res_type < 3000000.
        if (resType != null) {
            if (resType > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
                baseSql.append(" and t.f_res_type = ?");
                paras.add(resType);
            } else {
                baseSql.append(" and t.f_res_type > ?");
                baseSql.append(" and t.f_res_type < ?");

                if (resType > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
                    paras.add(resType * 1000);
                    paras.add((resType + 1) * 1000);
                } else {
                    paras.add(resType * 1000 * 1000);
                    paras.add((resType + 1) * 1000 * 1000);
                }
            }
        }

        if (StringUtils.isNotEmpty(name)) {
            baseSql.append(" and t.f_name like ?");
            paras.add("%" + name + "%");
        }

        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("select * from (");
        sqlStr.append(baseSql);
        sqlStr.append(") o");
        if (StringUtils.isNotEmpty(name)) {
            sqlStr.append(" order by f_name");
        } else {
            sqlStr.append(" order by f_apply_time desc");
        }
        // Limit and offset are appended last so the count query can drop them; offset is rows *
        // pageIndex, so pageIndex counts from 0 (rows 10, pageIndex 2 skips 20). A null rows or
        // pageIndex fails on unboxing.
        sqlStr.append(" limit ?");
        sqlStr.append(" offset ?");
        paras.add(rows);
        paras.add(rows * pageIndex);

        StringBuffer countSql = new StringBuffer();
        countSql.append("select count(*) from (");
        countSql.append(baseSql);
        countSql.append(") o");

        Object[] array = new Object[paras.size()];
        // Because array is exactly paras.size() long, toArray fills and returns that same array,
        // so array and parasArr hold the same values.
        Object[] parasArr = paras.toArray(array);

        // Filled by the row mapper below as a side effect while the page is mapped.
        List<String> serviceIds = new ArrayList<>();
        // Count uses every parameter except the trailing limit and offset, so it totals all
        // matches, not just this page.
        Long count = jdbcTemplate.queryForObject(countSql.toString(), Arrays.copyOfRange(array, 0, array.length - 2), Long.class);
        List<ApplyMetaBean> result = jdbcTemplate.query(sqlStr.toString(), parasArr, new RowMapper<ApplyMetaBean>(){
            @Override
            public ApplyMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                ApplyMetaBean apply = new ApplyMetaBean();
                apply.setId(rs.getString("vid"));
                apply.setResId(rs.getString("f_res_id"));
                apply.setApplyTime(rs.getDate("f_apply_time"));
                apply.setUserid(rs.getLong("f_userid"));
                apply.setStatus(rs.getInt("f_status"));
                apply.setMsg(rs.getString("f_msg"));
                apply.setType(rs.getInt("f_type"));
                apply.setName(rs.getString("f_name"));
                apply.setResStatus(rs.getInt("f_res_status"));
                apply.setResType(rs.getInt("f_res_type"));
                apply.setIsResDel(rs.getInt("f_is_res_del"));
                apply.setContent(rs.getString("f_content"));
                apply.setToken(rs.getString("f_token"));
                apply.setReferer(rs.getString("f_referer"));
                // Collects resource ids whose type lies in [SERVICE_TYPE*1000000,
                // (SERVICE_TYPE+1)*1000000) and whose application type is 0; only these get a
                // service URL.
                if (ResourcesTypeConstants.SERVICE_TYPE * 1000 * 1000 <= apply.getResType() &&
                        apply.getResType() < (ResourcesTypeConstants.SERVICE_TYPE + 1) * 1000 * 1000
                        && apply.getType() == 0) {
                    serviceIds.add(apply.getResId());
                }
                return apply;
            }
        });
        if (serviceIds.size() > 0) {
            String param = "";
            String serviceSql = "SELECT f_id, f_access->>'url' as url from tbres_resources where f_id in (";
            // One placeholder per id, e.g. three ids give "?,?,?", so all URLs come back in a
            // single query.
            for (String id: serviceIds) {
                param = param + (param.length() == 0 ? "?": ",?");
            }
            Map<String, String> urlMap = new HashMap<>();
            jdbcTemplate.query(serviceSql + param + ")", serviceIds.toArray(), new RowMapper<Object>() {
                @Override
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    String url = rs.getString("url");
                    if (StringUtils.isNotEmpty(ConfigConstants.transmitServerUrl)) {
                        url = ConfigConstants.transmitServerUrl + url.substring(url.indexOf("/", 8));
                    }
                    urlMap.put(rs.getString("f_id"), url);
                    return null;
                }
            });
            // Records with no entry in urlMap, including every non-service record, get a null
            // serviceUrl.
            for (ApplyMetaBean apply: result) {
                apply.setServiceUrl(urlMap.get(apply.getResId()));
            }
        }

        // "data" holds only the requested page while "count" holds the total across all pages.
        map.put("data", result);
        map.put("count", count);
        return map;
    }

    @Override
    public VTbresApply detail(String id) {
        // There is no fallback: an id with no record makes get() throw.
        return vTbresApplyDao.findById(id).get();
    }

    @Override
    public File getApplyDataToExcelFile(String[] ids) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        // Row 0 holds the headers, so data rows start at row 1.
        XSSFSheet labelSheet = workbook.createSheet("申请资源记录");
        XSSFRow row1 = labelSheet.createRow(0);
        // 行标签
        row1.createCell(0).setCellValue("名称");
        row1.createCell(1).setCellValue("类型");
        row1.createCell(2).setCellValue("Token");
        row1.createCell(3).setCellValue("服务地址");
        row1.createCell(4).setCellValue("申请时间");
        row1.createCell(5).setCellValue("状态");

        // Builds "?,?,...," then trims the last comma; an empty ids array leaves nothing to trim
        // and substring throws.
        StringBuilder placeHolder = new StringBuilder();
        for(String id : ids){
            placeHolder = placeHolder.append("?,");
        }
        placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
        String sql = "select f_name,f_res_id,f_res_type,f_token,f_apply_time,f_status from v_tbres_apply where vid in ("+placeHolder+")";
        List<Map<String, Object>> result = jdbcTemplate.queryForList(sql, (Object[]) ids);

        int index = 0;
        for(Map<String, Object> map : result){
            String resId = String.valueOf(map.get("f_res_id"));
            String resSql = "SELECT f_access->>'url' as url,f_type from tbres_resources where f_id = ?";
            // Only the first resource row is used, and a resource id with no row makes get(0)
            // throw.
            List<Map<String, Object>> res = jdbcTemplate.queryForList(resSql, resId);
            // Integer division keeps the category prefix, e.g. f_type 2001005 gives 2001.
            int types = Integer.parseInt(String.valueOf(res.get(0).get("f_type")))/1000;
            String url = String.valueOf(res.get(0).get("url"));
            if ((types == 2001 || types == 2004) && !StringUtils.isEmpty(url)) {
                // 处理2001 2004类型的url成透传服务的
                String[] path = url.split("/");
                String host = ConfigConstants.transmitServerUrl;
                path[2] = host;
                StringBuilder newUrl = new StringBuilder();
                for (int i = 2; i < path.length; i++) {
                    newUrl.append(path[i]).append("/");
                }
                url = newUrl.toString();

            }
            // index++ + 1 writes the first record to row 1, just below the header row.
            XSSFRow row = labelSheet.createRow(index++ + 1);
            XSSFCell cell = null;
            cell = row.createCell(0);
            cell.setCellValue(String.valueOf(map.get("f_name")));
            cell = row.createCell(1);
            int resType = Integer.parseInt(String.valueOf(map.get("f_res_type")));
            // Only codes in the 1000000 to 1999999 band are labelled data; any other type is
            // labelled service.
            cell.setCellValue(resType / 1000000 == 1 ? "数据" : "服务");
            cell = row.createCell(2);
            String tokenString = String.valueOf(map.get("f_token"));
            cell.setCellValue(tokenString);
            cell = row.createCell(3);
            cell.setCellValue(url);
            cell = row.createCell(4);
            cell.setCellValue(String.valueOf(map.get("f_apply_time")));
            cell = row.createCell(5);
            int statusNum = Integer.parseInt(String.valueOf(map.get("f_status")));
            // Status 1 is shown as approved; any other value is shown as returned.
            cell.setCellValue(statusNum == 1 ? "审核通过" : "退回");
        }
        return excelFile(workbook);
    }
    /**
     * Writes the workbook to a UUID-named .xlsx in java.io.tmpdir. Any exception is only printed,
     * and the File is still returned whether or not it was written.
     */
    private File excelFile(XSSFWorkbook workbook) {
        File writeFile = null;
        try {
            UUID uuid = UUID.randomUUID();
            StringBuffer filePath = new StringBuffer(System.getProperty("java.io.tmpdir"))
                    .append(File.separator)
                    .append(uuid.toString())
                    .append(".xlsx");
            writeFile = new File(filePath.toString());
            // Clears any existing file at that path before creating a new one.
            if(writeFile.exists()) writeFile.delete();
            writeFile.getParentFile().mkdirs();
            writeFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(writeFile);
            workbook.write(outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return writeFile;
    }
}
