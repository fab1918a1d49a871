/*
 * Turns a style-tree JSON document into an Excel workbook with two sheets, one for label styles
 * and one for feature styles, each with a two-row header and one row per exported style node.
 * export drives everything in order: it clears the shared lists and depth counters, lets
 * parseStyle and parseChildren walk the tree and fill those lists through addToList, then writes
 * the headers and the rows. Both the header writers and the row writers lay out columns from
 * maxFiles and maxSubFiles, so the whole tree must be parsed before any sheet cell is written. The
 * per-type row helpers place their cells at offsets from tempIndex, which list2Excel sets for each
 * row before calling them.
 */
package com.garralin.rescenter.style.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.style.bean.exceltool.Line;
import com.garralin.rescenter.style.bean.exceltool.LineLabel;
import com.garralin.rescenter.style.bean.exceltool.Ploygen;
import com.garralin.rescenter.style.bean.exceltool.PointLabel;
import com.garralin.rescenter.style.bean.exceltool.StyleBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single shared exporter. The lists and counters below are instance state, so every export reuses
 * them and resets them first; export is synchronized, so only one export uses them at a time.
 */
public class Style2ExcelUtils {

    /**
     * Created on the first getInstance call and then kept for the life of the class; null until
     * that first call.
     */
    private static Style2ExcelUtils style2ExcelUtils = null;

    private Style2ExcelUtils() {
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Style nodes whose JSON has no labelType, kept in the order the tree walk met them;
     * list2Excel writes them to the "要素" sheet.
     */
    private final List<StyleBean> featureList = new ArrayList<>();

    /**
     * Style nodes whose JSON carries a non-empty labelType, in tree order; list2Excel writes them
     * to the "注记" sheet.
     */
    private final List<StyleBean> labelList = new ArrayList<>();

    /**
     * Largest number of folders seen above a style, taken over both lists; every row and both
     * headers reserve this many folder columns, so rows with shorter folder paths get blank cells
     * to keep later columns aligned.
     */
    private int maxFiles = 0;

    /**
     * Same as maxFiles but for folders nested inside a style, which become the parent-style folder
     * columns after the style column.
     */
    private int maxSubFiles = 0;

    /**
     * Column base for the type-specific helpers, equal to maxFiles + maxSubFiles - 4, so base + 10
     * lands on maxFiles + maxSubFiles + 6, the first column after the data filter column. Example:
     * maxFiles 2 and maxSubFiles 1 give -1, so offset 10 is column 9. It can be negative, but the
     * smallest offset any helper adds is 10, so no column index goes below zero.
     */
    private int tempIndex;

    /**
     * Synchronized on the class so two first callers cannot each build an instance; every later
     * call returns the stored one.
     */
    public static synchronized Style2ExcelUtils getInstance(){
        if (style2ExcelUtils != null){
            return style2ExcelUtils;
        }
        style2ExcelUtils = new Style2ExcelUtils();
        return style2ExcelUtils;
    }

    /**
     * The whole run holds the instance lock, so concurrent callers wait instead of interleaving
     * their use of the shared lists and counters. Any failure on the way, including malformed JSON
     * or a non-numeric line width, is logged and rethrown as BusinessException carrying only the
     * message text.
     */
    public synchronized void export(String styleJson,String excelFilePath){

        FileOutputStream outputStream = null;
        try {
            logger.info("开始处理样式文件");
            long startTime = System.currentTimeMillis();
            XSSFWorkbook workbook = new XSSFWorkbook();
            // Created before the feature sheet, so the label sheet is the workbook's first tab.
            XSSFSheet labelSheet = workbook.createSheet("注记");
            XSSFSheet featureSheet = workbook.createSheet("要素");

            //清除上一次导出的数据
            labelList.clear();
            featureList.clear();
            // The depth counters only ever grow inside addToList, so without this reset a previous
            // export's deeper paths would widen this export's columns. Parsing follows the reset
            // and has to come before the header and row writers, which read these counters.
            maxFiles = 0;
            maxSubFiles = 0;

            //解析样式
            parseStyle(styleJson);
            //获取表格格式
            XSSFCellStyle style = workbook.createCellStyle();
            //设置颜色
            style.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
            // This one style object is shared by every header cell of both sheets; data rows are
            // written without any cell style.
            style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);

            //对齐
            style.setAlignment(XSSFCellStyle.ALIGN_CENTER);
            style.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
            //设置边框
            style.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            style.setBorderTop(XSSFCellStyle.BORDER_THIN);
            style.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            style.setBorderRight(XSSFCellStyle.BORDER_THIN);
            //设置边框颜色
            style.setBottomBorderColor(HSSFColor.BLACK.index);
            style.setLeftBorderColor(HSSFColor.BLACK.index);
            style.setTopBorderColor(HSSFColor.BLACK.index);
            style.setRightBorderColor(HSSFColor.BLACK.index);
            XSSFFont font = workbook.createFont();
            //设置字体为白色
            font.setColor(HSSFColor.WHITE.index);
            // The white font set above is applied to header cells only, through addExcelTitle, on
            // top of the light blue fill.
            style.setFont(font);

            //写入标题
            addExcelTitle(labelSheet,featureSheet,style);

            //注记
            list2Excel(labelList,labelSheet);
            //要素
            list2Excel(featureList,featureSheet);


            // An existing file at the path is deleted and recreated, so each export replaces the
            // previous output instead of appending; missing parent folders are created first.
            File writeFile = new File(excelFilePath);
            if (writeFile.exists()){
                writeFile.delete();
            }
            writeFile.getParentFile().mkdirs();
            writeFile.createNewFile();
            outputStream = new FileOutputStream(writeFile);
            workbook.write(outputStream);
            // The workbook is written in one go after both sheets are complete; nothing reaches
            // the file before this point.
            outputStream.flush();

            long endTime = System.currentTimeMillis();
            // Elapsed time in seconds, for example 1500 ms is logged as 1.5s.
            logger.info("样式文件转换完成，用时" + ((double)endTime-startTime)/1000 + "s");
        } catch (Exception e) {
            logger.error("样式文件转换失败：",e);
            // The original exception and stack trace stay only in the log; callers receive just
            // the message.
            throw new BusinessException(e.getMessage());
        }finally {
            // Runs after both success and failure; a close error is printed and swallowed, so it
            // never replaces the export's own result or exception.
            if (outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析样式,生产供Excel所用数据
     **/
    private void parseStyle(String styleJson){
        // OrderedField keeps the JSON key order, so levels and their children become rows in
        // document order rather than hash order. The input must hold a top-level "styles" object
        // whose values are arrays keyed by level.
        JSONObject jsonObject = JSONObject.parseObject(styleJson, Feature.OrderedField);
        JSONObject stylesJObj = jsonObject.getJSONObject("styles");
        for (String levelStr : stylesJObj.keySet()) {
            JSONArray levelJArr = stylesJObj.getJSONArray(levelStr);
            // Each level starts the walk with empty group, folder path, style and sub-folder path.
            parseChildren(levelJArr,levelStr,"","","","");
        }
    }

    /**
     * Depth-first walk that carries the context down the tree: group is the nearest enclosing
     * group name, style the nearest enclosing style, and files and subFiles are comma-prefixed
     * folder paths, folders met before a style going into files and folders inside a style into
     * subFiles. Every node needs a children array, empty for a leaf. Example: folder A, folder B,
     * style S, folder C, substyle T records S with files ",A,B", then T with files ",A,B", style S
     * and subFiles ",C".
     */
    private void parseChildren(JSONArray jChildren,String levelStr,String group,String files,String style,String subFiles) {
        for (Object item : jChildren) {
            JSONObject jItem = (JSONObject) item;
            String type = jItem.getString("type");
            String name = jItem.getString("name");
            // Leaves: a substyle is recorded under its enclosing style and sub-folder path, a
            // style as itself with no sub-folders; leaf groups and folders produce no row.
            if(jItem.getJSONArray("children").isEmpty()){
                if("substyle".equals(type)){
                    addToList(levelStr,group,files,style,subFiles,name,jItem);
                }else if("style".equals(type)){
                    addToList(levelStr,group,files,name,"","",jItem);
                }
            }else {
                // A style with children is recorded first, then becomes the enclosing style for
                // its subtree, which also switches any deeper folders over to subFiles.
                if ("style".equals(type)) {
                    addToList(levelStr,group,files,name,"","",jItem);
                    parseChildren(jItem.getJSONArray("children"),levelStr,group,files,name,subFiles);
                } else if ("group".equals(type)) {
                    // A group only changes the group name; folder paths and style pass through
                    // unchanged, and an inner group replaces an outer one.
                    parseChildren(jItem.getJSONArray("children"),levelStr,name,files,style,subFiles);
                } else if ("files".equals(type)) {
                    // An empty style means no style above this folder yet, so the name extends the
                    // outer folder path; otherwise it extends the path inside the style. Nodes of
                    // any other type, including substyles that have children, are neither recorded
                    // nor descended into.
                    if (StringUtils.isEmpty(style)){
                        parseChildren(jItem.getJSONArray("children"), levelStr, group, files + "," + name, style, subFiles);
                    }else {
                        parseChildren(jItem.getJSONArray("children"), levelStr, group, files, style, subFiles + "," + name);
                    }
                }
            }
        }
    }

    /**
     * Builds one bean from the current context and routes it by labelType. Paths arrive as ",A,B",
     * so splitting gives an empty first entry that remove(0) drops, leaving [A, B]; a path with no
     * comma means no folders and yields an empty list. Each list size can raise maxFiles or
     * maxSubFiles, which later fixes the column count of both sheets.
     */
    private void addToList(String levelStr,String group,String files,String style,String subFiles,String substyle,
                           JSONObject jItem){

        // Nodes marked as picked-data styles are dropped before any state changes, so they neither
        // add a row nor raise the depth counters.
        if ("true".equals(jItem.getString("isPickData"))){//拾取数据样式不能导入
            return;
        }
        StyleBean bean = new StyleBean();
        //level
        bean.setLevel(levelStr);
        //group
        bean.setGroupName(group);
        //files
        if(files.contains(",")){
            List<String> filesList = new ArrayList<>(Arrays.asList(files.split(",")));
            filesList.remove(0);
            // Keeps the running maximum, for example a path [A, B] raises maxFiles from 1 to 2 and
            // a later [A] leaves it at 2.
            maxFiles = filesList.size() > maxFiles ? filesList.size() : maxFiles;
            bean.setFilesName(filesList);
        }else {
            bean.setFilesName(new ArrayList<>());
        }


        //style
        bean.setStyleName(style);

        //files_style
        if(subFiles.contains(",")){
            List<String> subFilesList = new ArrayList<>(Arrays.asList(subFiles.split(",")));
            subFilesList.remove(0);
            // Same running maximum for folders inside a style; both maxima are shared by the label
            // and feature sheets.
            maxSubFiles = subFilesList.size() > maxSubFiles ? subFilesList.size() : maxSubFiles;
            bean.setStyleFilesName(subFilesList);
        }else {
            bean.setStyleFilesName(new ArrayList<>());
        }


        //style
        bean.setStyle(jItem);

        //substyle
        bean.setSubStyleName(substyle);

        //不同类型要素解析
        if (StringUtils.isNotEmpty(jItem.getString("labelType"))){
            // A non-empty labelType sends the node to the label sheet; an absent or empty one
            // sends it to the feature sheet.
            labelList.add(bean);
        }else {
            featureList.add(bean);
        }
    }

    /**
     * Writes one row per bean starting at row index 2, below the two header rows. Layout: column 0
     * is the level with "级" appended, columns 1 to maxFiles the folder path, then group, style,
     * maxSubFiles sub-folder cells, substyle, layer, and filter at maxFiles + maxSubFiles + 5.
     * Example with maxFiles 2 and maxSubFiles 1: level 0, folders 1–2, group 3, style 4,
     * sub-folder 5, substyle 6, layer 7, filter 8.
     */
    private void list2Excel(List<StyleBean> list,XSSFSheet sheet){

        for (int j = 0;j < list.size();j++){
            StyleBean bean = list.get(j);
            JSONObject jStyle = bean.getStyle();
            XSSFRow row = sheet.createRow(j + 2);
            //字段赋值
            XSSFCell Level = row.createCell(0);
            Level.setCellValue(bean.getLevel() + "级");

            // Every folder column is created even for shorter paths, with empty strings past the
            // bean's own depth, so the following columns line up across rows.
            for(int i = 0; i < maxFiles;i++){
                XSSFCell files = row.createCell(i + 1);
                if(i < bean.getFilesName().size()){
                files.setCellValue(bean.getFilesName().get(i));
                }else {
                    files.setCellValue("");
                }
            }

            XSSFCell group = row.createCell(maxFiles + 1);
            group.setCellValue(bean.getGroupName());

            XSSFCell style = row.createCell(maxFiles + 2);
            style.setCellValue(bean.getStyleName());

            // Sub-folder columns start right after the style column and are padded with empty
            // strings the same way.
            for (int i = 0; i < maxSubFiles; i++){
                XSSFCell subFile = row.createCell(maxFiles + 2 + i + 1);
                if(i < bean.getStyleFilesName().size()){
                    subFile.setCellValue(bean.getStyleFilesName().get(i));
                }else {
                    subFile.setCellValue("");
                }
            }

            XSSFCell subStyle = row.createCell(maxFiles + maxSubFiles + 3);
            subStyle.setCellValue(bean.getSubStyleName());
            // Recomputed for each row but constant within one export, because the maxima stop
            // changing once parsing ends; the helpers below read it and must only run after this
            // assignment.
            tempIndex = maxFiles + maxSubFiles + 4 - 8;

            XSSFCell layer = row.createCell(maxFiles + maxSubFiles + 4);
            layer.setCellValue(jStyle.getString("layer"));

            XSSFCell filter = row.createCell(maxFiles + maxSubFiles + 5);
            filter.setCellValue(jStyle.getString("filter"));

            // Without a non-empty "style" array only the shared columns are written and no type
            // helper runs for this row.
            if (jStyle.getJSONArray("style") == null || jStyle.getJSONArray("style").isEmpty()) {continue;}
            String labelType = jStyle.getString("labelType");
            String iconType = jStyle.getString("iconType");
            // Checked in this order, so an unlabelled iconType containing "line" is treated as a
            // line even if it also contains "polygon". Unlabelled rows need an iconType. Label
            // rows whose labelType is neither "point" nor "line" keep only the shared columns.
            if(StringUtils.isEmpty(labelType) && iconType.contains("line")){
                //线要素解析
                parseLine(row,jStyle);
            }else if(StringUtils.isEmpty(labelType) && iconType.contains("polygon")){
                //面要素解析
                parsePlogyen(row,jStyle);
            }else if("point".equals(labelType)){
                //点注记
                parsePointLabel(row, jStyle);
            }else if ("line".equals(labelType)) {
                // Line labels use offsets 38 to 87 and point labels 10 to 37, so both kinds share
                // the label sheet's columns without overlapping.
                parseLineLabel(row, jStyle);
            }
        }

    }

    // 获取左边线
    private void leftParseLine(XSSFRow row,  JSONObject jItem,  Line linePanel)
    {
        // Fills the first line-feature block at offsets 10–17, from the avoid field through
        // opacity. The avoid weight goes through getTrueNum, so a missing or empty weight becomes
        // "0"; with no avoid object at all the weight is "0" and the field cell is created but
        // stays blank.
        XSSFCell avoidField = row.createCell(tempIndex + 10); //权重字段
        XSSFCell avoidWeight = row.createCell(tempIndex + 11); //权重值
        if (jItem.getJSONObject("avoid")!= null){
            String avoidFieldStr = jItem.getJSONObject("avoid").getString("avoidField");
            String avoidWeightStr = jItem.getJSONObject("avoid").getString("avoidWeight");
            avoidWeight.setCellValue(getTrueNum(avoidWeightStr));
            avoidField.setCellValue(avoidFieldStr);
        }else {
            avoidWeight.setCellValue("0");
        }

        // Width is copied as the raw string here, unlike rightParseLine, which reformats it.
        XSSFCell StrokeWidth = row.createCell(tempIndex + 12); //宽度
        StrokeWidth.setCellValue(linePanel.getStrokeWidth());
        XSSFCell strokeColor = row.createCell(tempIndex + 13); //颜色
        strokeColor.setCellValue(linePanel.getStrokeColor());
        XSSFCell dash = row.createCell(tempIndex + 14); //虚线
        dash.setCellValue(linePanel.getDash());
        XSSFCell sparsity = row.createCell(tempIndex + 15); //平滑因子
        sparsity.setCellValue(linePanel.getSparsity());
        XSSFCell lineCaplineJoin = row.createCell(tempIndex + 16); //线帽连接
        // Cap and join share one cell: cap alone writes the cap, join alone writes the join, both
        // give "cap,join" such as "round,miter"; with neither the cell is created but holds no
        // value.
        if (StringUtils.isNotEmpty(linePanel.getLineCap()) || StringUtils.isNotEmpty(linePanel.getLineJoin()))
        {
            if (StringUtils.isNotEmpty(linePanel.getLineCap()) && StringUtils.isEmpty(linePanel.getLineJoin()))
            {
                lineCaplineJoin.setCellValue(linePanel.getLineCap());
            }
            else if (StringUtils.isEmpty(linePanel.getLineCap()) && StringUtils.isNotEmpty(linePanel.getLineJoin()))
            {
                lineCaplineJoin.setCellValue(linePanel.getLineJoin());
            }
            else
            {
                lineCaplineJoin.setCellValue(linePanel.getLineCap() + "," + linePanel.getLineJoin());
            }

        }
        XSSFCell strokeOpacity = row.createCell(tempIndex + 17); //透明度
        strokeOpacity.setCellValue(linePanel.getStrokeOpacity());
    }

    // 获取右边线
    private void rightParseLine(XSSFRow row,  JSONObject jItem,  Line linePanel)
    {
        // Fills the second line-feature block at offsets 18–22, the border width, colour, dash,
        // cap/join and opacity columns of the header.
        XSSFCell strokeWidth = row.createCell(tempIndex + 18); //宽度
        // Width must parse as a number and is rewritten with two decimals, so "1.5" becomes "1.50"
        // and "3" becomes "3.00". A null or non-numeric width throws here, and export turns that
        // into a BusinessException.
        Double cny = Double.parseDouble(linePanel.getStrokeWidth());
        DecimalFormat df = new DecimalFormat("0.00");
        strokeWidth.setCellValue(df.format(cny));
        XSSFCell strokeColor = row.createCell(tempIndex + 19); //颜色
        strokeColor.setCellValue(linePanel.getStrokeColor());
        XSSFCell dash = row.createCell(tempIndex + 20); //虚线
        dash.setCellValue(linePanel.getDash());
        XSSFCell lineCaplineJoin = row.createCell(tempIndex + 21); //线帽连接
        // Same cap/join rule as in leftParseLine, written at offset 21.
        if (StringUtils.isNotEmpty(linePanel.getLineCap()) || StringUtils.isNotEmpty(linePanel.getLineJoin()))
        {
            if (StringUtils.isNotEmpty(linePanel.getLineCap()) && StringUtils.isEmpty(linePanel.getLineJoin()))
            {
                lineCaplineJoin.setCellValue(linePanel.getLineCap());
            }
            else if (StringUtils.isEmpty(linePanel.getLineCap()) && StringUtils.isNotEmpty(linePanel.getLineJoin()))
            {
                lineCaplineJoin.setCellValue(linePanel.getLineJoin());
            }
            else
            {
                lineCaplineJoin.setCellValue(linePanel.getLineCap() + "," + linePanel.getLineJoin());
            }
        }
        XSSFCell strokeOpacity = row.createCell(tempIndex + 22); //透明度
        strokeOpacity.setCellValue(linePanel.getStrokeOpacity());
    }

    /**
     * Fills the polygon columns using only the first entry of the "style" array; further entries
     * are ignored. Offsets 23–33 hold the polygon settings and 34–38 the texture block, matching
     * the header's polygon and texture groups.
     */
    private void parsePlogyen(XSSFRow row,JSONObject jItem){
        JSONArray ja = jItem.getJSONArray("style");
        if (ja == null || ja.isEmpty()) {return;}
        int j = 0;
        JSONObject style = (JSONObject) ja.get(j);
        Ploygen ploygen = style.toJavaObject(Ploygen.class);
        XSSFCell avoidField = row.createCell(tempIndex + 23); //权重字段
        XSSFCell avoidWeight = row.createCell(tempIndex + 24); //权重值
        // Same avoid handling as leftParseLine, but into offsets 23 and 24.
        if (jItem.getJSONObject("avoid")!= null){
            String avoidFieldStr = jItem.getJSONObject("avoid").getString("avoidField");
            String avoidWeightStr = jItem.getJSONObject("avoid").getString("avoidWeight");
            avoidWeight.setCellValue(getTrueNum(avoidWeightStr));
            avoidField.setCellValue(avoidFieldStr);
        }else {
            avoidWeight.setCellValue("0");
        }

        XSSFCell fillColor = row.createCell(tempIndex + 25); //颜色
        fillColor.setCellValue(ploygen.getFillColor());
        XSSFCell fillOpacity = row.createCell(tempIndex + 26); //透明度
        fillOpacity.setCellValue(ploygen.getFillOpacity());
        XSSFCell shadowColor = row.createCell(tempIndex + 27); //阴影
        shadowColor.setCellValue(ploygen.getShadowColor());
        XSSFCell shadowHight = row.createCell(tempIndex + 28); //阴影宽度
        shadowHight.setCellValue(ploygen.getShadowHight());
        XSSFCell sparsity = row.createCell(tempIndex + 29); //平滑因子
        sparsity.setCellValue(ploygen.getSparsity());

        // Border columns 30–33 are created only when stroke is exactly "true"; for any other value
        // those cells are never created.
        if ("true".equals(ploygen.getStroke()))
        {
            XSSFCell strokeWidth = row.createCell(tempIndex + 30); //边框线宽
            strokeWidth.setCellValue(ploygen.getStrokeWidth());
            XSSFCell dash = row.createCell(tempIndex + 31); //边框虚线
            dash.setCellValue(ploygen.getDash());
            XSSFCell strokeColor = row.createCell(tempIndex + 32); //边框颜色
            strokeColor.setCellValue(ploygen.getStrokeColor());
            XSSFCell strokeOpacity = row.createCell(tempIndex + 33); //透明度
            strokeOpacity.setCellValue(ploygen.getStrokeOpacity());
        }
        // With a texture the bean's own ratio and spacing are written; without one the texture
        // cell is skipped and the defaults "1", "0" and "0" fill ratio and spacing. In both
        // branches an empty cross value is written as "false".
        if (StringUtils.isNotEmpty(ploygen.getTexture()))
        {
            XSSFCell texture = row.createCell(tempIndex + 34); //图标
            texture.setCellValue(ploygen.getTexture());
            XSSFCell textureratio = row.createCell(tempIndex + 35); //放大倍数
            textureratio.setCellValue(ploygen.getTextureratio());
            XSSFCell xspace = row.createCell(tempIndex + 36); //横向间隔
            xspace.setCellValue(ploygen.getXspace());
            XSSFCell yspace = row.createCell(tempIndex + 37); //纵向间隔
            yspace.setCellValue(ploygen.getYspace());
            XSSFCell cross = row.createCell(tempIndex + 38); //交叉排序
            cross.setCellValue(StringUtils.isEmpty(ploygen.getCross()) ? "false" : ploygen.getCross());
        }
        else
        {
            XSSFCell textureratio = row.createCell(tempIndex + 35); //放大倍数
            textureratio.setCellValue("1");
            XSSFCell xspace = row.createCell(tempIndex + 36); //横向间隔
            xspace.setCellValue("0");
            XSSFCell yspace = row.createCell(tempIndex + 37); //纵向间隔
            yspace.setCellValue("0");
            XSSFCell cross = row.createCell(tempIndex + 38); //交叉排序
            cross.setCellValue(StringUtils.isEmpty(ploygen.getCross()) ? "false" : ploygen.getCross());
        }
    }

    /**
     * Unlike the polygon and label helpers, every entry of the "style" array is handled. Stroke
     * "false" with non-empty sparsity, or stroke "true" with sparsity not exactly "", fills the
     * left block; stroke "false" with empty sparsity, or "true" with sparsity "", fills the right
     * block. Entries with any other stroke value are skipped, and a later entry for the same block
     * writes over the earlier one's cells.
     */
    private void parseLine(XSSFRow row,JSONObject jItem){
        for (int j = 0;j < jItem.getJSONArray("style").size(); j++){
            JSONObject style = (JSONObject) jItem.getJSONArray("style").get(j);
            Line linePanel = style.toJavaObject(Line.class);
            if("false".equals(linePanel.getStroke()) && linePanel.getSparsity().length() > 0)
            {
                // 获取左边线
                leftParseLine(row,  jItem , linePanel);
            }
            else if("false".equals(linePanel.getStroke()))
            {
                // 获取右边线
                rightParseLine(row,  jItem , linePanel);
            }
            else if ("true".equals(linePanel.getStroke()) && "".equals(linePanel.getSparsity()))
            {
                rightParseLine(row,  jItem , linePanel);
            }
            else if("true".equals(linePanel.getStroke()))
            {
                // 获取左边线
                leftParseLine(row,  jItem , linePanel);
            }
        }

    }

    /**
     * Fills the line-label columns at offsets 38–70 and the road-code columns at 71–87, using only
     * the first entry of the "style" array.
     */
    private void parseLineLabel(XSSFRow row,JSONObject jItem){
        JSONArray ja = jItem.getJSONArray("style");
        if (ja == null || ja.isEmpty()) {return;}
        int j = 0;
        JSONObject style = (JSONObject) ja.get(j);
        LineLabel lineLabel = style.toJavaObject(LineLabel.class);
        XSSFCell labelfield = row.createCell(tempIndex + 38); //注记字段
        labelfield.setCellValue(lineLabel.getLabelfield());
        XSSFCell lineFillStyle = row.createCell(tempIndex + 39); //字体颜色
        lineFillStyle.setCellValue(lineLabel.getLineFillStyle());
        XSSFCell lineFillFontS = row.createCell(tempIndex + 40); //字体样式
        lineFillFontS.setCellValue(lineLabel.getLineFillFontS());
        XSSFCell lineFillFontStyle = row.createCell(tempIndex + 41); //注记字体
        lineFillFontStyle.setCellValue(lineLabel.getLineFillFontStyle());
        XSSFCell lineFillFontSize = row.createCell(tempIndex + 42); //字体大小
        lineFillFontSize.setCellValue(lineLabel.getLineFillFontSize());
        XSSFCell lineFillFontWeight = row.createCell(tempIndex + 43); //字体粗细
        lineFillFontWeight.setCellValue(lineLabel.getLineFillFontWeight());
        XSSFCell gap = row.createCell(tempIndex + 44); //字间距
        gap.setCellValue(lineLabel.getGap());
        XSSFCell angle = row.createCell(tempIndex + 45); //字间旋转角度差
        angle.setCellValue(lineLabel.getAngle());
        XSSFCell angleSwitch = row.createCell(tempIndex + 46); //转角不显示注记
        angleSwitch.setCellValue(lineLabel.getAngleSwitch());
        // The corner label colour is written only when angleSwitch is exactly "false"; otherwise
        // offset 47 is never created.
        if ("false".equals(lineLabel.getAngleSwitch()))
        {
            XSSFCell angleColor = row.createCell(tempIndex + 47); //转角注记颜色
            angleColor.setCellValue(lineLabel.getAngleColor());
        }
        XSSFCell lineOffset = row.createCell(tempIndex + 48); //注记偏移量
        lineOffset.setCellValue(lineLabel.getLineOffset());
        XSSFCell lineTextRotate = row.createCell(tempIndex + 49); //旋转角度
        lineTextRotate.setCellValue(lineLabel.getLineTextRotate());
        XSSFCell isTransverse = row.createCell(tempIndex + 50); //是否横摆
        isTransverse.setCellValue(lineLabel.getIsTransverse());
        XSSFCell extendedNum = row.createCell(tempIndex + 51); //注记延长限制
        extendedNum.setCellValue(lineLabel.getExtendedNum());

        // An empty width is written as the number 0.0 rather than as text, so this column's cell
        // type can differ between rows.
        if (StringUtils.isEmpty(lineLabel.getLineLineWidth()))
        {
            XSSFCell lineLineWidth = row.createCell(tempIndex + 52); //边线宽度
            lineLineWidth.setCellValue(0.0);
        }
        else
        {
            XSSFCell lineLineWidth = row.createCell(tempIndex + 52); //边线宽度
            lineLineWidth.setCellValue(lineLabel.getLineLineWidth());
        }

        XSSFCell lineStrokeStyle = row.createCell(tempIndex + 53); //边线颜色
        lineStrokeStyle.setCellValue(lineLabel.getLineStrokeStyle());
        XSSFCell lineStrokeAlpha = row.createCell(tempIndex + 54); //透明度
        lineStrokeAlpha.setCellValue(lineLabel.getLineStrokeAlpha());
        // The four avoid and distance cells are created before the branch so that both branches
        // below write into the same cells.
        XSSFCell isImportant = row.createCell(tempIndex + 55); //是否重要
        XSSFCell avoidField = row.createCell(tempIndex + 56); //避让权重字段
        XSSFCell avoidWeight = row.createCell(tempIndex + 57); //字段权重
        XSSFCell lineTextBoxDisance = row.createCell(tempIndex + 58); //注记外扩像素
        XSSFCell lineTextDistance = row.createCell(tempIndex + 59); //注记去重阈值

        isImportant.setCellValue(lineLabel.getIsImportant());
        // Important labels get empty strings in the avoid and distance columns; any other
        // isImportant value writes the configured values, with the distance passed through
        // getTrueNum so an empty one becomes "0".
        if ("true".equals(lineLabel.getIsImportant()))
        {
            avoidField.setCellValue("");
            avoidWeight.setCellValue("");
            lineTextBoxDisance.setCellValue("");
            lineTextDistance.setCellValue("");
        }
        else
        {
            avoidField.setCellValue(lineLabel.getAvoidField());
            avoidWeight.setCellValue(lineLabel.getAvoidWeight());
            lineTextBoxDisance.setCellValue(lineLabel.getLineTextBoxDisance());
            lineTextDistance.setCellValue(getTrueNum(lineLabel.getLineTextDistance()));
        }

        // The arrow detail columns 61–66 are filled only when showArrow is "true"; the showArrow
        // cell itself is set after this block either way.
        XSSFCell showArrow = row.createCell(tempIndex + 60); //是否显示箭头
        if ("true".equals(lineLabel.getShowArrow()))
        {
            XSSFCell arrowSize = row.createCell(tempIndex + 61); //箭头大小
            arrowSize.setCellValue(lineLabel.getArrowSize());
            XSSFCell arrowLineWidth = row.createCell(tempIndex + 62); //箭体宽度
            arrowLineWidth.setCellValue(lineLabel.getArrowLineWidth());
            XSSFCell arrowDistance = row.createCell(tempIndex + 63); //箭体长度
            arrowDistance.setCellValue(lineLabel.getArrowDistance());
            XSSFCell arrowFillStyle = row.createCell(tempIndex + 64); //箭头填充颜色
            arrowFillStyle.setCellValue(lineLabel.getArrowFillStyle());
            XSSFCell arrowDirectionField = row.createCell(tempIndex + 65); //箭头方向字段
            XSSFCell arrowDirectionValue = row.createCell(tempIndex + 66); //箭头方向是否顺向
            // A non-empty direction field is written and the direction-value cell is left blank;
            // otherwise the field cell stays blank and a boolean goes in, true only when the value
            // is "0". The direction field must be non-null here.
            if (lineLabel.getArrowDirectionField().length() > 0)
            {
                arrowDirectionField.setCellValue(lineLabel.getArrowDirectionField());
            }
            else
            {
                arrowDirectionValue.setCellValue("0".equals(lineLabel.getArrowDirectionValue()));
            }
        }
        showArrow.setCellValue(lineLabel.getShowArrow());

        // Background columns 67–70 are created only when lineHashBackground is exactly "true".
        if ("true".equals(lineLabel.getLineHashBackground()))
        {
            XSSFCell backgroundColor = row.createCell(tempIndex + 67); //背景颜色
            backgroundColor.setCellValue(lineLabel.getBackgroundColor());
            XSSFCell lineBackgroundGap = row.createCell(tempIndex + 68); //背景注记边距
            lineBackgroundGap.setCellValue(lineLabel.getLineBackgroundGap());
            XSSFCell lineBackgroundRadius = row.createCell(tempIndex + 69); //圆角半径
            lineBackgroundRadius.setCellValue(lineLabel.getLineBackgroundRadius());
            XSSFCell backgroundAlpha = row.createCell(tempIndex + 70); //透明度
            backgroundAlpha.setCellValue(lineLabel.getBackgroundAlpha());
        }

        // The road-code field and its colour are written for every line label; the rest of the
        // road-code block depends on codeLineFillFont.
        XSSFCell roadCodeLabel = row.createCell(tempIndex + 71); //编号注记
        roadCodeLabel.setCellValue(lineLabel.getRoadCodeLabel());
        XSSFCell codeLineFillStyle = row.createCell(tempIndex + 72); //字体颜色
        codeLineFillStyle.setCellValue(lineLabel.getCodeLineFillStyle());

        // Without a code font, offsets 73–87 are never created. Inside the block the code avoid
        // weight goes through getTrueNum, so an empty weight becomes "0".
        if (StringUtils.isNotEmpty(lineLabel.getCodeLineFillFont()))
        {
            XSSFCell codeLineFillFontS = row.createCell(tempIndex + 73); //字体样式
            codeLineFillFontS.setCellValue(lineLabel.getCodeLineFillFontS());
            XSSFCell codelineFillFontStyle = row.createCell(tempIndex + 74); //注记字体
            codelineFillFontStyle.setCellValue(lineLabel.getCodeLineFillFontStyle());
            XSSFCell codelineFillFontSize = row.createCell(tempIndex + 75); //字体大小
            codelineFillFontSize.setCellValue(lineLabel.getCodeLineFillFontSize());
            XSSFCell codeLineFillFontWeight = row.createCell(tempIndex + 76); //字体粗细
            codeLineFillFontWeight.setCellValue(lineLabel.getCodeLineFillFontWeight());


            XSSFCell codeLineLineWidth = row.createCell(tempIndex + 77); //编号注记边线宽度
            codeLineLineWidth.setCellValue(lineLabel.getCodeLineLineWidth());
            XSSFCell codeLineStrokeStyle = row.createCell(tempIndex + 78); //边线颜色
            codeLineStrokeStyle.setCellValue(lineLabel.getCodeLineStrokeStyle());
            XSSFCell codeLineStrokeAlpha = row.createCell(tempIndex + 79); //透明度
            codeLineStrokeAlpha.setCellValue(lineLabel.getCodeLineStrokeAlpha());

            XSSFCell codeAvoidField = row.createCell(tempIndex + 80); //避让权重字段
            codeAvoidField.setCellValue(lineLabel.getCodeAvoidField());
            XSSFCell codeAvoidWeight = row.createCell(tempIndex + 81); //字段权重
            codeAvoidWeight.setCellValue(getTrueNum(lineLabel.getCodeAvoidWeight()));

            XSSFCell lineCodeDistance = row.createCell(tempIndex + 82); //编号去重阈值
            lineCodeDistance.setCellValue(lineLabel.getLineCodeDistance());
            XSSFCell lineCodeBoxDisance = row.createCell(tempIndex + 83); //编号外扩像素
            lineCodeBoxDisance.setCellValue(lineLabel.getLineCodeBoxDisance());
            // Only the code background colour depends on codeLineHashBackground; gap, radius and
            // alpha at offsets 85–87 are written either way.
            if ("true".equals(lineLabel.getCodeLineHashBackground()))
            {
                XSSFCell codeBackgroundColor = row.createCell(tempIndex + 84); //背景颜色
                codeBackgroundColor.setCellValue(lineLabel.getCodeBackgroundColor());
            }
            XSSFCell codeLineBackgroundGap = row.createCell(tempIndex + 85); //背景注记边距
            codeLineBackgroundGap.setCellValue(lineLabel.getCodeLineBackgroundGap());
            XSSFCell codeLineBackgroundRadius = row.createCell(tempIndex + 86); //圆角半径
            codeLineBackgroundRadius.setCellValue(lineLabel.getCodeLineBackgroundRadius());
            XSSFCell codeBackgroundAlpha = row.createCell(tempIndex + 87); //透明度
            codeBackgroundAlpha.setCellValue(lineLabel.getCodeBackgroundAlpha());
        }

    }

    /**
     * Fills the point-label columns at offsets 10–30 and the icon columns at 31–37, using only the
     * first entry of the "style" array.
     */
    private void parsePointLabel(XSSFRow row,JSONObject jItem){
        JSONArray ja = jItem.getJSONArray("style");
        if (ja == null || ja.isEmpty()) {return;}
        int j = 0;
        JSONObject style = (JSONObject) ja.get(j);
        PointLabel point = style.toJavaObject(PointLabel.class);
        // With a label field its colour is copied, and the four font columns follow only when
        // pointFillFont is non-empty. Without a label field the field cell is skipped and fixed
        // defaults fill colour and font: "#000000", "normal", "微软雅黑", "12", "normal".
        if (StringUtils.isNotEmpty(point.getLabelfield()))
        {
            XSSFCell labelfield = row.createCell(tempIndex + 10); //注记字段
            labelfield.setCellValue(point.getLabelfield());
            XSSFCell pointFillStyle = row.createCell(tempIndex + 11); //字体颜色
            pointFillStyle.setCellValue(point.getPointFillStyle());

            if (StringUtils.isNotEmpty(point.getPointFillFont()))
            {

                XSSFCell pointFillFontS = row.createCell(tempIndex + 12); //字体样式
                pointFillFontS.setCellValue(point.getPointFillFontS());
                XSSFCell pointFillFontStyle = row.createCell(tempIndex + 13); //注记字体
                pointFillFontStyle.setCellValue(point.getPointFillFontStyle());
                XSSFCell pointFillFontSize = row.createCell(tempIndex + 14); //字体大小
                pointFillFontSize.setCellValue(point.getPointFillFontSize());
                XSSFCell pointFillFontWeight = row.createCell(tempIndex + 15); //字体粗细
                pointFillFontWeight.setCellValue(point.getPointFillFontWeight());
            }

        }
        else
        {
            XSSFCell pointFillStyle = row.createCell(tempIndex + 11); //字体颜色
            pointFillStyle.setCellValue("#000000");
            XSSFCell pointFillFontS = row.createCell(tempIndex + 12); //字体样式
            pointFillFontS.setCellValue("normal");
            XSSFCell pointFillFontStyle = row.createCell(tempIndex + 13); //注记字体
            pointFillFontStyle.setCellValue("微软雅黑");
            XSSFCell pointFillFontSize = row.createCell(tempIndex + 14); //字体大小
            pointFillFontSize.setCellValue("12");
            XSSFCell pointFillFontWeight = row.createCell(tempIndex + 15); //字体粗细
            pointFillFontWeight.setCellValue("normal");
        }

        XSSFCell pointLineWidth = row.createCell(tempIndex + 16); //边线宽度
        pointLineWidth.setCellValue(point.getPointLineWidth());
        XSSFCell pointStrokeStyle = row.createCell(tempIndex + 17); //边线颜色
        pointStrokeStyle.setCellValue(point.getPointStrokeStyle());
        XSSFCell pointStrokeAlpha = row.createCell(tempIndex + 18); //透明度
        pointStrokeAlpha.setCellValue(point.getPointStrokeAlpha());
        XSSFCell isImportant = row.createCell(tempIndex + 19); //是否重要
        isImportant.setCellValue(point.getIsImportant());
        XSSFCell distance = row.createCell(tempIndex + 20); //注记去重阈值
        XSSFCell avoidField = row.createCell(tempIndex + 21); //避让权重字段
        XSSFCell avoidWeight = row.createCell(tempIndex + 22); //字段权重
        XSSFCell isFourDirections = row.createCell(tempIndex + 23); //是否四宫格避让
        XSSFCell isEightDirections = row.createCell(tempIndex + 24); //是否八宫格避让
        XSSFCell pointBoxDisance = row.createCell(tempIndex + 25); //注记外扩像素

        // The distance and avoid cells are created in every case but filled only when isImportant
        // is exactly "false"; "true" or any other value leaves them without a value.
        if ("false".equals(point.getIsImportant()))
        {
            distance.setCellValue(point.getDistance());
            avoidField.setCellValue(point.getAvoidField());
            avoidWeight.setCellValue(point.getAvoidWeight());
            isFourDirections.setCellValue(point.getIsFourDirections());
            isEightDirections.setCellValue(point.getIsEightDirections());
            pointBoxDisance.setCellValue(point.getPointBoxDisance());
        }
        XSSFCell labelFunction = row.createCell(tempIndex + 26); //自定义函数字段
        labelFunction.setCellValue(point.getLabelFunction());
        // Background columns 27–30 are created only when pointHashBackground is exactly "true".
        if ("true".equals(point.getPointHashBackground()))
        {
            XSSFCell pointBackgroundColor = row.createCell(tempIndex + 27); //背景颜色
            pointBackgroundColor.setCellValue(point.getPointBackgroundColor());
            XSSFCell pointBackgroundGap = row.createCell(tempIndex + 28); //背景注记边距
            pointBackgroundGap.setCellValue(point.getPointBackgroundGap());
            XSSFCell pointBackgroundRadius = row.createCell(tempIndex + 29); //圆角半径
            pointBackgroundRadius.setCellValue(point.getPointBackgroundRadius());
            XSSFCell pointBackgroundAlpha = row.createCell(tempIndex + 30); //透明度
            pointBackgroundAlpha.setCellValue(point.getPointBackgroundAlpha());
        }
        // With an icon, every icon column comes from the bean. Without one the icon cell is
        // skipped, sizes still come from the bean, both offsets are "0" and the icon-to-label
        // distance is "3".
        if (StringUtils.isNotEmpty(point.getTexture()))
        {
            XSSFCell texture = row.createCell(tempIndex + 31); //图标
            texture.setCellValue(point.getTexture());
            XSSFCell graphicHeight = row.createCell(tempIndex + 32); //图标高
            graphicHeight.setCellValue(point.getGraphicHeight());
            XSSFCell graphicWidth = row.createCell(tempIndex + 33); //图标宽
            graphicWidth.setCellValue(point.getGraphicWidth());
            XSSFCell graphicYOffset = row.createCell(tempIndex + 34); //Y向偏移
            graphicYOffset.setCellValue(point.getGraphicYOffset());
            XSSFCell graphicXOffset = row.createCell(tempIndex + 35); //X向偏移
            graphicXOffset.setCellValue(point.getGraphicXOffset());
            XSSFCell graphicDistance = row.createCell(tempIndex + 36); //图标与注记的间距
            graphicDistance.setCellValue(point.getGraphicDistance());
            XSSFCell direction = row.createCell(tempIndex + 37); //图标与注记的相对位置
            String str = "";
            // Direction codes "0" to "7" map to fixed position words; any other code writes an
            // empty string. The direction must be non-null here.
            if (point.getDirection().equals("0"))
                  str = "右";
            else if (point.getDirection().equals("1"))
                  str = "左";
            else if (point.getDirection().equals("2"))
                  str = "下";
            else if (point.getDirection().equals("3"))
                  str = "上";
            else if (point.getDirection().equals("4"))
                  str = "右上";
            else if (point.getDirection().equals("5"))
                  str = "右下";
            else if (point.getDirection().equals("6"))
                  str = "左上";
            else if (point.getDirection().equals("7"))
                  str = "左下";
            direction.setCellValue(str);
        }
        else
        {
            XSSFCell graphicHeight = row.createCell(tempIndex + 32); //图标高
            graphicHeight.setCellValue(point.getGraphicHeight());
            XSSFCell graphicWidth = row.createCell(tempIndex + 33); //图标宽
            graphicWidth.setCellValue(point.getGraphicWidth());
            XSSFCell graphicYOffset = row.createCell(tempIndex + 34); //Y向偏移
            graphicYOffset.setCellValue("0");
            XSSFCell graphicXOffset = row.createCell(tempIndex + 35); //X向偏移
            graphicXOffset.setCellValue("0");
            XSSFCell graphicDistance = row.createCell(tempIndex + 36); //图标与注记的间距
            graphicDistance.setCellValue("3");
            XSSFCell direction = row.createCell(tempIndex + 37); //图标与注记的相对位置
            String str = "";
            // Same code-to-word mapping as in the icon branch, so the relative position is written
            // whether or not an icon is set.
            if (point.getDirection().equals("0"))
                str = "右";
            else if (point.getDirection().equals("1"))
                str = "左";
            else if (point.getDirection().equals("2"))
                str = "下";
            else if (point.getDirection().equals("3"))
                str = "上";
            else if (point.getDirection().equals("4"))
                str = "右上";
            else if (point.getDirection().equals("5"))
                str = "右下";
            else if (point.getDirection().equals("6"))
                str = "左上";
            else if (point.getDirection().equals("7"))
                str = "左下";
            direction.setCellValue(str);
        }

    }

    /**
     * 创建表头
     */
    private void addExcelTitle(XSSFSheet labelSheet,XSSFSheet featureSheet,XSSFCellStyle style) {
        // Both headers read maxFiles and maxSubFiles, which is why export calls this only after
        // parseStyle has walked the whole tree.
        addLabelSheetTitle(labelSheet,style);
        addFeatureSheetTitle(featureSheet,style);
    }

    /**
     * Row 0 holds the shared column titles and three group titles; row 1 holds the field names
     * under each group. Groups start at maxFiles + maxSubFiles + 6: 13 line columns, 11 polygon
     * columns, then 5 texture columns, matching offsets 10–22, 23–33 and 34–38 from tempIndex.
     * Example: maxFiles 2 and maxSubFiles 1 put line at columns 9–21, polygon at 22–32 and texture
     * at 33–37.
     */
    private void addFeatureSheetTitle(XSSFSheet featureSheet,XSSFCellStyle style){
        //字段
        String[] lineFeatureConfig = {"权重字段","权重值","宽度","颜色","虚线","平滑因子","线帽线角","透明度","边框线宽","边框颜色","虚线","线帽线角","透明度"};
        String[] ploygenFeatureConfg = {"权重字段","权重值","颜色","透明度","阴影","阴影宽度","平滑因子","边框线宽","边框虚线","边框颜色","透明度"};
        String[] ploygenTexture = {"图标","放大倍数","横向间隔","纵向间隔","交叉排序"};

        XSSFRow row1 = featureSheet.createRow(0);
        XSSFRow row2 = featureSheet.createRow(1);

        row1.createCell(0).setCellValue("级别");
        for (int i = 0;i < maxFiles;i++)
        {
            // Folder titles count from one, so i = 0 gives "一级文件夹" and i = 1 gives "二级文件夹".
            row1.createCell(i + 1).setCellValue(getChineseNum(i+1) + "级文件夹");
        }
        row1.createCell(maxFiles + 1).setCellValue("分组");
        row1.createCell(maxFiles + 2).setCellValue("样式");
        for (int i = 0; i < maxSubFiles; i++)
        {
            // Sub-folder titles start at maxFiles + 3, directly after the style column, matching
            // where list2Excel writes sub-folder names.
            row1.createCell(i + maxFiles + 3).setCellValue(getChineseNum(i+1) + "级父样式下文件夹");
        }
        row1.createCell(maxFiles + maxSubFiles +3).setCellValue("子样式");
        row1.createCell(maxFiles + maxSubFiles +4).setCellValue("所属要素图层");
        row1.createCell(maxFiles + maxSubFiles +5).setCellValue("数据过滤");

        //线
        row1.createCell(maxFiles + maxSubFiles +6).setCellValue("线要素配置");
        for (int i =0;i < lineFeatureConfig.length;i++) {
            row2.createCell(maxFiles + maxSubFiles +6 + i).setCellValue(lineFeatureConfig[i]);
        }
        //面
        row1.createCell(maxFiles + maxSubFiles + 6 + lineFeatureConfig.length).setCellValue("面要素配置");
        for (int i =0;i < ploygenFeatureConfg.length;i++) {
            row2.createCell(maxFiles + maxSubFiles +6 + lineFeatureConfig.length + i).setCellValue(ploygenFeatureConfg[i]);
        }
        //面纹理
        row1.createCell(maxFiles + maxSubFiles + 6 + lineFeatureConfig.length + ploygenFeatureConfg.length).setCellValue("面要素纹理配置");
        for (int i =0;i < ploygenTexture.length;i++) {
            row2.createCell(maxFiles + maxSubFiles +6 + lineFeatureConfig.length + ploygenFeatureConfg.length + i).setCellValue(ploygenTexture[i]);
        }

        //属性行合并
        for (int i = 0; i <= maxFiles + maxSubFiles +5; i ++){
            // Each shared column, from level through data filter, is merged across both header
            // rows, since it has no field name in row 1.
            featureSheet.addMergedRegion(new CellRangeAddress(0,1,i,i));
        }
        //主题行合并
        featureSheet.addMergedRegion(new CellRangeAddress(0, 0, maxFiles + maxSubFiles +6, maxFiles + maxSubFiles +6 + lineFeatureConfig.length-1));
        // Each group title spans its field columns in row 0 only; row 1 stays unmerged for the
        // field names.
        featureSheet.addMergedRegion(new CellRangeAddress(0, 0, maxFiles + maxSubFiles +6 + lineFeatureConfig.length, maxFiles + maxSubFiles +6 + lineFeatureConfig.length + ploygenFeatureConfg.length-1));
        featureSheet.addMergedRegion(new CellRangeAddress(0, 0, maxFiles + maxSubFiles +6 + lineFeatureConfig.length + ploygenFeatureConfg.length, maxFiles + maxSubFiles +6 + lineFeatureConfig.length + ploygenFeatureConfg.length + ploygenTexture.length-1));

        // Cells never created, such as the gaps inside row 0's group spans and the shared columns
        // in row 1, are skipped; every created header cell gets the shared style.
        for (int i = 0; i < row1.getLastCellNum(); i++)
        {
            if (row1.getCell(i) == null) { continue; }
            row1.getCell(i).setCellStyle(style);
        }
        for (int i = 0; i < row2.getLastCellNum(); i++)
        {
            if (row2.getCell(i) == null) { continue; }
            row2.getCell(i).setCellStyle(style);
        }
    }

    /**
     * Same layout as the feature header but with four groups from maxFiles + maxSubFiles + 6: 21
     * point-label columns, 7 point-icon columns, 33 line-label columns and 17 road-code columns,
     * matching the offsets 10–30, 31–37, 38–70 and 71–87 that the label helpers add to tempIndex.
     */
    private void addLabelSheetTitle(XSSFSheet labelSheet,XSSFCellStyle style){
        //字段
        String[] pointLabelConfig = {"注记字段","字体颜色","字体样式","注记字体","字体大小","字体粗细","边线宽度","边线颜色","透明度","是否重要","注记去重阈值","避让权重字段","避让权重","四宫避让","八宫避让","注记外扩像素","自定义函数体","背景颜色","背景注记边距","圆角半径","透明度"};
        String[] pointLabelMark = {"图标","图标高","图标宽","Y向偏移","X向偏移","图标与注记的间距","图标与注记的相对位置"};
        String[] lineLabelConfig = {"注记字段","字体颜色","字体样式","注记字体","字体大小","字体粗细","字体间距","字间旋转角度差","转角不显示注记","转角注记颜色","注记偏移量","旋转角度","是否横摆","注记延长限制","边线宽度","边线颜色","透明度","是否重要","避让权重字段","避让权重","注记外扩像素","注记去重阈值","是否显示箭头","箭头大小","箭体宽度","箭体长度","箭头填充颜色","箭头方向字段","箭头方向是否顺向","背景颜色","注记边距","圆角半径","透明度"};
        String[] lineLabelMark = {"编号字段","字体颜色","字体样式","编号字体","字体大小","字体粗细","边线宽度","边线颜色","透明度","避让权重字段","避让权重","编号去重阈值","编号外扩像素","背景颜色","注记边距","圆角半径","透明度"};

        XSSFRow row1 = labelSheet.createRow(0);
        XSSFRow row2 = labelSheet.createRow(1);

        row1.createCell(0).setCellValue("级别");
        for (int i = 0;i < maxFiles;i++)
        {
            row1.createCell(i + 1).setCellValue(getChineseNum(i+1) + "级文件夹");
        }
        row1.createCell(maxFiles + 1).setCellValue("分组");
        row1.createCell(maxFiles + 2).setCellValue("样式");
        for (int i = 0; i < maxSubFiles; i++)
        {
            row1.createCell(i + maxFiles + 3).setCellValue(getChineseNum(i+1) + "级父样式下文件夹");
        }
        row1.createCell(maxFiles + maxSubFiles +3).setCellValue("子样式");
        row1.createCell(maxFiles + maxSubFiles +4).setCellValue("所属要素图层");
        row1.createCell(maxFiles + maxSubFiles +5).setCellValue("数据过滤");

        //点注记
        row1.createCell(maxFiles + maxSubFiles +6).setCellValue("点注记配置");
        for (int i =0;i < pointLabelConfig.length;i++) {
            row2.createCell(maxFiles + maxSubFiles +6 + i).setCellValue(pointLabelConfig[i]);
        }
        //点注记符号
        row1.createCell(maxFiles + maxSubFiles + 6 + pointLabelConfig.length).setCellValue("点注记符号");
        for (int i =0;i < pointLabelMark.length;i++) {
            row2.createCell(maxFiles + maxSubFiles +6 + pointLabelConfig.length + i).setCellValue(pointLabelMark[i]);
        }

        //线注记
        row1.createCell(maxFiles + maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length).setCellValue("线注记配置");
        for (int i =0;i < lineLabelConfig.length;i++) {
            row2.createCell(maxFiles + maxSubFiles +6 + pointLabelConfig.length + pointLabelMark.length + i).setCellValue(lineLabelConfig[i]);
        }

        //线注记编号
        row1.createCell(maxFiles + maxSubFiles + 6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length).setCellValue("线注记编号");
        for (int i =0;i < lineLabelMark.length;i++) {
            row2.createCell(maxFiles + maxSubFiles +6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length + i).setCellValue(lineLabelMark[i]);
        }

        //属性行合并
        for (int i = 0; i <= maxFiles + maxSubFiles +5; i ++){
            // Same vertical merge of the shared columns as in the feature header.
            labelSheet.addMergedRegion(new CellRangeAddress(0,1,i,i));
        }
        //主题行合并
        labelSheet.addMergedRegion(new CellRangeAddress(0, 0, maxFiles + maxSubFiles +6, maxFiles + maxSubFiles +6 + pointLabelConfig.length-1));
        // Each group title in row 0 spans exactly its field count, for example the point-icon
        // group covers 7 columns.
        labelSheet.addMergedRegion(new CellRangeAddress(0, 0, maxFiles + maxSubFiles +6 + pointLabelConfig.length, maxFiles + maxSubFiles +6 + pointLabelConfig.length + pointLabelMark.length -1));
        labelSheet.addMergedRegion(new CellRangeAddress(0, 0, maxFiles + maxSubFiles +6 + pointLabelConfig.length + pointLabelMark.length, maxFiles + maxSubFiles +6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length -1));
        labelSheet.addMergedRegion(new CellRangeAddress(0, 0, maxFiles + maxSubFiles +6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length, maxFiles + maxSubFiles +6 + pointLabelConfig.length + pointLabelMark.length + lineLabelConfig.length + lineLabelMark.length -1));

        // Styling skips uncreated cells here as in the feature header.
        for (int i = 0; i < row1.getLastCellNum(); i++)
        {
            if (row1.getCell(i) == null) { continue; }
            row1.getCell(i).setCellStyle(style);
        }
        for (int i = 0; i < row2.getLastCellNum(); i++)
        {
            if (row2.getCell(i) == null) { continue; }
            row2.getCell(i).setCellStyle(style);
        }
    }

    /**
     * Numbers 1 to 10 become Chinese numerals from the table; anything else falls back to decimal
     * digits, for example 11 gives "11".
     */
    private String getChineseNum(int num){
        String[] cnum = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        if (num <= 10 && num >= 1){
            return cnum[num-1];
        }else {
            return num+"";
        }
    }

    /**
     * Null or empty input becomes "0"; any other string, numeric or not, passes through unchanged.
     */
    private String getTrueNum(String num)
    {
        if (StringUtils.isEmpty(num))
        {
            return "0";
        }
        else
        {
            return num;
        }

    }
}
