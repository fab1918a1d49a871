/*
 * Stamps replacement text onto a PDF. The public methods turn the new value into a list of lines
 * and pass it to write. write scans every page of the source bytes for text chunks matching the
 * keyword, paints a white box over each hit and draws the lines there through the stamper's
 * over-content layer. The font path is a static field that Spring fills when it creates this
 * component, so the static methods should run only after the bean exists. The stamper is left
 * open, and the caller closes it to produce the output.
 */
package com.garralin.rescenter.resauth.utils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Writes text over the keyword places of a PDF template (iText 5): each text chunk equal to the
 * keyword is covered with a white rectangle and the new text is written at its baseline.
 */
@Component
public class PDFUtils {
    // CJK font file (TTF, or TTC with ",index"); Helvetica, without Chinese glyphs, if it cannot be loaded
    private static String fontPath;

    @Value("${rescenter.pdf-font:/usr/share/fonts/truetype/wqy/wqy-microhei.ttc,0}")
    void setFontPath(String path) {
        fontPath = path;
    }

    /**
     * Writes replace as a single line, however long, at each place where the keyword appears.
     */
    public static void replaceKeyword(PdfStamper stamper, byte[] pdfData, String keyword, String out, String replace) throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add(replace);
        write(stamper, pdfData, keyword, lines);
    }

    public static void lineFeed(String text, String keyword, PdfStamper stamper, byte[] pdfData, String out, int lineLength) throws Exception {
        String t = text == null ? "" : text;
        List<String> lines = new ArrayList<>();
        // The i == 0 test forces one pass even for empty or null text, so the keyword is still
        // covered and an empty line is drawn. With lineLength 3, "abcdefg" yields "abc", "def" and
        // "g".
        for (int i = 0; i == 0 || i < t.length(); i += lineLength) {
            lines.add(t.substring(i, Math.min(t.length(), i + lineLength)));
        }
        write(stamper, pdfData, keyword, lines);
    }

    private static void write(PdfStamper stamper, byte[] pdfData, String keyword, List<String> lines) throws Exception {
        // Positions come from pdfData, not from what the stamper has already drawn, so pdfData
        // must be the same document the stamper edits or the boxes land in the wrong places.
        PdfReader reader = new PdfReader(pdfData);
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        BaseFont font;
        try {
            font = BaseFont.createFont(fontPath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        } catch (Exception e) {
            font = BaseFont.createFont();
        }
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // x, bottom, width, height, baseline of each keyword
            List<float[]> places = new ArrayList<>();
            parser.processContent(page, new RenderListener() {
                public void renderText(TextRenderInfo info) {
                    // A keyword split over several chunks, or sharing a chunk with other text, is
                    // not found.
                    if (keyword.equals(info.getText().trim())) {
                        Vector top = info.getAscentLine().getStartPoint();
                        Vector bottom = info.getDescentLine().getStartPoint();
                        places.add(new float[]{bottom.get(Vector.I1), bottom.get(Vector.I2), info.getBaseline().getLength(),
                                top.get(Vector.I2) - bottom.get(Vector.I2), info.getBaseline().getStartPoint().get(Vector.I2)});
                    }
                }

                public void beginTextBlock() {
                }

                public void endTextBlock() {
                }

                public void renderImage(ImageRenderInfo info) {
                }
            });
            PdfContentByte cb = stamper.getOverContent(page);
            for (float[] r : places) {
                cb.saveState();
                cb.setColorFill(BaseColor.WHITE);
                // The box reaches 0.2 of the height below the descent line and above the ascent
                // line: bottom 100 and height 10 give y 98 and height 14, so the top is at 112.
                cb.rectangle(r[0], r[1] - r[3] * 0.2f, r[2], r[3] * 1.4f);
                cb.fill();
                cb.restoreState();
                cb.beginText();
                cb.setFontAndSize(font, r[3]);
                for (int i = 0; i < lines.size(); i++) {
                    // Each following line sits 1.5 heights lower: baseline 500 and height 10 put
                    // the lines at 500, 485 and 470, and only the first lies inside the white box.
                    cb.setTextMatrix(r[0], r[4] - i * r[3] * 1.5f);
                    cb.showText(lines.get(i));
                }
                cb.endText();
            }
        }
        reader.close();
    }
}
