// Stand-in for Spire.PDF's key sizes: each names the iText 5 encryption it hands on to.
package com.spire.pdf.security;

import com.itextpdf.text.pdf.PdfWriter;

public enum PdfEncryptionKeySize {
    Key_128_Bit(PdfWriter.ENCRYPTION_AES_128);

    final int itextType;

    PdfEncryptionKeySize(int itextType) {
        this.itextType = itextType;
    }
}
