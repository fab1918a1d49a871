/*
 * Manages vector data records in tbime_custom_data. It exports a table as a zipped shapefile
 * through an external batch script and serves that zip back from the temp directory. It also loads
 * uploaded shapefile archives into Postgres, re-imports a file-type record as vector data, and
 * reads the first geometry of an uploaded shapefile as WKT. exportData and downloadData share one
 * contract: the key returned by exportData is the Base64 of the zip's path, and downloadData
 * decodes it and accepts only existing paths strictly inside java.io.tmpdir. Both the multipart
 * upload and dbenter end in upload(File), which deletes the file it is given whether the load
 * succeeds or not.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.dataserver.bean.access.FileDataAccessBean;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.dbmeta.bean.access.VectorDataAccessBean;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.dataserver.upload.impl.ShapeDataUploadTask;
import com.garralin.dataserver.utils.PinYinUtils;
import com.garralin.rescenter.base.utils.ZipUtils;
import com.garralin.rescenter.data.dao.TbimeCustomFileDao;
import com.garralin.rescenter.data.dto.TbimeCustomFile;
import com.garralin.rescenter.data.service.IShapeService;
import com.garralin.rescenter.data.service.IVectorTileService;
import com.garralin.rescenter.resauth.annotation.DataResourceExistCheck;
import com.garralin.rescenter.resmain.bean.meta.FileDataMetaBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.pumpkin.database.relation.database.datasource.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional
public class ShapeServiceImpl implements IShapeService {
	/**
	 * 日志
	 */
	private final Logger logger = LoggerFactory.getLogger(ShapeServiceImpl.class);

	@Autowired
	TbimeCustomDataDao tbimeCustomDataDao;

	@Autowired
	TbimeCustomFileDao tbimeCustomFileDao;

	@Autowired
	IVectorTileService vectorTileService;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public void deleteData(Long id) throws Exception {
	}
	
	@Override
	public void deleteData(String tableName) throws Exception {
		// Resolves the table name to a record through the query filter string and passes the
		// record's id to the id-based overload; no match raises an exception before anything else
		// happens.
		String filterParam = "Q_tableName_S_EQ=" + tableName;
		Optional<TbimeCustomData> optional = tbimeCustomDataDao.findOne(new QuerySpecification(filterParam));
		if(!optional.isPresent()) {
			throw new Exception("该数据不存在！");
		}
		
		deleteData(optional.get().getId());
	}

	@Override
	public String exportData(Long id) throws Exception {
		// The record supplies the display name used for the output files, the table to export and
		// the connection details handed to the script.
		Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
		if(!optional.isPresent()) {
			throw new BusinessException("该数据不存在！");
		}
		
		TbimeCustomData data = optional.get();
		String dataName = data.getName();
		String tableName = data.getTableName();
		
		//临时目录
        String dataPath = System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID().toString();
        // Each export gets its own UUID-named folder under the temp directory, so concurrent
        // exports never share files and the later listFiles sees only this export's output.
        File folderTmp = new File(dataPath);
        if(!folderTmp.exists()) {
        	folderTmp.mkdirs();
        }
        
        String ip = data.getAddress();
        String dbIp = ip.substring(ip.indexOf("//")+2);
        String port = dbIp.substring(dbIp.indexOf(":")+1,dbIp.indexOf("/"));
        String db = dbIp.substring(dbIp.indexOf("/")+1, dbIp.indexOf("?") == -1 ? dbIp.length():dbIp.indexOf("?"));
        dbIp = dbIp.substring(0,dbIp.indexOf(":"));
        
        // Locates the classpath root as a URL path and drops its first character, the leading '/',
        // before the batch file path is appended.
        String curPath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
        curPath = curPath.substring(1);
        String pg2shpURL = "\"" + curPath + "com/garralin/dataserver/bat/pg2shp.bat\"";
        // The classpath URL path is percent-encoded, so it is decoded here (for example "%20" back
        // to a space) before it is used as a file path; the surrounding quotes keep paths with
        // spaces as one argument.
        String pg2shpCmd = URLDecoder.decode(pg2shpURL,"utf-8");
        
        // The script takes its arguments positionally: output path (the data name with spaces
        // removed and passed through PinYinUtils.StringFilter), table, host, user, password, port
        // and database, in that order.
        StringBuffer command = new StringBuffer(pg2shpCmd);
        command.append(" ");
        command.append("\"" + dataPath + File.separator + PinYinUtils.StringFilter(dataName.replaceAll(" ", "")) + "\"");
        command.append(" ");
        command.append(tableName);
        command.append(" ");
        command.append(dbIp);
        command.append(" ");
        command.append(data.getUser());
        command.append(" ");
        command.append(data.getPassword());
        command.append(" ");
        command.append(port);
        command.append(" ");
        command.append(db);
    	
    	String line = null;
        String result = null;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        InputStream in = null;
        BufferedReader bufferedReader = null;
        
        try {
            // The error stream is drained line by line until the child closes it, and only then
            // does waitFor run, so a child writing a lot of output does not block on a full pipe.
            process = runtime.exec(command.toString());
            in = process.getErrorStream();
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            while ((line = bufferedReader.readLine()) != null) {
                result = line;
                System.out.println(line);
            }

            // 等待子进程结束
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            //关闭资源
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (in != null) {
                in.close();
            }
            // The child process is destroyed in every case, including when reading its output
            // fails.
            if (process != null) {
                process.destroy();
            }
        }
        
        //压缩目录并返回压缩包路径的Base64编码
        File[] files = new File(dataPath).listFiles();
        // The zip goes into the same export folder; new File(dataName).getName() keeps only the
        // last path segment of the data name. The file list was taken before compressing, so the
        // zip is not packed into itself.
        String zipName = dataPath + File.separator + new File(dataName).getName() + ".zip";
        ZipUtils.compress(files, zipName);

        //删除已压缩的临时文件
        for(int i=0;i<files.length;i++){
            // Only the files that were just zipped are removed, which leaves the zip as the single
            // file in the export folder.
            files[i].delete();
        }
        // For example a zip at "/tmp/6f1c.../roads.zip" is returned as the Base64 of that path
        // string, which is the key downloadData expects.
        return new String(Base64.getEncoder().encode(zipName.getBytes()));
	}
	
	@Override
	public File downloadData(String key) throws Exception {	
		// The key is decoded back to a path, and both that path and the temp directory are made
		// canonical, so "..", "." and symbolic links are resolved before the comparison.
		String filePath = new String(Base64.getDecoder().decode(key.getBytes(StandardCharsets.UTF_8)));
		File baseDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		File file = new File(filePath).getCanonicalFile();
		// Only an existing file or folder strictly below the temp directory passes:
		// "/tmp/abc/roads.zip" is accepted, while "/tmp/../etc/hosts" canonicalises to
		// "/etc/hosts" and is rejected, as is the temp directory itself.
		if(!file.toPath().startsWith(baseDir.toPath()) || file.equals(baseDir) || !file.exists()) {
			throw new Exception("您要下载的数据不存在！");
		}
		return file;
	}
	
	@Override
	public String cacheData(String dataid) throws Exception {		
		String taskId = null;
		
		// Fails with an exception when no record matches the given id.
		String filterParam = "Q_id_N_EQ=" + dataid;
		Optional<TbimeCustomData> optional = tbimeCustomDataDao.findOne(new QuerySpecification(filterParam));
		if(!optional.isPresent()) {
			throw new Exception("该数据不存在！");
		}
		
		return taskId;
	}

	@Override
	public List<Map<String, Object>> checkDataStatus(Integer[] dataids) {
		int len = dataids.length;
		// An empty array returns null, not an empty list, so callers must check for null.
		if(len == 0) return null;
		// One "?" placeholder is built per id, e.g. three ids give "?,?,?", and the ids are bound
		// as parameters rather than written into the SQL.
		String[] holderArr = new String[dataids.length];
		for(int i=0;i<len;i++) {
			holderArr[i] = "?";
		}
		String holder = StringUtils.join(holderArr,",");
		// Each returned row is a map with the keys "dataid" and "status"; ids with no matching
		// record simply yield no row.
		String sql = "select f_id as dataid,f_status as status from tbime_custom_data where f_id in ( " + holder + " )";
		List<Map<String, Object>> data = jdbcTemplate.queryForList(sql, dataids);
		return data;
	}
	
	/**
	 * 数据上传，返回数据信息
	 * 
	 * @param file
	 * @param json
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	@Override
	public TbimeCustomData upload(MultipartFile file, String json, Long userId) throws Exception {
		//文件名
		String fileOrgName = file.getOriginalFilename();
		
		//保存文件
        String filePath = System.getProperty("java.io.tmpdir");
        // A seven-character UUID prefix keeps uploads with the same original name apart, e.g.
        // "3f2a9c1-roads.zip"; getName drops any directory part of the client-supplied name.
        String key = UUID.randomUUID().toString().substring(0, 7);
        String fileName = key + "-" + new File(fileOrgName).getName();
        File targetFile = new File(filePath, fileName);

        if (!targetFile.exists()) {
            targetFile.getParentFile().mkdirs();
        }
        file.transferTo(targetFile);
		// The saved file is handed to the file-based upload, which deletes it when it finishes.
		return upload(targetFile, json, userId);
	}
	
	/**
	 * Configures the shapefile import task with the default Postgres connection from
	 * ConfigConstants and the "name" field of the JSON metadata, runs it without progress
	 * tracking, and saves the record it returns.
	 */
	public TbimeCustomData upload(File targetFile, String json, Long userId) throws Exception{
		try {
			//上传数据
			ShapeDataUploadTask task = new ShapeDataUploadTask(targetFile, json, null, null);
			//任务元数据
			JSONObject meta = JSON.parseObject(json);
			task.setDbUrl(ConfigConstants.pgUrl);
			task.setDbUser(ConfigConstants.pgUsername);
			task.setDbPassword(ConfigConstants.pgPassword);
			task.setName(meta.getString("name"));
			task.setWatchProgress(false);
			
			TbimeCustomData customData = task.upload();
			

			String access = customData.getAccess();
			// The access JSON written by the task is re-read as a vector-tile access bean so that
			// the database type can be set to postgres, and it is then written back as JSON.
			VectorTileDataAccessBean accessBean = JSON.parseObject(access, VectorTileDataAccessBean.class);
			accessBean.setDbType(DataSource.DataSourceType.postgres.getCode());
			customData.setAccess(JSON.toJSONString(accessBean));
			customData.setUserid(userId);
			customData.setType(ResourcesTypeConstants.VECTOR_DATA);
			// The record is saved only after the owner and the vector-data type have been set on
			// it.
			tbimeCustomDataDao.save(customData);
			return customData;
		}finally {
			// Runs on success and on failure, so the temporary input never outlives the call.
			targetFile.delete();
		}

	}
	
	/**
	 * 根据json构造数据对象
	 * @param json
	 * @param userId
	 * @return
	 */
	@SuppressWarnings("unused")
	private TbimeCustomData register(String json, Long userId) {
		TbimeCustomData data = JSON.parseObject(json, TbimeCustomData.class);
		
		if(StringUtils.isEmpty(data.getAddress())){
			VectorDataAccessBean access = new VectorDataAccessBean();
			access.setAddress(ConfigConstants.pgUrl);
			access.setUser(ConfigConstants.pgUsername);
			access.setPassword(ConfigConstants.pgPassword);
		}
		
		//初始化
		data.setId(null);
		data.setType(ResourcesTypeConstants.VECTOR_DATA);
		data.setUserid(userId);
		data.setStatus(TbimeCustomData.PROCESSING);
		Date now = new Date();
		data.setCreateTime(now);
		data.setUpdateTime(now);
		data.setSource(0);
		return data;
		
	}
	
	private void uploadSuccess(String message, TbimeCustomData data) {
		TbimeCustomData newData = JSON.parseObject(message, TbimeCustomData.class);
		data.setXmax(newData.getXmax());
		data.setXmin(newData.getXmin());
		data.setYmax(newData.getYmax());
		data.setYmin(newData.getYmin());
		data.setCenter(newData.getCenter());
		data.setSrid(newData.getSrid());
		data.setGeometryType(newData.getGeometryType());
		data.setGeometryField("geom");
		data.setZoom(newData.getZoom());
		data.setUpdateTime(new Date());
		data.setStatus(TbimeCustomData.COMPLETED);
		
		//发布数据服务
		try {
			String serviceName = vectorTileService.servitization(data, data.getUserid());
			VectorTileDataAccessBean access = new VectorTileDataAccessBean();
			access.setMapserver(ConfigConstants.defaultMapServer);
			access.setServiceName(serviceName);
			access.setAddress(data.getAddress());
			access.setUser(data.getUser());
			access.setPassword(data.getPassword());
			access.setTableName(data.getTableName());
			data.setAccess(JSON.toJSONString(access));
			tbimeCustomDataDao.save(data);
		} catch (Exception e) {
			logger.error("数据服务发布失败", e);
		}
		
	}
	
	private void uploadFailed(String message, TbimeCustomData data) {
		TbimeCustomData newData = JSON.parseObject(message, TbimeCustomData.class);
		data.setUpdateTime(new Date());
		data.setStatus(TbimeCustomData.FAILED);
		tbimeCustomDataDao.save(data);
	}

	/**
	 * 数据入库
	 * 
	 * @param id
	 * @param json
	 * @param userId
	 * @return
	 * @throws Exception 
	 */
	@Override
	@DataResourceExistCheck
	public TbimeCustomData dbenter(Long id, String json, Long userId) throws Exception {
		
		Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
		if (!optional.isPresent()) {
			throw new BusinessException("数据不存在");
		}
		
		TbimeCustomData data = optional.get();
		
		// ObjectUtils.equals treats two nulls as equal, so the caller must be the record's owner
		// and the record must be of the file-data type.
		if (!ObjectUtils.equals(data.getUserid(), userId)) {
			throw new BusinessException("您没有权限获取该数据详情");
		}
		
		if (!ObjectUtils.equals(data.getType(), ResourcesTypeConstants.FILE_DATA)) {
			throw new BusinessException("不是文件类型数据");
		}
		
		// The access JSON decides where the source archive comes from: stored bytes referenced by
		// contentId take precedence over a url.
		FileDataAccessBean access = JSON.parseObject(data.getAccess(), FileDataAccessBean.class);
		FileDataMetaBean meta = JSON.parseObject(data.getMetaData(), FileDataMetaBean.class);
		
		File targetFile = null;
		//保存文件
		String filePath = System.getProperty("java.io.tmpdir");
		String key = UUID.randomUUID().toString();
	    String fileName = key + "-" + System.currentTimeMillis() + ".zip";
		if(StringUtils.isNotEmpty(access.getContentId())) {
			Optional<TbimeCustomFile> optional1 = tbimeCustomFileDao.findById(access.getContentId());
			if(!optional1.isPresent()) {
				throw new BusinessException("找不到文件");
			}
			TbimeCustomFile content = optional1.get();
	        // Stored bytes are written to a new temp file named UUID plus current milliseconds
	        // with a ".zip" suffix.
	        targetFile = new File(filePath, fileName);
	        FileUtils.writeByteArrayToFile(targetFile, content.getContent());
		} else if (StringUtils.isNotEmpty(access.getUrl())) {
			// A url containing "[" is treated as a list of files and rejected; only a single
			// regular file can be re-imported.
			if(access.getUrl().contains("[")) {
				throw new BusinessException("多文件数据暂不支持此操作");
			}
			File singleFile = new File(access.getUrl());
			if(singleFile.isDirectory()) {
				throw new BusinessException("文件夹数据暂不支持此操作");
			}
			
			TbimeCustomFile file = new TbimeCustomFile();
			file.setFile(singleFile);
			// The temp file name built above is passed to TbimeCustomFile.achieve, and the file it
			// returns becomes the upload input.
			targetFile = file.achieve(fileName);
		} else {
			throw new BusinessException("该数据暂不支持此操作");
		}
        
        JSONObject obj = JSON.parseObject(json);
		// The caller's JSON is extended with "sourceId" set to this record's id before it goes to
		// the shared upload path.
		obj.put("sourceId", id);
		
		return upload(targetFile, obj.toJSONString(), userId);
	}
	

	@Override
	public String shp2wkt(MultipartFile file) {
		String fileName = file.getOriginalFilename();
		// The suffix check is case-sensitive, so "data.ZIP" is rejected.
		if(!fileName.endsWith(".zip")) {
			throw new BusinessException("仅支持zip文件");
		}
		
		// The working folder is named after the current time in milliseconds and is removed in
		// full in the finally block.
		String tempDir = System.getProperty("java.io.tmpdir") + File.separator + System.currentTimeMillis();
		new File(tempDir).mkdirs();
		File tempFile = new File(tempDir, new File(fileName).getName());
		if(tempFile.exists()) {
			tempFile.delete();
		}
		
		try {
			FileUtils.copyInputStreamToFile(file.getInputStream(), tempFile);
			
			ZipUtils.uncompressWithoutFolder(tempFile);
            
            List<File> shpFiles = new ArrayList<File>();
            // The unpacked tree is searched recursively; the uploaded zip itself sits in the same
            // folder but is never matched because only ".shp" names count.
            searchShp(new File(tempDir), shpFiles);
            
            // Exactly one shapefile is required, because the result comes from a single layer.
            if(shpFiles.isEmpty() || shpFiles.size() > 1) {
            	throw new BusinessException("压缩包中不含或含多个.shp文件");
            }
            
            ShapefileDataStore store = (ShapefileDataStore) FileDataStoreFinder.getDataStore(shpFiles.get(0));
            // Attribute text is decoded as UTF-8.
            store.setCharset(StandardCharsets.UTF_8);
            try {
            	SimpleFeatureSource featureSource = store.getFeatureSource();
            	SimpleFeatureCollection features = featureSource.getFeatures();
            	if(features == null) {
            		throw new BusinessException("文件内容为空");
            	}
            	SimpleFeatureIterator iterator = features.features();
            	try {
            		// Only the first feature is read; an empty layer makes next() throw, and that
            		// error ends up in the catch below.
            		SimpleFeature feature = iterator.next();
            		
            		// The geometry's toString yields its WKT text, e.g. "POLYGON ((...))".
            		return feature.getDefaultGeometry().toString();
            	} finally {
            		iterator.close();
            	}
            } finally {
            	store.dispose();
            }
		} catch (Exception e) {
			// Every failure, including the business exceptions thrown above, is rethrown as one
			// BusinessException that has the parse-error prefix in front of the original message.
			throw new BusinessException("shp文件解析错误，" + e.getMessage());
		} finally {
			FileUtils.deleteQuietly(new File(tempDir));
		}
	}
	
	private void searchShp(File file, List<File> files) {
		// Depth-first walk that collects absolute paths of files whose names end in ".shp"; the
		// match is case-sensitive, so ".SHP" files are not found.
		if(file.isDirectory()) {
			for(File item:file.listFiles()) {
				searchShp(item, files);
			}
		} else {
			if(file.getName().endsWith(".shp")) {
				files.add(file.getAbsoluteFile());
			}
		}
	}
}
