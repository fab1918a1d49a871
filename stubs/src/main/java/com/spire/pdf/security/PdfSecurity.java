// Stand-in for Spire.PDF's document security: remembers the passwords, permissions and key size and applies them with iText 5 when the document is saved.
package com.spire.pdf.security;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfStamper;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

public class PdfSecurity {
    private String openPassword;
    private String permissionPassword;
    private int permissions;
    private PdfEncryptionKeySize keySize;

    public void encrypt(String openPassword, String permissionPassword, EnumSet<PdfPermissionsFlags> flags, PdfEncryptionKeySize keySize) {
        this.openPassword = openPassword;
        this.permissionPassword = permissionPassword;
        this.permissions = 0;
        flags.forEach(f -> permissions |= f.itextBit);
        this.keySize = keySize;
    }

    public void applyTo(PdfStamper stamper) throws DocumentException {
        if (keySize != null) {
            stamper.setEncryption(openPassword.getBytes(StandardCharsets.UTF_8), permissionPassword.getBytes(StandardCharsets.UTF_8), permissions, keySize.itextType);
        }
    }
}
