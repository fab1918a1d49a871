// Stand-in for Spire.PDF's document: loads the file into memory and saves it through iText 5 with the security set on it.
package com.spire.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.spire.pdf.security.PdfSecurity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PdfDocument {
    private final PdfSecurity security = new PdfSecurity();
    private byte[] content;

    public void loadFromFile(String path) {
        try {
            content = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PdfSecurity getSecurity() {
        return security;
    }

    public void saveToFile(String path) {
        PdfReader reader = null;
        try (OutputStream out = new FileOutputStream(path)) {
            reader = new PdfReader(content);
            PdfStamper stamper = new PdfStamper(reader, out);
            security.applyTo(stamper);
            stamper.close();
        } catch (IOException | DocumentException e) {
            throw new IllegalStateException("PDF保存失败：" + e.getMessage(), e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public void close() {
        content = null;
    }
}
