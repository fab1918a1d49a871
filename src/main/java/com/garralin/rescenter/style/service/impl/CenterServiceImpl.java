/*
 * Manages a user's custom map styles: paged keyword, topic, status and date search over the view
 * v_tbime_custom_style, export to a downloadable file, import from an uploaded file, commit, and
 * reassignment to another service. Exported data flows exportStyle → writeToTxt, which writes
 * compressed "&-&"-separated JSON records into the temp directory and returns a Base64 key that
 * downloadData decodes and checks against the caller's user id. Import is two calls in order:
 * parseStyleFile turns the upload into two index-aligned string lists, then importStyle builds
 * records, renames clashing names and style ids, and executeStyle saves each pair and pushes its
 * content to the engine. No mutable state is shared between calls; only the injected DAOs,
 * JdbcTemplate and style service are used.
 */
package com.garralin.rescenter.style.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.base.bean.DateRange;
import com.garralin.rescenter.base.utils.DateUtils;
import com.garralin.rescenter.base.utils.GzipUtils;
import com.garralin.rescenter.special.dao.TbimeCustomSpecialDao;
import com.garralin.rescenter.style.dao.TbimeCustomGoodmapDao;
import com.garralin.rescenter.style.dao.TbimeCustomStyleInfoDao;
import com.garralin.rescenter.style.dao.TbimeCustomThirdDao;
import com.garralin.rescenter.style.dao.TbimeVtileStyleDao;
import com.garralin.rescenter.style.dto.StyleVo;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.dto.TbimeVtileStyle;
import com.garralin.rescenter.style.service.IBaseStyleService;
import com.garralin.rescenter.style.service.ICenterService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.io.WKTReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional
public class CenterServiceImpl implements ICenterService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Style-info rows and vtile-style rows share one id per style: importStyle gives both the same
     * UUID, and export and commit query both tables with the same id filter.
     */
    @Autowired
    private TbimeCustomStyleInfoDao tbimeCustomStyleInfoDao;

    @Autowired
    private TbimeVtileStyleDao tbimeVtileStyleDao;

    @Autowired
    private TbimeCustomGoodmapDao tbimeCustomGoodmapDao;

    /**
     * Receives each imported style's content in executeStyle via saveStyle2Engine.
     */
    @Autowired
    private IBaseStyleService baseStyleService;

    @Autowired
    private TbimeCustomThirdDao tbimeCustomThirdDao;

    @Autowired
    private TbimeCustomSpecialDao tbimeCustomSpecialDao;

    /**
     * 根据关键字和查询时间模糊查询样式数据
     *
     * @param request
     * @param userid
     * @param key
     * @param time
     * @param source
     * @param topic
     * @param status
     * @param index
     * @param size
     * @return
     */
    @Override
    public Map<String, Object> getStyle(HttpServletRequest request, Long userid,
                                        String key, String time, Integer source, String topic, Integer status, Integer index, Integer size) {
        Map<String, Object> map = new HashMap<String, Object>();
        StringBuffer baseSql = new StringBuffer();
        // A lone underscore is the single-character LIKE wildcard, so it is escaped to match a
        // literal underscore; any other key text, including % or _, reaches the LIKE patterns
        // unchanged.
        if ("_".equals(key)){
            key = "\\_";
        }
        // Bind values are added in exactly the order their ? placeholders are appended, so every
        // placeholder appended below must be paired with one add here.
        ArrayList<Object> paras = new ArrayList<>();
        baseSql.append("select * from v_tbime_custom_style t where ");

        baseSql.append("t.f_userid = ?");
        paras.add(userid);
        baseSql.append(" and t.f_source != ?");
        paras.add(1);

        // With no status given, rows whose status is null or 1 are both included.
        if (status != null) {
            baseSql.append(" and t.f_status = ?");
            paras.add(status);
        } else {
            baseSql.append(" and (t.f_status is null or t.f_status = ?)");
            paras.add(1);
        }

        // Each comma-separated topic becomes one OR'd LIKE term; for "a,b" this appends " and
        // (t.f_topic like ? OR t.f_topic like ? ) " with the values %a% and %b%.
        if (StringUtils.isNotEmpty(topic)) {
            String[] topics = topic.split(",");
            baseSql.append(" and (");
            for (int i = 0; i < topics.length; i++) {
                String topicStr = topics[i];
                baseSql.append("t.f_topic like ?");
                baseSql.append(" OR ");
                paras.add("%" + topicStr + "%");
            }
            // Removes the " OR " left after the last term, so the group closes right after the
            // final LIKE.
            baseSql.delete(baseSql.lastIndexOf("OR"), baseSql.length());
            baseSql.append(") ");
        }

        // The range's start and end are bound as 'YYYY-MM-DD' strings and converted by to_date, so
        // both bounds fall at midnight of those days.
        if (StringUtils.isNotEmpty(time)) {
            DateRange range = getTimeRange(time);
            baseSql.append(" and t.f_upload_time >= to_date(?,'YYYY-MM-DD')");
            baseSql.append(" and t.f_upload_time <= to_date(?,'YYYY-MM-DD')");
            paras.add(range.getStartTime());
            paras.add(range.getEndTime());
        }
        StringBuffer sql = new StringBuffer();
        if (key != null && !"".equals(key)) {  // 名称模糊匹配
            baseSql.append(" and f_text like ?");
            //先查询 f_text like %key%的数据
            sql.append(baseSql);
            //再追加查询 f_name like %key%的数据
            sql.append(" and f_name like ?");
            //最后union f_text like %key% and f_name not like %key%的数据
            sql.append(" union all ");
            sql.append(baseSql);
            sql.append(" and f_name not like ?");
            paras.add("%" + key + "%");
            paras.add("%" + key + "%");
            // At this point paras holds the base values plus two %key% values, which matches one
            // copy of baseSql with its text and name conditions; cloning and appending the list
            // supplies the second union branch. With only userid U and no status, topic or time:
            // [U,1,1,%k%,%k%] becomes [U,1,1,%k%,%k%,U,1,1,%k%,%k%]. This must happen before the
            // paging values are added.
            paras.addAll((ArrayList)paras.clone());
        }else { //无关键字
            sql.append(baseSql);
        }
        StringBuffer sqlStr = new StringBuffer();
        //结果加个查询
        sqlStr.append("select * from (");
        sqlStr.append(sql);
        sqlStr.append(") o");

        if (StringUtils.isNotEmpty(key)){//就按照名称排序
            sqlStr.append(" order by f_name");
        }else {
            sqlStr.append(" order by f_upload_time desc");//无关键字情况下，默认时间降序排序
        }
        //分页
        if (size != null) {
            sqlStr.append(" limit ?");
            sqlStr.append(" offset ?");
            paras.add(size);
            paras.add(index * size);
        }

        // The count query wraps the same filtered SQL with no ordering or paging, so it returns
        // the total match count across all pages.
        StringBuffer countSql = new StringBuffer();
        countSql.append("select count(*) from (");
        countSql.append(sql);
        countSql.append(") o");

        Object[] array = new Object[paras.size()];
        // The array has exactly paras.size() slots, so toArray fills it in place; array and
        // parasArr therefore hold the same values.
        Object[] parasArr = paras.toArray(array);
        long count = 0;// 总记录数
        if (size == null) {
            count = jdbcTemplate.queryForObject(countSql.toString(), array, Long.class);
        } else {
            // 计数查询不带分页参数
            count = jdbcTemplate.queryForObject(countSql.toString(), Arrays.copyOfRange(array, 0, array.length - 2),
                    Long.class);
        }
        List<StyleVo> result = jdbcTemplate.query(sqlStr.toString(), parasArr, new RowMapper<StyleVo>() {
            @Override
            public StyleVo mapRow(ResultSet rs, int i) throws SQLException {
                StyleVo styleData = new StyleVo();
                styleData.setId(rs.getString("vid"));
                styleData.setTableName(rs.getString("f_table_name"));
                // Upload time is read as a string and parsed; on a ParseException the stack trace
                // is printed, upload time stays unset and the row is still returned.
                try {
                    styleData.setUploadTime(new Date(DateUtils.parseYYYYMMDD(rs.getString("f_upload_time")).getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                styleData.setUserid(rs.getLong("f_userid"));
                styleData.setName(rs.getString("f_name"));
                styleData.setStatus(rs.getInt("f_status"));
                styleData.setTopic(rs.getString("f_topic"));
                styleData.setFabstract(rs.getString("f_abstract"));
                styleData.setSource(rs.getString("f_source"));
                styleData.setThumb(rs.getString("f_thumb"));
                styleData.setBelongser(rs.getString("f_belong_service"));
                styleData.setIsOpen(rs.getString("f_isopen"));
                styleData.setIsApply(rs.getInt("f_isapply"));
                styleData.setStyleId(rs.getString("f_style_id"));
                return styleData;
            }
        });
        map.put("data", result);
        map.put("count", count);
        return map;
    }

    /**
     * 获取时间区间类
     *
     * @param time
     * @return
     */
    private DateRange getTimeRange(String time) {
        // The keywords resolve to ranges around the current date; any other text is treated as a
        // custom "start,end" pair. Null or empty input returns null, though getStyle only calls
        // this with non-empty text.
        if (time != null && !"".equals(time)) {
            if ("this-week".equals(time)) {
                return DateUtils.getWeekRange(new java.util.Date());
            }
            if ("this-month".equals(time)) {
                return DateUtils.getMonthRange(new java.util.Date());
            }
            if ("this-season".equals(time)) {
                return DateUtils.getSeasonRange(new java.util.Date());
            }
            // The end is moved to tomorrow because getStyle compares with <= to_date(end), which
            // is midnight; with today's date as the end, an upload at 15:00 today would fall
            // outside the range.
            if ("recent-year".equals(time)) {
                DateRange d = DateUtils.getLastYearRange(new java.util.Date());
                java.util.Date today = new java.util.Date();
                Calendar c = Calendar.getInstance();
                c.setTime(today);
                c.add(Calendar.DAY_OF_MONTH, 1);// 今天+1天
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                d.setEndTime(sdf.format(c.getTime()));
                return d;
            }
            // 自定义选择范围(horizon = startTime,endTime)
            DateRange range = new DateRange();
            // "start,end" is split on the comma; text with no comma throws
            // ArrayIndexOutOfBoundsException on times[1].
            String[] times = time.split(",");
            range.setStartTime(times[0]);
            range.setEndTime(times[1]);
            return range;
        }
        return null;
    }

    /**
     * 重命名
     * @param set
     * @param name
     * @param i
     * @return
     */
    private String rename(Set set, String name, int i){
        // Tries name(i) and recurses with i+1 until the candidate is not in the set. For set
        // {"a","a(1)"}, name "a" and i=1: "a(1)" is taken, so "a(2)" is returned. Recursion depth
        // grows with the number of consecutive taken suffixes.
        String truename = name + "(" + i + ")";
        if(set.contains(truename)){
            return rename(set, name, ++i);
        }else{
            return truename;
        }
    }

    /**
     * 导出样式
     *
     * @param ids
     * @param userid
     * @throws Exception
     */
    @Override
    public String exportStyle(String ids, Long userid) throws Exception {
        // The same id filter is applied to both tables, relying on the shared id between a
        // style-info row and its vtile-style row.
        String filterParam = "Q_id_S_IN=" + ids;
        List<TbimeCustomStyleInfo> styleInfos = tbimeCustomStyleInfoDao.findAll(new QuerySpecification(filterParam));
        List<TbimeVtileStyle> vtileStyle = tbimeVtileStyleDao.findAll(new QuerySpecification(filterParam));
        // Both lists must be non-empty; they are not matched by index here, since writeToTxt
        // writes them as two separate sections.
        if(styleInfos == null || styleInfos.isEmpty() || vtileStyle == null || vtileStyle.isEmpty()){
            throw new Exception("该数据不存在！");
        }else{
            String downloadUrl = writeToTxt(styleInfos, vtileStyle, userid);
            return downloadUrl;
        }
    }

    /**
     * 将两个对象转换成字符串写入文件，以&-&截断，再以gzipStream写入色带文件供下载
     * @param styleInfos
     * @param vtileStyle
     * @param userid
     * @return
     * @throws IOException
     */
    public String writeToTxt(List<TbimeCustomStyleInfo> styleInfos,
                           List<TbimeVtileStyle> vtileStyle, Long userid) throws IOException {
        StringBuffer styleInfoStr = new StringBuffer();
        BufferedWriter output = null;
        DataOutputStream dos = null;
        String downloadUrl = "";
        try {
            // The file name is "<7 chars>-<userid>-style.dat" directly inside java.io.tmpdir;
            // downloadData and isExportFilePath accept only paths of that shape.
            String filePath = System.getProperty("java.io.tmpdir");
            // A UUID string's first hyphen is at index 8, so the first seven characters are hex
            // digits only and add no extra '-' to the name.
            String key = UUID.randomUUID().toString().substring(0, 7);
            filePath = new File(filePath, key + "-" + userid + "-style.dat").getPath();
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            // Every header and record is compressed separately and appended. parseStyleFile reads
            // the whole file through one GZIPInputStream and splits the text on "&-&", so the
            // section headers must match the strings it compares against.
            dos.write(GzipUtils.compress("tbime_custom_styleinfo&-&", "UTF-8"));

            for (int i = 0; i < styleInfos.size(); i++) {
                String styleInfoString = JSON.toJSONString(styleInfos.get(i)) + "&-&";
                dos.write(GzipUtils.compress(styleInfoString, "UTF-8"));
            }
            dos.write(GzipUtils.compress("tbime_vtile_style&-&", "UTF-8"));
            for (int i = 0; i < vtileStyle.size(); i++) {
                // Only the listed properties are serialized; center is left out and added below
                // only when non-null, and stylecontent is replaced below.
                SimplePropertyPreFilter filter = new SimplePropertyPreFilter(
                        TbimeVtileStyle.class,
                        "id", "name", "styleId", "version", "description", "belongService",
                        "mapstyleJs", "labelstyleJs", "stylecontent", "textures", "createtime",
                        "updatetime", "status", "zoom", "thumb");
                String vtileStyleString = JSON.toJSONString(vtileStyle.get(i),filter);
                JSONObject vtileStyleObj = JSON.parseObject(vtileStyleString);
                if (vtileStyle.get(i).getCenter() != null){
                    vtileStyleObj.put("center", vtileStyle.get(i).getCenter());
                }
                // The style content bytes are Base64-encoded into the JSON text; importStyle
                // decodes this field back to bytes.
                String stylecontent = new String(Base64.getEncoder().encode(vtileStyle.get(i).getStylecontent()));
                vtileStyleObj.put("stylecontent", stylecontent);
                vtileStyleString = JSON.toJSONString(vtileStyleObj) + "&-&";
                dos.write(GzipUtils.compress(vtileStyleString, "UTF-8"));
            }
            downloadUrl= new String(Base64.getEncoder().encode((filePath + "-" + userid).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the file, including JSON or compression errors, reaches
            // the caller as an IOException.
            throw new IOException(e);
        } finally {
            dos.close();
        }
        return downloadUrl;
    }

    /**
     * 载入色带文件，解析出对象的字符串
     * @param file
     * @throws Exception
     */
    @Override
    public Map<String, List<String>> parseStyleFile(MultipartFile file) throws Exception {
        Map<String, List<String>> map = new HashMap<>();
        // Uploads go into a "style" subfolder of the temp directory; isExportFilePath rejects any
        // name containing a path separator, so these files cannot be fetched through downloadData.
        String folderPath = System.getProperty("java.io.tmpdir") + File.separator + "style" + File.separator;
        String key = UUID.randomUUID().toString().substring(0, 7);
        String filePath = folderPath + key + "-styleImport.dat";
        File pathFolder = new File(folderPath);
        if (!pathFolder.exists()) {
            pathFolder.mkdirs();
        }
        File styleFile = new File(filePath);
        if (!styleFile.exists()) {
            styleFile.createNewFile();
        }
        // transferTo writes the uploaded content into styleFile.
        file.transferTo(styleFile);
        InputStreamReader isr = null;
        BufferedReader br = null;
        GZIPInputStream gis = null;
        ByteArrayOutputStream bos = null;
        List<String> styleInfoString = new ArrayList<>();
        List<String> vtileStyleSrings = new ArrayList<>();
        try {
            gis = new GZIPInputStream(new FileInputStream(styleFile));
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            // The whole decompressed content is collected in memory, 1024 bytes per read.
            while ((len = gis.read(buf, 0, 1024)) != -1){
                bos.write(buf,0,len);
            }
            byte[] bytes = bos.toByteArray();
            // Decoded as UTF-8, the charset writeToTxt compresses with.
            String result = bos.toString("UTF-8");
            String[] results = result.split("&-&");
            // type acts as a section marker: 0 before any header, so leading pieces are dropped; 1
            // after the style-info header and 2 after the vtile-style header. For
            // "tbime_custom_styleinfo&-&A&-&tbime_vtile_style&-&B&-&", split drops the trailing
            // empty piece and yields lists [A] and [B].
            Integer type = 0;
            for (int i = 0; i < results.length; i++) {
                if(results[i].equals("tbime_custom_styleinfo")){
                    type = 1;
                }else if(results[i].equals("tbime_vtile_style")){
                    type = 2;
                } else {
                    if(type == 1){
                        styleInfoString.add(results[i]);
                    }else if(type == 2){
                        vtileStyleSrings.add(results[i]);
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }
        // importStyle pairs the lists by index, so both must be non-empty and the same size.
        if(styleInfoString.isEmpty() || vtileStyleSrings.isEmpty()){
            throw new Exception("您上传的样式文件有误");
        }else if(styleInfoString.size() != vtileStyleSrings.size()){
            throw new Exception("您上传的文件内容有误");
        }else{
            map.put("styleInfoStrings", styleInfoString);
            map.put("vtileStyleSrings", vtileStyleSrings);
        }
        return map;
    }

    /**
     * 样式导入
     * @param map
     * @param userid
     * @return
     * @throws Exception
     */
    @Override
    public Map<String, Object> importStyle(Map<String, List<String>> map, Long userid) throws Exception {
        // Every record either succeeds or throws, so when the method returns, successCount equals
        // totalCount.
        Map<String, Object> data = new HashMap<>();
        List<String> names = new ArrayList<>();
        Integer successCount = 0;
        Integer totalCount = 0;
        List<String> styleInfoStrings = map.get("styleInfoStrings");
        List<String> vtileStyleSrings = map.get("vtileStyleSrings");
        List<TbimeCustomStyleInfo> styleInfos = new ArrayList<>();
        List<TbimeVtileStyle> vtileStyles = new ArrayList<>();
        totalCount = styleInfoStrings.size();
        for (int i = 0; i < styleInfoStrings.size(); i++) {
            TbimeCustomStyleInfo tbimeCustomStyleInfo = JSON.parseObject(styleInfoStrings.get(i), TbimeCustomStyleInfo.class);
            Long tmpUserid = tbimeCustomStyleInfo.getUserid();
            JSONObject vtileStyleObj = JSON.parseObject(vtileStyleSrings.get(i));
            // Reverses the Base64 encoding writeToTxt applied to the style content.
            byte[] stylecontent = Base64.getDecoder().decode(vtileStyleObj.get("stylecontent").toString());
            String wkt = null;
            if (vtileStyleObj.get("center") != null) {
                wkt = vtileStyleObj.get("center").toString();
            }
            // These fields are removed before mapping to TbimeVtileStyle and are set explicitly
            // further down rather than taken from the JSON.
            vtileStyleObj.remove("createtime");
            vtileStyleObj.remove("updatetime");
            vtileStyleObj.remove("stylecontent");
            vtileStyleObj.remove("center");
            String vtile = JSON.toJSONString(vtileStyleObj);
            TbimeVtileStyle tbimeVtileStyle = JSON.parseObject(vtile, TbimeVtileStyle.class);
            Map<String,List<String>> result = checkStyleIdExist(vtileStyleObj, userid);
            java.util.Date createTime = new java.util.Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Any existing exact or suffixed match triggers renaming from (1): with existing names
            // ["x","x(1)"] the import is saved as "x(2)".
            if(result.get("name") != null && !result.get("name").isEmpty()){
                // 1、先看看名字是否有重复
                Set<String> nameSet = new HashSet<>();
                nameSet.addAll(result.get("name"));
                String trueName = rename(nameSet, tbimeVtileStyle.getName(), 1);
                tbimeVtileStyle.setName(trueName);
            }
            // Style ids are renamed the same way, but clashes are only counted within the same
            // belongService.
            if(result.get("styleId") != null && !result.get("styleId").isEmpty()){
                // 2、再看看styleid是否有重复
                Set<String> styleIdSet = new HashSet<>();
                styleIdSet.addAll(result.get("styleId"));
                String trueStyleId = rename(styleIdSet, tbimeVtileStyle.getStyleId(), 1);
                tbimeVtileStyle.setStyleId(trueStyleId);
            }
            // The WKT is parsed only to check it; a parse failure throws before executeStyle runs,
            // so no record from this file is saved.
            if (wkt != null) {
                WKTReader reader = new WKTReader();
                reader.read(wkt);
                tbimeVtileStyle.setCenter(wkt);
            }
            // One UUID becomes the id of both rows, linking the vtile style and its style info.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            tbimeVtileStyle.setId(uuid);
            tbimeVtileStyle.setCreatetime(new java.util.Date());
            tbimeVtileStyle.setUpdatetime(new java.util.Date());
            tbimeVtileStyle.setStylecontent(stylecontent);
            // Imported styles start at status 0; commitStyle sets status 1.
            tbimeVtileStyle.setStatus(0);
            vtileStyles.add(tbimeVtileStyle);
            tbimeCustomStyleInfo.setId(uuid);
            // Ownership is reassigned to the importing user, whatever user id the file carried.
            tbimeCustomStyleInfo.setUserid(userid);
            styleInfos.add(tbimeCustomStyleInfo);
            successCount++;
        }
        // All records are saved only after every one has been parsed and renamed.
        executeStyle(styleInfos, vtileStyles, userid);
        data.put("successCount", successCount);
        data.put("totalCount", totalCount);
        return data;
    }

    /**
     * Returns the user's existing names and style ids equal to the given ones or shaped as
     * value(...), for rename to avoid. For name "x", the pattern "x(%)" matches "x(1)" and
     * "x(12)".
     */
    public Map<String, List<String>> checkStyleIdExist(JSONObject vtileStyleObj, Long userid) {
        Map<String, List<String>> result = new HashMap<>();
        String styleId = vtileStyleObj.get("styleId").toString();
        String name = vtileStyleObj.get("name").toString();
        String belongservice = vtileStyleObj.get("belongService").toString();
        //查询f_name
        String selectName = "SELECT f_name FROM v_tbime_custom_style t WHERE t.f_userid = ? and (t.f_name like ? OR t.f_name = ?)";
        List<String> nameData = jdbcTemplate.queryForList(selectName, String.class, userid, name + "(%)", name);
        //查询f_styleid
        String selectStyleId = "SELECT f_style_id FROM v_tbime_custom_style t WHERE t.f_userid = ? and  t.f_belong_service = ? and ( t.f_style_id like ? or t.f_style_id = ? )";
        // Style-id clashes are looked up only within the record's belongService.
        List<String> styleData = jdbcTemplate.queryForList(selectStyleId, String.class, userid, belongservice, styleId + "(%)", styleId);
        result.put("name", nameData);
        result.put("styleId", styleData);
        return result;
    }

    /**
     * The two lists are paired by index and must be the same length; each style's content is sent
     * to the engine right after both of its rows are saved.
     */
    public void executeStyle(List<TbimeCustomStyleInfo> styleInfos,List<TbimeVtileStyle> vtileStyles, Long userid) throws Exception {
        for (int i = 0; i < styleInfos.size(); i++) {
            TbimeCustomStyleInfo tbimeCustomStyleInfo = styleInfos.get(i);
            TbimeVtileStyle tbimeVtileStyle = vtileStyles.get(i);
            tbimeCustomStyleInfoDao.save(tbimeCustomStyleInfo);
            tbimeVtileStyleDao.save(tbimeVtileStyle);
            baseStyleService.saveStyle2Engine(tbimeVtileStyle.getBelongService(),tbimeVtileStyle.getStyleId(), tbimeVtileStyle.getStylecontent());
        }
    }

    /**
     * 提交样式
     * @param ids
     */
    @Override
    public void commitStyle(String ids, Long userId) throws Exception {
        // Vtile-style rows get status 1 and a new update time; the style-info rows are saved
        // unchanged.
        String queryFilter = "Q_id_S_IN=" + ids;
        List<TbimeVtileStyle> tbimeVtileStyle = tbimeVtileStyleDao.findAll(new QuerySpecification(queryFilter));
        List<TbimeCustomStyleInfo> tbimeCustomStyleInfo = tbimeCustomStyleInfoDao.findAll(new QuerySpecification(queryFilter));
        for (int i = 0; i < tbimeVtileStyle.size(); i++) {
            tbimeVtileStyle.get(i).setStatus(1);
            tbimeVtileStyle.get(i).setUpdatetime(new java.util.Date());
        }
        tbimeVtileStyleDao.saveAll(tbimeVtileStyle);
        tbimeCustomStyleInfoDao.saveAll(tbimeCustomStyleInfo);
    }

    @Override
    public boolean editService(String ids, String name) throws Exception {
        Boolean boo = true;
        String queryFilter = "Q_id_S_IN=" + ids;
        List<TbimeVtileStyle> data = tbimeVtileStyleDao.findAll(new QuerySpecification(queryFilter));
        if (data == null || data.size() == 0) {
            throw new Exception("该数据不存在！");
        } else {
            for (int i = 0; i < data.size(); i++) {
                TbimeVtileStyle tbimeVtileStyle = data.get(i);
                tbimeVtileStyle.setBelongService(name);
                tbimeVtileStyleDao.save(tbimeVtileStyle);
            }
        }
        return boo;
    }

    /**
     * 下载导出文件
     *
     * @param key
     * @param userid
     * @return
     * @throws Exception
     */
    @Override
    public File downloadData(String key, Long userid) throws Exception {
        // For a key decoding to "/tmp/ab12cd3-42-style.dat-42", the text after the last '-' gives
        // user "42" and the rest gives the path.
        String keyStr = new String(Base64.getDecoder().decode(key.getBytes(StandardCharsets.UTF_8)));
        String filePath = keyStr.substring(0, keyStr.lastIndexOf("-"));
        String fileUserId = keyStr.substring(keyStr.lastIndexOf("-") + 1);
        if (!userid.toString().equals(fileUserId)) {
            throw new Exception("您没有权限获取该数据！");
        } else {
            // Beyond the owner check, the path must name a file directly in the temp directory and
            // end with "-<userid>-style.dat", the shape writeToTxt produces.
            if (!isExportFilePath(filePath) || !filePath.endsWith("-" + userid + "-style.dat")) {
                throw new Exception("您要下载的数据不存在！");
            }
            File file = new File(filePath);
            if (!file.exists()) {
                throw new Exception("您要下载的数据不存在！");
            } else {
                return file;
            }
        }
    }

    /**
     * 判断路径是否为导出样式时在临时目录下生成的文件
     * @param filePath
     * @return
     */
    private boolean isExportFilePath(String filePath) {
        // File.getPath normalizes the temp directory and a separator is appended, so filePath must
        // lie under it.
        String tmpDir = new File(System.getProperty("java.io.tmpdir")).getPath() + File.separator;
        if (tmpDir == null || filePath == null || !filePath.startsWith(tmpDir)) {
            return false;
        }
        // The remainder must end with "-style.dat" and contain no '/', '\\' or NUL, which
        // restricts accepted paths to files directly inside the temp directory.
        String fileName = filePath.substring(tmpDir.length());
        return fileName.endsWith("-style.dat")
                && fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && fileName.indexOf('\0') < 0;
    }
}
