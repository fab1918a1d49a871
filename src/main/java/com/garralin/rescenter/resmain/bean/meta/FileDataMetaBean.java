/*
 * Metadata for a file resource: size in bytes, suffix and file name, plus the srid inherited from
 * BaseSpatialMetaBean.
 */
package com.garralin.rescenter.resmain.bean.meta;

/**
 * 文件数据元数据
 */
public class FileDataMetaBean extends BaseSpatialMetaBean {
    //字节数
    private Long size;
    /**
     * The suffix is stored exactly as given; this class does not decide whether it includes a
     * leading dot.
     */
    private String suffix;
    private String fileName;

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
