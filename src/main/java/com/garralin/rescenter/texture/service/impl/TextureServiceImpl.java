/*
 * Manages custom textures whose content is a data-URL string of the form "prefix,base64payload".
 * Records are written to tbime_custom_texture through TbimeCustomTextureDao and read back through
 * the v_tbime_custom_texture view. Each texture is mirrored into the texture manager of the
 * map-server client under the same id. add, delete and rename change the database first and then
 * the engine. Any action touching a default texture goes through checkAdminAuth, which returns -1
 * as the owner id for default rows. downloadTextures writes every content as a PNG file into a
 * temporary directory and packs it with createZip and writeZip.
 */
package com.garralin.rescenter.texture.service.impl;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.config.ProjectConfig;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.rescenter.texture.bean.query.TextureQueryBean;
import com.garralin.rescenter.texture.dao.TbimeCustomTextureDao;
import com.garralin.rescenter.texture.dao.VTbimeCustomTextureDao;
import com.garralin.rescenter.texture.dto.TbimeCustomTexture;
import com.garralin.rescenter.texture.dto.VTbimeCustomTexture;
import com.garralin.rescenter.texture.service.IGroupService;
import com.garralin.rescenter.texture.service.ITextureService;
import com.garralin.server.permission.service.IAuthService;
import com.northpool.service.config.Constants;
import com.northpool.service.config.texture.TextureBean;
import com.northpool.service.config.texture.TextureShell;
import com.northpool.service.manager.texture.ITextureManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * checkAdminAuth throws BusinessException without declaring it, so it is unchecked, and the
 * class-level transaction rolls back database writes when it propagates; changes already sent to
 * the texture manager are outside that transaction.
 */
@Service
@Transactional
public class TextureServiceImpl implements ITextureService {

    @Autowired
    private TbimeCustomTextureDao tbimeCustomTextureDao;
    @Autowired
    private VTbimeCustomTextureDao VTbimeCustomTextureDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private IGroupService groupService;
    @Autowired
    private IAuthService authService;
    @Autowired
    private MapServerClient msClient;
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private ProjectConfig projectConfig;

    @Override
    public List<VTbimeCustomTexture> getThumbTextures(TextureQueryBean filter, List<String> ids, Long userid) {
        List<Object> paramsIcons = new ArrayList<>();
        StringBuffer filterBuffer = new StringBuffer();
        filterBuffer.append(" f_isdelete = ?");
        paramsIcons.add(TbimeCustomTexture.NOT_DELETED);
        if (!CollectionUtils.isEmpty(ids)) {
            filterBuffer.append(" and f_groupid in " + ids.stream()
                    .map(id -> "?").collect(Collectors.joining(",", "(", ")")));
            paramsIcons.addAll(ids);
        }
        String sql = "select * from (select *, row_number() over(partition by f_groupid order by f_createtime desc,f_id ) as row from " +
                "(select *  from v_tbime_custom_texture where" + filterBuffer.toString() + " order by f_createtime desc ,f_id ) f ) t where row <= 12";
        Object[] arrayIcons = new Object[paramsIcons.size()];
        Object[] parasArrIcons = paramsIcons.toArray(arrayIcons);
        // Only the listed columns are copied; other fields of the view object stay unset.
        List<VTbimeCustomTexture> resultIcons = jdbcTemplate.query(sql, parasArrIcons, new RowMapper<VTbimeCustomTexture>() {
            @Override
            public VTbimeCustomTexture mapRow(ResultSet rs, int rowNum) throws SQLException {
                VTbimeCustomTexture vtbimeCustomTexture = new VTbimeCustomTexture();
                vtbimeCustomTexture.setId(rs.getString("f_id"));
                vtbimeCustomTexture.setName(rs.getString("f_name"));
                vtbimeCustomTexture.setIsdefault(rs.getInt("f_isdefault"));
                vtbimeCustomTexture.setUserid(rs.getLong("f_userid"));
                vtbimeCustomTexture.setIsicon(rs.getInt("f_isicon"));
                vtbimeCustomTexture.setContent(rs.getString("f_content"));
                vtbimeCustomTexture.setGroupid(rs.getString("f_groupid"));
                vtbimeCustomTexture.setGroupname(rs.getString("f_groupname"));
                return vtbimeCustomTexture;
            }
        });
        return resultIcons;
    }

    @Override
    public void add(HttpServletRequest request, String content, String iconType, String name,
                    TextureQueryBean filter, Long userid) throws Exception {
        String groupId = filter.getGroupId();
        Integer type = filter.getType();
        Integer isDefault = filter.getIsDefault();
        // For default textures the admin check replaces userid with -1, and that owner id is also
        // used in the count query below.
        if (TbimeCustomTexture.DEFAULT.equals(isDefault)) {
            userid = checkAdminAuth(userid, request);
        }
        String[] contentsArr = content.split("-,-");
        String[] iconTypeArr = iconType.split(",");
        String[] namesArr = name.split(",");
        String svgNames = "";
        StringBuilder stb = new StringBuilder(svgNames);
        int len = contentsArr.length;
        // Validation pass before anything is saved. Every svg whose decoded text contains "<image"
        // has its quoted name collected, so all offending files are reported together. For
        // example, svg files "a" and "b" both embedding images give "'a','b'", and nothing is
        // stored.
        for (int c = 0; c < len; c++) {
            if ("svg".equals(iconTypeArr[c])) {
                // Element 1 is the base64 payload after the data-URL prefix; it is decoded and
                // read as GBK text.
                String[] parts = contentsArr[c].split(",");
                byte[] decodeContent = Base64.getDecoder().decode(parts[1].getBytes("GBK"));
                String keyStr = new String(decodeContent, "GBK");
                if (keyStr.indexOf("<image") != -1) {
                    stb.append("'");
                    stb.append(namesArr[c]);
                    stb.append("'");
                    stb.append(",");
                }
            }
        }
        // Drops the trailing comma left by the loop.
        if (stb.length() != 0) {
            stb.deleteCharAt(stb.length() - 1);
        }
        svgNames = stb.toString();
        if (!"".equals(svgNames)) {
            throw new BusinessException("图片名称为：" + svgNames + "的svg图片不符合要求，不可上传！");
        }

        ITextureManager manager = msClient.getClient().getTextureManager();
        // The number of existing rows for this owner and type sets the starting sort index. With 5
        // existing rows, three new uploads get indexes 5, 6 and 7.
        String countSql = "SELECT count(f_id) from tbime_custom_texture where f_userid=" + userid + " and f_isicon=" + type +
                "";
        Long count = (Long) jdbcTemplate.queryForObject(countSql, Long.class);

        for (int i = 0; i < contentsArr.length; i++) {
            TbimeCustomTexture data = new TbimeCustomTexture();
            data.setContent(contentsArr[i]);
            data.setType(iconTypeArr[i]);

            if (isDefault == TbimeCustomTexture.DEFAULT) {
                data.setUserid(-1l);
            } else {
                data.setUserid(userid);
            }
            data.setCreatetime(new Date());
            data.setStatus(1);
            data.setIsdefault(isDefault);

            data.setIndex(count + i);
            data.setIsdelete(TbimeCustomTexture.NOT_DELETED);
            data.setIsIcon(type);
            data.setName(namesArr[i]);
            data.setGroupId(groupId);
            // The row is saved first so that its generated id is the id registered in the engine,
            // keeping database and engine keyed alike.
            TbimeCustomTexture nData = tbimeCustomTextureDao.save(data);
            //保存成纹理
            saveTexture2Mongo(nData.getId(), contentsArr[i], iconTypeArr[i], namesArr[i], manager);
        }
    }

    @Override
    public void delete(String ids, Long userid, HttpServletRequest request) throws Exception {
        String[] idsArr = ids.split(",");
        List<String> idsList = Arrays.asList(idsArr);
        // 校验删除纹理中是否有默认纹理
        List<Integer> isDefaults = tbimeCustomTextureDao.getIsDefault(idsList);
        boolean hasDefault = isDefaults.stream().filter(isDefault -> TbimeCustomTexture.DEFAULT.equals(isDefault))
                .findFirst()
                .isPresent();
        if (hasDefault) {
            userid = checkAdminAuth(userid, request);
        }
        //修改数据库
        tbimeCustomTextureDao.delete(idsList, userid);
        for (String id : idsArr) {
            ITextureManager manager = msClient.getClient().getTextureManager();
            //获取引擎中的数据
            if (manager.get(id) != null) {
                try {
                    //删除引擎中的纹理
                    manager.remove(new String[]{id});
                } catch (Exception e) {
                    logger.error("引擎删除符号出错：", e);
                    // An engine failure is rethrown, which rolls back the database delete; ids
                    // removed from the engine earlier in the loop stay removed.
                    throw new BusinessException("引擎出错，" + e.getMessage());
                }
            }
        }

    }

    @Override
    public void move(String ids, String groupId, Long userid, HttpServletRequest request) {
        String[] idsArr = ids.split(",");
        List<String> idsList = Arrays.asList(idsArr);
        List<Integer> isDefaults = tbimeCustomTextureDao.getIsDefault(idsList);
        boolean isGroupDefault = groupService.isDefaultGroup(groupId);
        boolean hasDefault = isDefaults.stream().filter(isDefault -> TbimeCustomTexture.DEFAULT.equals(isDefault)).findFirst()
                .isPresent();
        if (hasDefault || isGroupDefault) {
            userid = checkAdminAuth(userid, request);
        }
        tbimeCustomTextureDao.moveGroup(groupId, idsList, userid);
    }

    @Override
    public void rename(String id, String name, Long userid, HttpServletRequest request) {
        Integer isDefault = tbimeCustomTextureDao.getIsDefault(id);
        if (TbimeCustomTexture.DEFAULT.equals(isDefault)) {
            userid = checkAdminAuth(userid, request);
        }
        tbimeCustomTextureDao.updateTextureName(name, id, userid);
        ITextureManager manager = msClient.getClient().getTextureManager();
        com.northpool.service.config.texture.ITextureService textureService = manager.get(id);
        if (textureService != null) {
            try {
                manager.remove(new String[]{id});
                textureService.getBean().setName(name);
                List<com.northpool.service.config.texture.ITextureService> list = new ArrayList<>();
                list.add(textureService);
                manager.add(list);
            } catch (Exception e) {
                logger.error("引擎修改素材报错：", e);
            }
        }

    }


    @Override
    public List<VTbimeCustomTexture> getTextures(TextureQueryBean filter, Long userid) {
        String ids = filter.getIds();
        String name = filter.getName();
        String groupId = filter.getGroupId();
        Integer isDefault = filter.getIsDefault();
        Integer type = filter.getType();
        Integer isdelete = filter.getIsdelete();
        String filterParam = "Q_isdelete_N_EQ=" + isdelete;
        if (StringUtils.isNotEmpty(ids)) {
            filterParam += ";Q_id_S_IN=" + ids;
        }
        if (StringUtils.isNotEmpty(name)) {
            filterParam += ";Q_name_S_LK=" + name;
        }
        if (StringUtils.isNotEmpty(groupId)) {
            filterParam += ";Q_groupid_S_EQ=" + groupId;
        }
        if (isDefault != null) {
            filterParam += ";Q_isdefault_N_EQ=" + isDefault;
            // For user textures the result is limited to the caller's own rows.
            if (ObjectUtils.equals(isDefault, TbimeCustomTexture.USERS)) {
                filterParam += ";Q_userid_N_EQ=" + userid;
            }
        }
        if (type != null) {
            filterParam += ";Q_isicon_N_EQ=" + type;
        }
        List<VTbimeCustomTexture> results = VTbimeCustomTextureDao.findAll(new QuerySpecification(filterParam), Sort.by(
                new Sort.Order(Sort.Direction.DESC, "createtime"), new Sort.Order(Sort.Direction.ASC, "id")
        ));
        return results;
    }

    @Override
    public List<TbimeCustomTexture> getTexturesByIds(String ids) {
        String queryFilter = "Q_id_S_IN=" + ids;
        List<TbimeCustomTexture> result = tbimeCustomTextureDao.findAll(new QuerySpecification(queryFilter));
        return result;
    }

    @Override
    public File downloadTextures(String belongService, String styleId) {
        List<VTbimeCustomTexture> textureList = new ArrayList<>();
        if (StringUtils.isEmpty(belongService) && StringUtils.isEmpty(styleId)) {
            textureList = (List<VTbimeCustomTexture>) VTbimeCustomTextureDao.findAll();
        } else {
            String sql = "select f_textures from tbime_vtile_style where f_style_id=? and f_belong_service=? and f_textures <> ''";
            List<String> results = jdbcTemplate.query(sql, new Object[]{styleId, belongService}, new RowMapper<String>() {
                @Override
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                    return rs.getString("f_textures");
                }
            });
            List<String> textids = new ArrayList<>();
            for (String textures : results) {
                String[] temp = textures.split(",");

                textids.addAll(Arrays.asList(temp));
            }
            if (!textids.isEmpty()) {
                textureList = (List<VTbimeCustomTexture>) VTbimeCustomTextureDao.findAllById(textids);
            }
        }

        // A random UUID work directory under the system temp folder keeps concurrent downloads
        // from sharing files.
        String workDir = System.getProperty("java.io.tmpdir") + File.separatorChar + UUID.randomUUID().toString();
        String baseDir = workDir + File.separatorChar + "textures";
        File file = new File(baseDir);
        if (file.exists()) {
            try {
                FileUtils.deleteDirectory(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file.mkdirs();
        for (VTbimeCustomTexture vTbimeCustomTexture : textureList) {
            String base64 = vTbimeCustomTexture.getContent();
            if (StringUtils.isEmpty(base64)) {
                continue;
            }
            // Element 0 is the data-URL prefix, which is tested for "svg"; element 1 is the base64
            // payload.
            String[] base64Arr = base64.split(",");
            String type = base64Arr[0];
            base64 = base64Arr[1];
            try {
                byte[] thumb = Base64.getDecoder().decode(base64);
                //是否是svg 是 先保存 在另存
                String imgFileName = vTbimeCustomTexture.getId() + ".png";
                File imgFile = new File(baseDir, imgFileName);
                if (!imgFile.exists()) {
                    imgFile.createNewFile();
                }
                OutputStream out = new FileOutputStream(imgFile.getAbsolutePath());
                if (type.contains("svg")) {
                    //transcode svg To png
                    PNGTranscoder t = new PNGTranscoder();
                    TranscoderInput input = new TranscoderInput(new ByteArrayInputStream(thumb));
                    TranscoderOutput output = new TranscoderOutput(out);
                    t.transcode(input, output);
                } else {
                    out.write(thumb);
                }
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File zipFile = new File(workDir, "textures.zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }
        // Only the extracted directory is deleted after zipping; the returned zip and its UUID
        // directory remain for the caller.
        createZip(baseDir, zipFile.getAbsolutePath());
        try {
            FileUtils.deleteDirectory(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return zipFile;
    }

    /**
     * The source directory's own name becomes the top-level folder in the archive, for example
     * "textures/abc.png". Errors are printed and not rethrown, so the caller gets no signal of a
     * partial archive.
     */
    public void createZip(String sourcePath, String zipPath) {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(zipPath);
            zos = new ZipOutputStream(fos);
            writeZip(new File(sourcePath), "", zos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recursive walk in which parentPath accumulates each directory name followed by
     * File.separator. An empty directory becomes a lone directory entry ending in the separator.
     * Files are copied in 1024-byte chunks. A path that does not exist adds nothing.
     */
    private void writeZip(File file, String parentPath, ZipOutputStream zos) {
        if (file.exists()) {
            //处理文件夹
            if (file.isDirectory()) {
                parentPath += file.getName() + File.separator;
                File[] files = file.listFiles();
                if (files.length != 0) {
                    for (File f : files) {
                        writeZip(f, parentPath, zos);
                    }
                } else {  //空目录则创建当前目录
                    try {
                        zos.putNextEntry(new ZipEntry(parentPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    ZipEntry ze = new ZipEntry(parentPath + file.getName());
                    zos.putNextEntry(ze);
                    byte[] content = new byte[1024];
                    int len;
                    while ((len = fis.read(content)) != -1) {
                        zos.write(content, 0, len);
                        zos.flush();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public List<String> checkExists(String ids) {
        if (StringUtils.isEmpty(ids)) return new ArrayList<>();
        String[] idArr = ids.split(",");
        List<String> idList = Arrays.asList(idArr);
        List<String> result = tbimeCustomTextureDao.getIds(idList);
        if (idList.size() != result.size()) {
            return idList.stream().filter(id -> !result.contains(id)).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Up to three checks run in order, and the last one that applies decides: userid -1, then
     * equality with the configured admin user, then the isAdmin flag of the request's user. For
     * example, userid -1 with a non-null request is decided by the request's user info. A failure
     * to read user info counts as not admin. On success -1 is returned as the owner id for default
     * textures.
     */
    private Long checkAdminAuth(Long userid, HttpServletRequest request) {
        boolean isAdmin = false;
        //userid 为-1l的情况认为有权限修改系统默认纹理
        if (userid != null && userid == -1l) {
            isAdmin = true;
        }
        if (userid != null) {
            //验证配置文件中超级管理员ID
            isAdmin = userid.equals(projectConfig.getAdminUser());
        }
        if (request != null) {
            try {
                isAdmin = authService.getUserInfo(request).getIsAdmin();
            } catch (Exception e) {
                isAdmin = false;
            }
        }
        if (!isAdmin) {
            throw new BusinessException("你没有权限操作系统默认素材");
        }
        return -1l;
    }

    private void saveTexture2Mongo(String id, String contentStr, String iconType, String name,
                                   ITextureManager manager) {
        BufferedImage img = null;
        try {
            // Decodes the payload after the first comma. ImageIO.read returns null for formats it
            // cannot read, so width and height stay null in that case.
            byte[] decodeContent = org.apache.commons.codec.binary.Base64.decodeBase64(contentStr.substring(contentStr.indexOf(',') + 1).getBytes("GBK"));
            img = ImageIO.read(new ByteArrayInputStream(decodeContent));
        } catch (IOException e) {
            throw new BusinessException("读取文件错误");
        }
        Integer width = null, height = null;
        if (img != null) {
            width = img.getWidth();
            height = img.getHeight();
        }
        TextureBean textureBean = new TextureBean();
        textureBean.setId(id);
        textureBean.setName(name);
        // Only "png", in any letter case, maps to the png type; every other iconType is registered
        // as svg.
        textureBean.setType("png".equalsIgnoreCase(iconType) ? Constants.TEXTURE_TYPE.png : Constants.TEXTURE_TYPE.svg);
        textureBean.setContent(contentStr);
        // The stored content is the whole data-URL string, so the length counts its characters,
        // not the decoded bytes.
        textureBean.setContentLength((long) contentStr.length());
        textureBean.setWidth(width);
        textureBean.setHeight(height);
        com.northpool.service.config.texture.ITextureService textureService = new TextureShell(textureBean);
        List<com.northpool.service.config.texture.ITextureService> list = new ArrayList<>();
        list.add(textureService);
        // 判断纹理在引擎中是否存在
        if (manager.get(textureService.getId()) == null) {
            try {
                manager.add(list);
            } catch (Exception e) {
                logger.error("引擎保存纹理出错：", e);
                throw new BusinessException("引擎出错，" + e.getMessage());
            }
        }
    }
}
