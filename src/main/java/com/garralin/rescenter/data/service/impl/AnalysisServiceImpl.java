/*
 * Parses the header row of text or Excel data files and stages a UTF-8 text copy of the data in
 * the system temp directory as <uploadKey>.txt, where uploadKey is a random 32-character hex
 * string. For text, text() takes an upload and analysisTxt copies every line and splits only the
 * first one into column names. Excel takes two calls: sheets() saves the workbook as
 * <uploadKey>.<suffix> in the temp directory and returns the sheet names with the key. excel()
 * later takes that key, finds the .xls or .xlsx file, and hands it to analysisExcel, which reads
 * the header through analysisExcelHeader and writes the rows comma-joined. The id-based overloads
 * first load a stored record, check its owner and type, and get a local File from the stored
 * content before taking the same paths.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.dataserver.bean.access.FileDataAccessBean;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.dbmeta.reflector.SepTypeReflector;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.dao.TbimeCustomFileDao;
import com.garralin.rescenter.data.dto.TbimeCustomFile;
import com.garralin.rescenter.data.service.IAnalysisService;
import com.garralin.rescenter.resauth.annotation.DataResourceExistCheck;
import com.garralin.rescenter.resmain.bean.meta.FileDataMetaBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Because of the class-level annotation, every public method runs inside a Spring transaction. The
 * only fields are the two injected DAOs.
 */
@Service
@Transactional
public class AnalysisServiceImpl implements IAnalysisService {

    /**
     * Holds the data records that the id-based overloads look up to check owner and type.
     */
    @Autowired
    TbimeCustomDataDao tbimeCustomDataDao;

    /**
     * Looks up stored file content by the content id found in a record's access JSON.
     */
    @Autowired
    TbimeCustomFileDao tbimeCustomFileDao;

    /**
     * The upload is first moved to a throwaway temp file, because analysisTxt reads from a File.
     * The finally block deletes that copy on every exit, so only <uploadKey>.txt stays behind. The
     * extension test is a plain suffix match on the original file name.
     */
    @Override
    public JSONObject text(MultipartFile file, Integer sepType, String encoding) throws Exception {
        JSONObject obj = new JSONObject();
        String name = file.getOriginalFilename();
        // Removing the dashes leaves 32 hex characters. That string is the file-name stem that
        // links this result to later calls.
        String uploadFileId = UUID.randomUUID().toString().replaceAll("-", "");
        JSONArray columns = null;
        File dataFile = File.createTempFile("tmp", "");
        try {
            file.transferTo(dataFile);
            if (name.endsWith("csv") || name.endsWith("txt")) {
                columns = analysisTxt(dataFile, uploadFileId, sepType, encoding);
                obj.put("uploadKey", uploadFileId);
                obj.put("columns", columns);
            } else {
                throw new BusinessException("请上传txt或csv格式文件！");
            }
        } finally {
            FileUtils.forceDelete(dataFile);
        }
        return obj;
    }

    /**
     * Re-encodes the input from the given encoding into a UTF-8 file named after uploadKey, ending
     * each line with the platform line separator, and returns the header fields as a JSON array.
     */
    private JSONArray analysisTxt(File txt, String uploadKey, Integer sepType, String encoding) throws Exception {
        String tempDir = System.getProperty("java.io.tmpdir");
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(txt), encoding));
        OutputStreamWriter out = new OutputStreamWriter(
                new FileOutputStream(
                        new File(tempDir + File.separator + uploadKey + ".txt")), StandardCharsets.UTF_8);
        String lineSep = System.getProperty("line.separator");
        String line = null;
        int index = 0;
        JSONArray columnArr = new JSONArray();
        try {
            // Each line is written before the header check, so the staged copy keeps the header as
            // its first line.
            while ((line = reader.readLine()) != null) {
                index++;
                out.write(line);
                out.write(lineSep);
                if (index == 1) {
                    // String.split takes a regular expression and drops trailing empty strings.
                    // With a comma separator, "id,name,age" gives three columns. "id,name," gives
                    // two columns and passes. "id,,age" yields a blank field and is rejected
                    // below.
                    String[] columnSplit = line.split(SepTypeReflector.getSep(sepType));
                    // A header with no separator in it splits into a single element. For example,
                    // "id;name" read with a comma separator gives one element and is rejected
                    // here.
                    if (columnSplit.length <= 1) {
                        throw new BusinessException("分隔符选择错误或者文件仅包含一个字段不符合要求！");
                    }
                    for (String string : columnSplit) {
                        if (StringUtils.isBlank(string)) {
                            throw new BusinessException("表头不能为空");
                        } else {
                            columnArr.add(string);
                        }
                    }
                }
            }
            // An index of 0 means no lines at all, and 1 means only a header line. Both cases
            // count as an empty file.
            if (index <= 1) {
                throw new BusinessException("不能上传空文件！");
            }
        } finally {
            // Closing both streams in finally releases the file handles on the error paths as
            // well.
            reader.close();
            out.flush();
            out.close();
        }
        return columnArr;
    }

    /**
     * The upload is kept as <uploadKey>.<suffix> in the temp directory and is not deleted here,
     * because excel() reopens it later by the same key. The comparisons are case-sensitive, so
     * "XLSX" is rejected.
     */
    @Override
    public JSONObject sheets(MultipartFile file) throws Exception {
        JSONObject result = new JSONObject();
        List<String> sheets = new ArrayList<>();
        String tempDir = System.getProperty("java.io.tmpdir");
        String uploadKey = UUID.randomUUID().toString().replaceAll("-", "");
        String fileName = file.getOriginalFilename();
        // The suffix is everything after the last dot, so "report.xlsx" gives "xlsx". A name with
        // no dot gives lastIndexOf -1 + 1 = 0, so the whole name becomes the suffix.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        File dataFile = new File(tempDir + File.separator + uploadKey + "." + suffix);
        file.transferTo(dataFile);
        int sheetNum;
        Workbook wb = null;
        // HSSFWorkbook reads the binary .xls format and XSSFWorkbook reads the OOXML .xlsx format.
        // Only the sheet names are read here.
        if (suffix.equals("xls")) {
            wb = new HSSFWorkbook(new FileInputStream(dataFile));
            sheetNum = wb.getNumberOfSheets();
            for (int i = 0; i < sheetNum; i++) {
                sheets.add(wb.getSheetName(i));
            }
        } else if (suffix.equals("xlsx")) {
            wb = new XSSFWorkbook(new FileInputStream(dataFile));
            sheetNum = wb.getNumberOfSheets();
            for (int i = 0; i < sheetNum; i++) {
                sheets.add(wb.getSheetName(i));
            }
        } else {
            throw new BusinessException("请上传excel文件");
        }
        result.put("uploadKey", uploadKey);
        result.put("sheets", sheets);
        return result;
    }

    /**
     * The .xls name is tried first. If it does not exist, the .xlsx path is used without an
     * existence check, so a missing file surfaces when analysisExcel opens it. Both names go
     * through resolveTempFile, so the key cannot point outside the temp directory.
     */
    @Override
    public JSONObject excel(String uploadKey, Integer sheet, String encoding) throws Exception {
        String tempDir = System.getProperty("java.io.tmpdir");
        JSONObject result = new JSONObject();
        JSONArray columns = new JSONArray();
        // 解析Excel
        File excel = resolveTempFile(tempDir, uploadKey + ".xls");
        if (excel.exists()) {
            columns = analysisExcel(excel, excel.getName(), uploadKey, sheet);
        } else {
            excel = resolveTempFile(tempDir, uploadKey + ".xlsx");
            columns = analysisExcel(excel, excel.getName(), uploadKey, sheet);
        }
        result.put("uploadKey", uploadKey);
        result.put("columns", columns);
        return result;
    }

    /**
     * The normalized parent of the path must equal the temp directory itself. A key of "../x"
     * normalizes to the temp directory's parent, and "a/b" has the parent tmp/a, so both throw.
     * Only plain names directly inside the temp directory pass. Whether the file exists is not
     * checked.
     */
    private static File resolveTempFile(String tempDir, String fileName) {
        File file = new File(tempDir + File.separator + fileName);
        Path base = new File(tempDir).getAbsoluteFile().toPath().normalize();
        Path parent = file.getAbsoluteFile().toPath().normalize().getParent();
        if (parent == null || !parent.equals(base)) {
            throw new BusinessException("文件不存在");
        }
        return file;
    }

    /**
     * Returns a map with "startRow" (the first row below the header), "startCol" and "headerList".
     * The caller casts these entries back to Integer and List.
     */
    private Map<String, Object> analysisExcelHeader(Sheet sheet) {
        // 记录表头的起始行、起始列及表头字段
        Map<String, Object> headInfo = new HashMap<String, Object>();

        Row row = null;
        Cell cell = null;
        // 找到第一行有数据的行，找到excel首行，首列
        int startRow = (sheet.getFirstRowNum() > 0) ? sheet.getFirstRowNum()
                : 0;
        row = sheet.getRow(startRow);
        int startCol = (row.getFirstCellNum() > 0) ? row.getFirstCellNum() : 0;

        // 当前行为空，向下遍历
        while (row == null) {
            startRow++;
            row = sheet.getRow(startRow);
        }
        // The +1 moves past the header row, so analysisExcel starts reading data one row below it.
        headInfo.put("startRow", startRow + 1);
        headInfo.put("startCol", startCol);

        // 遍历第一行的数据，设置表头
        List<String> headList = new ArrayList<String>();// 记录表头行数据

        // 查询该行的有效列
        for (int j = startCol; j <= row.getLastCellNum(); j++) {
            cell = row.getCell(j);
            // 仅允许末尾出现空列，中间有空列则报错
            if (cell == null) {
                if (row.getLastCellNum() == j) break;
                else throw new BusinessException("表头不能为空！");
            } else {
                String cellValue = null;
                // Only string cells are accepted, so a numeric header such as 2020 is rejected.
                // Line breaks inside a name are removed so the joined header stays on one line.
                if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                    cellValue = cell.getStringCellValue();
                    String replaceValue = cellValue.replaceAll("\r|\n", "");
                    headList.add(replaceValue);
                } else {
                    throw new BusinessException("字段名必须为字符串类型！");
                }
            }
        }
        headInfo.put("headerList", headList);
        return headInfo;
    }

    /**
     * Writes the header, then each data row limited to the header's column span, to
     * <uploadKey>.txt in UTF-8. It returns the header names and rejects a sheet with no physical
     * rows.
     */
    private JSONArray analysisExcel(File excel, String fileName, String uploadKey, Integer sheetIndex) throws Exception {
        String tempDir = System.getProperty("java.io.tmpdir");
        OutputStreamWriter out = new OutputStreamWriter(
                new FileOutputStream(
                        resolveTempFile(tempDir, uploadKey + ".txt")), StandardCharsets.UTF_8);
        String lineSep = System.getProperty("line.separator");
        String FIELD_SEP = ",";

        Row row = null;
        Cell cell = null;
        String line = null;
        JSONArray columnArr = new JSONArray();
        Workbook wb = null;
        Sheet sheet = null;
        try {
            if (fileName.endsWith("xls")) {
                wb = new HSSFWorkbook(new FileInputStream(excel));
            } else if (fileName.endsWith("xlsx")) {
                wb = new XSSFWorkbook(new FileInputStream(excel));
            } else {
                throw new BusinessException("请上传excel文件");
            }
            // POI rejects an out-of-range sheetIndex at this call, before anything besides the
            // opened output file exists.
            sheet = wb.getSheetAt(sheetIndex);
            if (sheet.getPhysicalNumberOfRows() == 0) {
                throw new BusinessException("该sheet为空");
            }
            // 解析表头
            Map<String, Object> headInfo = analysisExcelHeader(sheet);
            List<String> headList = (List<String>)headInfo.get("headerList");
            String headerStr = StringUtils.join(headList, FIELD_SEP);
            out.write(headerStr);
            out.write(lineSep);
            columnArr.addAll(headList);
            int columnsNum = headList.size();

            int startRow = (Integer)headInfo.get("startRow");
            int startCol = (Integer)headInfo.get("startCol");
            // endCol is exclusive. With startCol 1 and three header names, columns 1 to 3 are
            // read. Cells beyond that are ignored and missing cells become empty strings, so every
            // row has as many fields as the header.
            int endCol = startCol + columnsNum;

            int index = 0;
            // 遍历内容列
            for (int i = startRow; i <= sheet.getLastRowNum(); i++) {
                row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                List<String> cellList = new ArrayList<String>();
                for (int j = startCol; j < endCol; j++) {
                    cell = row.getCell(j);
                    if (cell == null) {
                        cellList.add("");
                        continue;
                    } else {
                        String cellValue = null;
                        switch (cell.getCellType()) {
                            case Cell.CELL_TYPE_STRING:// 字符串
                                cellValue = cell.getStringCellValue();
                                break;

                            case Cell.CELL_TYPE_BOOLEAN:// 布尔
                                cellValue = String.valueOf(cell.getBooleanCellValue());
                                break;

                            case Cell.CELL_TYPE_BLANK:// 空值
                                cellValue = "";
                                break;

                            case Cell.CELL_TYPE_NUMERIC:// 数字
                                // Date-formatted numbers become yyyy-MM-dd. Other numbers are
                                // switched to string type and read back as text rather than as a
                                // double. This changes only the in-memory cell, since the workbook
                                // is never saved.
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    Date date = cell.getDateCellValue();
                                    cellValue = DateFormatUtils.format(date, "yyyy-MM-dd");
                                } else {
                                    cell.setCellType(Cell.CELL_TYPE_STRING);
                                    cellValue = String.valueOf(cell.getStringCellValue());
                                }
                                break;

                            // Cell types not matched above, such as formula or error cells, fall
                            // back to the cell's toString form.
                            default:// 其它类型，取单元格的字符串形式
                                cellValue = cell.toString();
                                break;
                        }
                        // Removing CR and LF keeps each row on one line. Commas become the
                        // full-width "，" so that cell text never adds extra fields to the
                        // comma-joined line.
                        String replaceValue = cellValue.replaceAll("\r|\n", "");
                        if (FIELD_SEP.equals(",")){
                            replaceValue = replaceValue.replace(",", "，");
                        }
                        cellList.add(replaceValue);
                    }
                }

                // A row of n cells joins with n-1 separators. With three cells, an all-blank row
                // gives ",," (length 2, size 2) and is skipped, while "a,," has length 3 and is
                // written.
                int size = cellList.size() - 1;
                // 仅由分隔符组成的空行不写入
                line = StringUtils.join(cellList, FIELD_SEP);
                if (line.length() > size) {
                    index++;
                    out.write(line);
                    out.write(lineSep);
                }

            }
            // index counts the data rows written, so a sheet that has only a header is rejected as
            // empty.
            if (index <= 0) {
                throw new BusinessException("不能上传空文件！");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            out.flush();
            out.close();
        }

        return columnArr;
    }

    /**
     * The owner check uses ObjectUtils.equals, which treats two nulls as equal. The record must
     * also be of type FILE_DATA and carry a content id. The File from content.achieve(uploadKey)
     * is parsed as text when the stored content suffix ends in csv or txt, and it is deleted in
     * finally either way.
     */
    @Override
    @DataResourceExistCheck
    public JSONObject text(Long id, Integer sepType, String encoding,Long userId) throws Exception {
        // 查询数据
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("数据不存在");
        }
        TbimeCustomData data = optional.get();
        if (!ObjectUtils.equals(data.getUserid(), userId)){
            throw new BusinessException("您没有权限获取该数据详情");
        }
        if (!ObjectUtils.equals(data.getType(), ResourcesTypeConstants.FILE_DATA)) {
            throw new BusinessException("不是文件类型数据");
        }
        FileDataAccessBean access = JSON.parseObject(data.getAccess(), FileDataAccessBean.class);
        FileDataMetaBean meta = JSON.parseObject(data.getMetaData(), FileDataMetaBean.class);
        if (StringUtils.isEmpty(access.getContentId())) {
            throw new BusinessException("该数据暂不支持此操作");
        }
        String suffix = meta.getSuffix();
        Optional<TbimeCustomFile> optional1 = tbimeCustomFileDao.findById(access.getContentId());
        if (!optional1.isPresent()) {
            throw new BusinessException("找不到文件");
        }
        TbimeCustomFile content = optional1.get();
        String uploadKey = UUID.randomUUID().toString().replaceAll("-", "");
        File targetFile = content.achieve(uploadKey);
        JSONObject obj = new JSONObject();
        JSONArray columns = null;
        try {
            if (content.getSuffix().endsWith("csv") || content.getSuffix().endsWith("txt")) {
                columns = analysisTxt(targetFile, uploadKey, sepType, encoding);
                obj.put("uploadKey", uploadKey);
                obj.put("columns", columns);
            } else {
                throw new BusinessException("请上传txt或csv格式文件！");
            }
        } finally {
            FileUtils.forceDelete(targetFile);
        }
        return obj;
    }


    /**
     * After the same owner and type checks, the workbook comes from one of two sources: stored
     * content found by content id, or the single path held in the access url. In both cases the
     * returned key is the one a later excel() call takes.
     */
    @Override
    @DataResourceExistCheck
    public JSONObject sheets(Long id,Long userId) throws Exception {
        // 查询数据
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("数据不存在");
        }
        TbimeCustomData data = optional.get();
        if (!ObjectUtils.equals(data.getUserid(), userId)){
            throw new BusinessException("您没有权限获取该数据详情");
        }
        if (!ObjectUtils.equals(data.getType(), ResourcesTypeConstants.FILE_DATA)) {
            throw new BusinessException("不是文件类型数据");
        }
        FileDataAccessBean access = JSON.parseObject(data.getAccess(), FileDataAccessBean.class);
        FileDataMetaBean meta = JSON.parseObject(data.getMetaData(), FileDataMetaBean.class);
        File targetFile=null;
        String suffix="";
        String uploadKey = UUID.randomUUID().toString().replaceAll("-", "");
        if(StringUtils.isNotEmpty(access.getContentId())){
            // In this branch the Workbook class is chosen by the suffix in the meta JSON, while
            // the staged file name uses the suffix from the content record.
            suffix = meta.getSuffix();
            Optional<TbimeCustomFile> optional1 = tbimeCustomFileDao.findById(access.getContentId());
            if (!optional1.isPresent()) {
                throw new BusinessException("找不到文件");
            }
            TbimeCustomFile content = optional1.get();
            String fileName=uploadKey+ "." + content.getSuffix();
            targetFile = content.achieve(fileName);
        }else{
            if (StringUtils.isNotEmpty(access.getUrl())){
                // A url containing "[" is treated as a list of several files and refused. A url
                // that names a directory is refused below.
                if (access.getUrl().contains("[")){
                    throw new BusinessException("多文件数据暂不支持此操作");
                }else{
                    File singleFile=new File(access.getUrl());
                    if (singleFile.isDirectory()){
                        throw new BusinessException("文件夹数据暂不支持此操作");
                    }else{
                        String targetFileName=singleFile.getName();
                        // With no dot in the name, the suffix stays "" and the request ends at the
                        // "upload an Excel file" error further down.
                        int index = targetFileName.lastIndexOf(".");
                        if(StringUtils.isNotEmpty(targetFileName) && index != -1){
                            suffix=singleFile.getName().substring(index+1,targetFileName.length());
                        }
                        // A TbimeCustomFile is built around the path only so that achieve can
                        // produce the staged file under uploadKey plus the suffix.
                        TbimeCustomFile file=new TbimeCustomFile();
                        file.setFile(singleFile);
                        targetFile=file.achieve(uploadKey+ "." + suffix);
                    }
                }
            }else{
                throw new BusinessException("该数据暂不支持此操作");
            }
        }
        JSONObject result = new JSONObject();
        List<String> sheets = new ArrayList<>();
        int sheetNum;
        Workbook wb = null;
        // The sheet listing matches the upload variant. The suffix must be exactly "xls" or
        // "xlsx".
        if (suffix.equals("xls")) {
            wb = new HSSFWorkbook(new FileInputStream(targetFile));
            sheetNum = wb.getNumberOfSheets();
            for (int i = 0; i < sheetNum; i++) {
                sheets.add(wb.getSheetName(i));
            }
        } else if (suffix.equals("xlsx")) {
            wb = new XSSFWorkbook(new FileInputStream(targetFile));
            sheetNum = wb.getNumberOfSheets();
            for (int i = 0; i < sheetNum; i++) {
                sheets.add(wb.getSheetName(i));
            }
        } else {
            throw new BusinessException("请上传excel文件");
        }
        result.put("uploadKey", uploadKey);
        result.put("sheets", sheets);
        return result;
    }
}
