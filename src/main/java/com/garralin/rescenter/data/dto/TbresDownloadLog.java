/*
 * JPA entity for one row of TBRES_DOWNLOAD_LOG. Each row records who fetched which data resource,
 * when it was applied for and downloaded, the generated file name and size, the clipping range
 * geometry with its area and range type, and a numeric source code. Ids come from a custom
 * generator that is given the table and column names. Plain getters and setters expose each
 * column. The eight-argument constructor fills the identity, user and timing fields and leaves the
 * file and range fields empty.
 */
package com.garralin.rescenter.data.dto;

import com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;
import org.locationtech.jts.geom.Geometry;

/**
 * The id uses a generator named after the table's F_ID sequence, and the range geometry goes
 * through the framework's GeometryType into a column declared as Geometry.
 */
@Entity
@Table(name = "TBRES_DOWNLOAD_LOG")
@TypeDefs({
        // Registers the JSON user type under the alias StringJsonObject, while rangeType names the
        // same type class directly instead of using the alias.
        @TypeDef(name = "StringJsonObject", typeClass = JsonDataUserType.class)
})
public class TbresDownloadLog {

    // Codes for the source column. Only the values 1, 2 and 3 are defined here, and nothing in the
    // entity rejects any other Integer.
    public static final int SOURCE_KUGUAN = 1;
    public static final int SOURCE_KUGUAN_MANUAL = 2;
    public static final int SOURCE_USERCENTER = 3;
    /**
     * ID
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "TBRES_DOWNLOAD_LOG_F_ID_SEQ", strategy = "com.garralin.application.framework.core.orm.generator.CustomIDGenerator",
            parameters = {
                    @Parameter(name = "table", value = "TBRES_DOWNLOAD_LOG"),
                    @Parameter(name = "field", value = "F_ID")
            }
    )

    @GeneratedValue(generator = "TBRES_DOWNLOAD_LOG_F_ID_SEQ")
    private Long id;
    /**
     * 数据资源名
     */
    @Column(name = "f_data_name")
    private String dataName;
    /**
     * 用户名
     */
    @Column(name = "f_username")
    private String username;
    /**
     * 用户分所
     */
    @Column(name = "f_userorg")
    private String userorg;
    /**
     * 数据类型
     */
    @Column(name = "f_data_type")
    private String dataType;
    /**
     * 申请时间
     */
    @Column(name = "f_apply_time")
    private Date applyTime;
    /**
     * 下载时间
     */
    @Column(name = "f_download_time")
    private Date downloadTime;
    /**
     * 文件大小
     */
    @Column(name = "f_file_size")
    private Double fileSize;
    /**
     * 下载生成文件名
     */
    @Column(name = "f_file_name")
    private String fileName;
    /**
     * 下载来源
     */
    @Column(name = "f_source")
    private Integer source;
    /**
     * 裁剪范围面积
     */
    @Column(name = "f_area")
    private Double area;
    /**
     * 下载范围
     */
    @Column(name = "f_download_range", columnDefinition = "Geometry")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.GeometryType")
    private Geometry downloadRange;
    /**
     * 下载范围类型
     */
    @Column(name = "f_range_type")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    private String rangeType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserorg() {
        return userorg;
    }

    public void setUserorg(String userorg) {
        this.userorg = userorg;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Date getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(Date downloadTime) {
        this.downloadTime = downloadTime;
    }

    public Double getFileSize() {
        return fileSize;
    }

    public void setFileSize(Double fileSize) {
        this.fileSize = fileSize;
    }

    // Returns the raw Integer, which is null when the row has no source code.
    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    // The geometry is read and written through GeometryType rather than by plain JPA mapping.
    public Geometry getDownloadRange() {
        return downloadRange;
    }

    public void setDownloadRange(Geometry downloadRange) {
        this.downloadRange = downloadRange;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // The String is stored through JsonDataUserType, not as a plain varchar mapping.
    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    // No-argument constructor that JPA needs in order to build entities from rows.
    public TbresDownloadLog(){}

    // Sets only the fields known when a log is first recorded, so fileName, fileSize, area,
    // downloadRange and rangeType stay null until their setters run.
    public TbresDownloadLog(Long id, String dataName, String username, String userorg, String dataType, Date applyTime, Date downloadTime, Integer source) {
        this.id = id;
        this.dataName = dataName;
        this.username = username;
        this.userorg = userorg;
        this.dataType = dataType;
        this.applyTime = applyTime;
        this.downloadTime = downloadTime;
        this.source = source;
    }
}
