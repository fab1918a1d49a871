// Stand-in for Spire.PDF's permission flags: each names the iText 5 permission bit it hands on to.
package com.spire.pdf.security;

import com.itextpdf.text.pdf.PdfWriter;

public enum PdfPermissionsFlags {
    Print(PdfWriter.ALLOW_PRINTING), Fill_Fields(PdfWriter.ALLOW_FILL_IN);

    final int itextBit;

    PdfPermissionsFlags(int itextBit) {
        this.itextBit = itextBit;
    }
}
