/*
 * Stores and retrieves file-type data resources. upload copies the multipart file to the temp
 * directory, saves its bytes as a TbimeCustomFile row, and creates a TbimeCustomData record of
 * type FILE_DATA. That record's access JSON points to the content id, and its metadata JSON holds
 * the file's size, suffix and original name. download checks existence, ownership and type, then
 * returns either the stored bytes or a File built from the filesystem path or paths in access.url.
 * Multiple paths and directories are zipped into a fresh temp directory first.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.dataserver.bean.access.FileDataAccessBean;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.base.utils.ZipUtils;
import com.garralin.rescenter.data.dao.TbimeCustomFileDao;
import com.garralin.rescenter.data.dto.TbimeCustomFile;
import com.garralin.rescenter.data.service.IFileService;
import com.garralin.rescenter.resauth.annotation.DataResourceExistCheck;
import com.garralin.rescenter.resmain.bean.meta.FileDataMetaBean;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional
public class FileServiceImpl implements IFileService {

    @Autowired
    TbimeCustomDataDao tbimeCustomDataDao;

    @Autowired
    TbimeCustomFileDao tbimeCustomFileDao;

    @Override
    public TbimeCustomData upload(MultipartFile file , String json, Long userId) throws Exception {
        File targetFile = null;
        try {
            String fileOrgName = file.getOriginalFilename();
            String filePath = System.getProperty("java.io.tmpdir");
            // A 7-character UUID prefix keeps concurrent uploads with the same name from
            // overwriting each other in the temp directory.
            String key = UUID.randomUUID().toString().substring(0, 7);
            // FilenameUtils.getName drops any directory part sent by the client. For example,
            // "C:\dir\a.txt" becomes "a.txt".
            String fileName = key + "-" + FilenameUtils.getName(fileOrgName);
            targetFile = new File(filePath, fileName);
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
            }
            //保存文件到临时目录
            file.transferTo(targetFile);
            TbimeCustomFile fileContent = new TbimeCustomFile();
            // The suffix is the text after the last dot. For example, "report.tar.gz" gives "gz",
            // and a name with no dot gives the whole name, since lastIndexOf returns -1.
            fileContent.setSuffix(fileOrgName.substring(fileOrgName.lastIndexOf(".") + 1));
            fileContent.setContent(FileUtils.readFileToByteArray(targetFile));
            //文件存储到数据库
            tbimeCustomFileDao.save(fileContent);
            //存储数据
            TbimeCustomData data = (TbimeCustomData) JSON.parseObject(json, TbimeCustomData.class);
            data.setUserid(userId);
            data.setStatus(TbimeCustomData.COMPLETED);
            Date now = new Date();
            data.setCreateTime(now);
            data.setUpdateTime(now);
            data.setSource(0);
            data.setType(ResourcesTypeConstants.FILE_DATA);
            FileDataAccessBean access = new FileDataAccessBean();
            access.setContentId(fileContent.getId());
            data.setAccess(JSON.toJSONString(access));
            FileDataMetaBean meta = new FileDataMetaBean();
            // The size is in bytes, read from the temp copy.
            meta.setSize(targetFile.length());
            meta.setSuffix(fileOrgName.substring(fileOrgName.lastIndexOf(".") + 1));
            meta.setFileName(fileOrgName);
            data.setMetaData(JSON.toJSONString(meta));
            tbimeCustomDataDao.save(data);
            return data;
        } finally {
            //删除临时文件
            targetFile.delete();
        }
    }

    @Override
    @DataResourceExistCheck
    public TbimeCustomFile download(Long id, Long userId) {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("该数据不存在！");
        }
        TbimeCustomData data = optional.get();
        if (!userId.equals(data.getUserid())) {
            throw new BusinessException("您没有权限下载该数据！");
        }
        if (!ObjectUtils.equals(data.getType(), ResourcesTypeConstants.FILE_DATA)) {
            throw new BusinessException("该数据不支持导出！");
        }

        String dataName = data.getName();
        FileDataMetaBean meta = JSON.parseObject(data.getMetaData(), FileDataMetaBean.class);
        FileDataAccessBean access = JSON.parseObject(data.getAccess(), FileDataAccessBean.class);
        TbimeCustomFile file = null;
        // Stored content is renamed to the data name plus the recorded suffix. For example,
        // "report" and "pdf" give "report.pdf".
        if (StringUtils.isNotEmpty(access.getContentId())) {
            Optional<TbimeCustomFile> optional1 = tbimeCustomFileDao.findById(access.getContentId());
            file = optional1.get();
            file.setFileName(data.getName() + "." + meta.getSuffix());
        } else {
            // Without a content id, url is either one filesystem path or a bracketed list of
            // quoted paths.
            String url = access.getUrl();
            file = new TbimeCustomFile();
            // All paths are checked before any temp directory or zip is created.
            checkFilesExists(url);
            if (url.contains("[")) {
                // Strips the brackets, splits on commas, then drops the first and last character
                // of each item. For example, ["/a/x.shp","/a/x.dbf"] yields /a/x.shp and /a/x.dbf.
                String[] urlArr = url.substring(1, url.length() - 1).split(",");
                for (int i = 0; i < urlArr.length; i++) {
                    urlArr[i] = urlArr[i].substring(1,urlArr[i].length() - 1);
                }
                String tempDir = System.getProperty("java.io.tmpdir");
                // A random directory per request keeps zips that share a data name from colliding.
                String dirPath = tempDir + File.separator + UUID.randomUUID();
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // getName strips any path separators in the data name from the zip file name.
                String zipFilePath = dirPath + File.separator + FilenameUtils.getName(dataName) + ".zip";
                List<File> files = Arrays.stream(urlArr).map(urlItem -> new File(urlItem)).collect(Collectors.toList());
                File[] filesArr = new File[files.size()];
                files.toArray(filesArr);
                try {
                    ZipUtils.compress(filesArr, zipFilePath);
                    file.setFileName(dataName + ".zip");
                    file.setFile(new File(zipFilePath));
                } catch (Exception e) {
                    // Any compression error is replaced by a generic download failure message.
                    throw new BusinessException("下载失败");
                }
            } else {
                File singleFile = new File(url);
                // A directory is zipped as a whole, while a plain file is returned as-is under its
                // own name.
                if (singleFile.isDirectory()) {
                    String tempDir = System.getProperty("java.io.tmpdir");
                    String dirPath = tempDir + File.separator + UUID.randomUUID();
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String zipFilePath = dirPath + File.separator + FilenameUtils.getName(dataName) + ".zip";
                    try {
                        ZipUtils.compress(new File[]{singleFile}, zipFilePath);
                        file.setFileName(dataName + ".zip");
                        file.setFile(new File(zipFilePath));
                    } catch (Exception e) {
                        throw new BusinessException("下载失败");
                    }
                } else {
                    file.setFileName(singleFile.getName());
                    file.setFile(singleFile);
                }
            }
        }
        return file;
    }
    
    /**
     * Parses url the same way download does and throws at the first path that does not exist.
     */
    private void checkFilesExists(String url){
        if (url.contains("[")) {
            String[] urlArray = url.substring(1, url.length() - 1).split(",");
            for (int i = 0; i < urlArray.length; i++) {
                String urlStr = urlArray[i].substring(1, (urlArray[i].length() - 1));
                if(!com.garralin.rescenter.base.utils.FileUtils.checkExists(urlStr)) {
                    throw new BusinessException("文件资源不存在");
                }
            }
        } else if(!com.garralin.rescenter.base.utils.FileUtils.checkExists(url)) {
            throw new BusinessException("文件资源不存在");
        }
    }


}
