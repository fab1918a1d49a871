/*
 * JPA entity for stored uploads, whose content column holds the bytes. Two transient fields let
 * the same type describe a file built on disk instead. getInputStream chooses whichever source is
 * present, and achieve copies that stream into the system temp folder.
 */
package com.garralin.rescenter.data.dto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.io.FileUtils;
import org.hibernate.annotations.GenericGenerator;

/** An uploaded file kept in the database; file/fileName describe a download built on disk instead. */
@Entity
@Table(name = "TBIME_CUSTOM_FILE")
public class TbimeCustomFile {
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    private String id;
    @Column(name = "F_SUFFIX")
    private String suffix;
    /**
     * content takes precedence: getInputStream uses file only when content is null.
     */
    @Column(name = "F_CONTENT")
    private byte[] content;
    @Transient
    private String fileName;
    @Transient
    private File file;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public byte[] getContent() { return content; }
    public void setContent(byte[] content) { this.content = content; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public File getFile() { return file; }
    public void setFile(File file) { this.file = file; }

    /** The stored content, else the file on disk. */
    public InputStream getInputStream() throws IOException {
        // If content and file are both null, the FileInputStream constructor throws
        // NullPointerException.
        return content != null ? new ByteArrayInputStream(content) : new FileInputStream(file);
    }

    /** Writes the content (or a copy of the file) to tmpdir/fileName and returns it. */
    public File achieve(String fileName) throws IOException {
        // The name comes from the argument, not the fileName field, and an existing temp file with
        // that name is overwritten.
        File target = new File(System.getProperty("java.io.tmpdir"), fileName);
        FileUtils.copyInputStreamToFile(getInputStream(), target);
        return target;
    }
}
