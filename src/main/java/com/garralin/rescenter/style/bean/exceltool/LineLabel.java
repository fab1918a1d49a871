/*
 * Holds the text settings of one line label as a plain mutable bean. Every value is a String that
 * starts out empty and is read and written only through its own getter and setter pair. No method
 * converts, checks or links values, so a setting such as an angle, a width or an alpha stays
 * exactly the text a caller stored. Fields whose names start with code mirror unprefixed fields of
 * the same remaining name, giving a second, independent set of settings beside the first. Setters
 * may be called in any order, since none reads or changes another field, and toString shows the
 * whole state at once.
 */
package com.garralin.rescenter.style.bean.exceltool;

/**
 * No constructor is declared, so the implicit no-argument constructor gives an object whose fields
 * all hold their empty-string defaults. Any setting a caller never sets reads back as the empty
 * string.
 */
public class LineLabel {
    /**
     * Each field starts as the empty string rather than null, so a getter called before its setter
     * returns an empty string. A later setter call with null replaces that default, and nothing in
     * the class restores it.
     */
    private String show ="";
    private String labelfield ="";
    private String avoidField ="";
    /**
     * avoidWeight is stored independently of avoidField. Setting one never fills in or clears the
     * other, so a caller can end up with one empty and the other set.
     */
    private String avoidWeight ="";
    /**
     * chinaLabelWidth and otherLabelWidth are two separate fields with no link between them.
     * Neither falls back to the other when empty.
     */
    private String chinaLabelWidth ="";
    private String otherLabelWidth ="";
    private String gap ="";
    /**
     * angle is kept as text and never parsed here. A value such as 45, or one with a suffix,
     * reaches callers unchanged, and no format error can arise inside this class.
     */
    private String angle ="";
    /**
     * Flag-like settings such as this one, show, showArrow, showRoadCode, isImportant and
     * isTransverse are Strings too. This class accepts any text for them, not only two states, and
     * it never turns them into booleans.
     */
    private String angleSwitch ="";
    private String angleColor ="";
    /**
     * The name is used as it stands by its accessors and by toString, which prints the key
     * lineTextBoxDisance. Renaming the field therefore means changing the getter, the setter and
     * the toString entry together, or the printed key and the bean property name drift apart.
     */
    private String lineTextBoxDisance ="";
    private String lineHashOutline ="";
    private String lineHashBackground ="";
    private String lineFillStyle ="";
    private String lineFillFont ="";
    private String lineFillFontStyle ="";
    /**
     * lineFillFontS and lineFillFontSize below are two distinct fields. Setting one leaves the
     * other at whatever it held, for example "" by default.
     */
    private String lineFillFontS ="";
    private String lineFillFontSize ="";
    private String lineFillFontWeight ="";
    private String lineFillAlpha ="";
    private String lineLineWidth ="";
    private String lineStrokeStyle ="";
    /**
     * lineStrokeFont has no code-prefixed partner, unlike most fields in this stroke and fill
     * group. Changing it affects only the unprefixed set.
     */
    private String lineStrokeFont ="";
    private String lineStrokeAlpha ="";
    private String backgroundColor ="";
    private String backgroundAlpha ="";
    private String backgroundLineWidth ="";
    private String backgroundLineColor ="";
    private String lineBackgroundRadius ="";
    private String lineBackgroundGap ="";
    private String lineHeight ="";
    private String lineTextRotate ="";
    /**
     * arrowDirectionValue and arrowDirectionField are stored separately. Neither one is derived
     * from the other here.
     */
    private String arrowDirectionValue ="";
    private String arrowDistance ="";
    private String showArrow ="";
    private String arrowLineWidth ="";
    private String arrowSize ="";
    private String arrowFillStyle ="";
    private String arrowDirectionField ="";
    /**
     * From this point, each field whose name starts with code pairs by name with an unprefixed
     * field above, for example codeLineHashOutline with lineHashOutline and codeGap with gap. The
     * two are stored independently, so changing one never updates its partner.
     */
    private String codeLineHashOutline ="";
    private String codeLineHashBackground ="";
    /**
     * showRoadCode, and roadCodeLabel further down, sit among the code-prefixed fields but do not
     * carry the prefix. They have no unprefixed partner.
     */
    private String showRoadCode ="";
    private String codeLineFillFontS ="";
    private String codeLineFillFontSize ="";
    private String codeLineFillFontStyle ="";
    private String codeLineFillFontWeight ="";
    private String roadCodeLabel ="";
    private String codeLineFillStyle ="";
    private String codeLineFillFont ="";
    private String codeLineFillAlpha ="";
    private String codeLineLineWidth ="";
    private String codeLineStrokeStyle ="";
    private String codeLineStrokeAlpha ="";
    private String codeBackgroundColor ="";
    private String codeBackgroundAlpha ="";
    private String codeBackgroundLineWidth ="";
    private String codeBackgroundLineColor ="";
    private String codeLineBackgroundRadius ="";
    private String codeLineHeight ="";
    /**
     * codeAvoidField and codeAvoidWeight are declared here, but their accessors sit at the end of
     * the class. toString follows declaration order, so it prints them right after codeLineHeight.
     */
    private String codeAvoidField ="";
    private String codeAvoidWeight ="";
    private String codeGap ="";
    private String codeLineBackgroundGap ="";
    /**
     * lineCodeDistance and lineCodeBoxDisance begin with line, not code, so they fall outside the
     * code-prefixed pairing described above.
     */
    private String lineCodeDistance ="";
    private String lineCodeBoxDisance ="";
    private String isImportant ="";
    private String lineTextDistance ="";
    private String lineOffset ="";
    private String isTransverse ="";
    /**
     * extendedNum is a String despite its name. An unset value is "", and no number is parsed or
     * range-checked here.
     */
    private String extendedNum ="";

    /**
     * Every getter in this class returns the stored reference directly. Because String is
     * immutable, a caller holding the result cannot change this object's state through it.
     */
    public String getShow() {
        return show;
    }

    /**
     * Every setter stores its argument unchanged, with no trimming, null check or format check,
     * and touches no other field. Settings can therefore be applied in any order, and a repeated
     * call simply overwrites the earlier value.
     */
    public void setShow(String show) {
        this.show = show;
    }

    public String getLabelfield() {
        return labelfield;
    }

    public void setLabelfield(String labelfield) {
        this.labelfield = labelfield;
    }

    public String getAvoidField() {
        return avoidField;
    }

    public void setAvoidField(String avoidField) {
        this.avoidField = avoidField;
    }

    public String getAvoidWeight() {
        return avoidWeight;
    }

    public void setAvoidWeight(String avoidWeight) {
        this.avoidWeight = avoidWeight;
    }

    public String getChinaLabelWidth() {
        return chinaLabelWidth;
    }

    public void setChinaLabelWidth(String chinaLabelWidth) {
        this.chinaLabelWidth = chinaLabelWidth;
    }

    public String getOtherLabelWidth() {
        return otherLabelWidth;
    }

    public void setOtherLabelWidth(String otherLabelWidth) {
        this.otherLabelWidth = otherLabelWidth;
    }

    public String getGap() {
        return gap;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    /**
     * Returns the angle text exactly as stored, for example "" when never set. Converting it to a
     * number is left to the caller.
     */
    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getAngleSwitch() {
        return angleSwitch;
    }

    public void setAngleSwitch(String angleSwitch) {
        this.angleSwitch = angleSwitch;
    }

    public String getAngleColor() {
        return angleColor;
    }

    public void setAngleColor(String angleColor) {
        this.angleColor = angleColor;
    }

    /**
     * Under JavaBeans naming, this getter and setLineTextBoxDisance define the property
     * lineTextBoxDisance. Renaming either accessor changes or splits that property name for any
     * tool that maps values by it.
     */
    public String getLineTextBoxDisance() {
        return lineTextBoxDisance;
    }

    public void setLineTextBoxDisance(String lineTextBoxDisance) {
        this.lineTextBoxDisance = lineTextBoxDisance;
    }

    public String getLineHashOutline() {
        return lineHashOutline;
    }

    public void setLineHashOutline(String lineHashOutline) {
        this.lineHashOutline = lineHashOutline;
    }

    public String getLineHashBackground() {
        return lineHashBackground;
    }

    public void setLineHashBackground(String lineHashBackground) {
        this.lineHashBackground = lineHashBackground;
    }

    public String getLineFillStyle() {
        return lineFillStyle;
    }

    public void setLineFillStyle(String lineFillStyle) {
        this.lineFillStyle = lineFillStyle;
    }

    public String getLineFillFont() {
        return lineFillFont;
    }

    public void setLineFillFont(String lineFillFont) {
        this.lineFillFont = lineFillFont;
    }

    public String getLineFillFontStyle() {
        return lineFillFontStyle;
    }

    public void setLineFillFontStyle(String lineFillFontStyle) {
        this.lineFillFontStyle = lineFillFontStyle;
    }

    /**
     * getLineFillFontS and getLineFillFontSize define two separate JavaBeans properties,
     * lineFillFontS and lineFillFontSize. They share only a prefix, not a value.
     */
    public String getLineFillFontS() {
        return lineFillFontS;
    }

    public void setLineFillFontS(String lineFillFontS) {
        this.lineFillFontS = lineFillFontS;
    }

    public String getLineFillFontSize() {
        return lineFillFontSize;
    }

    public void setLineFillFontSize(String lineFillFontSize) {
        this.lineFillFontSize = lineFillFontSize;
    }

    public String getLineFillFontWeight() {
        return lineFillFontWeight;
    }

    public void setLineFillFontWeight(String lineFillFontWeight) {
        this.lineFillFontWeight = lineFillFontWeight;
    }

    public String getLineFillAlpha() {
        return lineFillAlpha;
    }

    public void setLineFillAlpha(String lineFillAlpha) {
        this.lineFillAlpha = lineFillAlpha;
    }

    public String getLineLineWidth() {
        return lineLineWidth;
    }

    public void setLineLineWidth(String lineLineWidth) {
        this.lineLineWidth = lineLineWidth;
    }

    public String getLineStrokeStyle() {
        return lineStrokeStyle;
    }

    public void setLineStrokeStyle(String lineStrokeStyle) {
        this.lineStrokeStyle = lineStrokeStyle;
    }

    public String getLineStrokeFont() {
        return lineStrokeFont;
    }

    public void setLineStrokeFont(String lineStrokeFont) {
        this.lineStrokeFont = lineStrokeFont;
    }

    public String getLineStrokeAlpha() {
        return lineStrokeAlpha;
    }

    public void setLineStrokeAlpha(String lineStrokeAlpha) {
        this.lineStrokeAlpha = lineStrokeAlpha;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(String backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public String getBackgroundLineWidth() {
        return backgroundLineWidth;
    }

    public void setBackgroundLineWidth(String backgroundLineWidth) {
        this.backgroundLineWidth = backgroundLineWidth;
    }

    public String getBackgroundLineColor() {
        return backgroundLineColor;
    }

    public void setBackgroundLineColor(String backgroundLineColor) {
        this.backgroundLineColor = backgroundLineColor;
    }

    /**
     * Returns the radius as text. The empty default means "never set", not zero, because nothing
     * here substitutes a number.
     */
    public String getLineBackgroundRadius() {
        return lineBackgroundRadius;
    }

    public void setLineBackgroundRadius(String lineBackgroundRadius) {
        this.lineBackgroundRadius = lineBackgroundRadius;
    }

    public String getLineBackgroundGap() {
        return lineBackgroundGap;
    }

    public void setLineBackgroundGap(String lineBackgroundGap) {
        this.lineBackgroundGap = lineBackgroundGap;
    }

    public String getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(String lineHeight) {
        this.lineHeight = lineHeight;
    }

    public String getLineTextRotate() {
        return lineTextRotate;
    }

    public void setLineTextRotate(String lineTextRotate) {
        this.lineTextRotate = lineTextRotate;
    }

    public String getArrowDirectionValue() {
        return arrowDirectionValue;
    }

    public void setArrowDirectionValue(String arrowDirectionValue) {
        this.arrowDirectionValue = arrowDirectionValue;
    }

    public String getArrowDistance() {
        return arrowDistance;
    }

    public void setArrowDistance(String arrowDistance) {
        this.arrowDistance = arrowDistance;
    }

    /**
     * Returns the stored text, which is "" if setShowArrow was never called. A caller therefore
     * has to handle the empty case on its own alongside whatever values it expects.
     */
    public String getShowArrow() {
        return showArrow;
    }

    public void setShowArrow(String showArrow) {
        this.showArrow = showArrow;
    }

    public String getArrowLineWidth() {
        return arrowLineWidth;
    }

    public void setArrowLineWidth(String arrowLineWidth) {
        this.arrowLineWidth = arrowLineWidth;
    }

    public String getArrowSize() {
        return arrowSize;
    }

    public void setArrowSize(String arrowSize) {
        this.arrowSize = arrowSize;
    }

    public String getArrowFillStyle() {
        return arrowFillStyle;
    }

    public void setArrowFillStyle(String arrowFillStyle) {
        this.arrowFillStyle = arrowFillStyle;
    }

    public String getArrowDirectionField() {
        return arrowDirectionField;
    }

    public void setArrowDirectionField(String arrowDirectionField) {
        this.arrowDirectionField = arrowDirectionField;
    }

    public String getCodeLineHashOutline() {
        return codeLineHashOutline;
    }

    public void setCodeLineHashOutline(String codeLineHashOutline) {
        this.codeLineHashOutline = codeLineHashOutline;
    }

    public String getCodeLineHashBackground() {
        return codeLineHashBackground;
    }

    public void setCodeLineHashBackground(String codeLineHashBackground) {
        this.codeLineHashBackground = codeLineHashBackground;
    }

    public String getShowRoadCode() {
        return showRoadCode;
    }

    public void setShowRoadCode(String showRoadCode) {
        this.showRoadCode = showRoadCode;
    }

    /**
     * This is the code-prefixed partner of getLineFillFontS. It reads its own field, so an empty
     * value here does not fall back to lineFillFontS.
     */
    public String getCodeLineFillFontS() {
        return codeLineFillFontS;
    }

    public void setCodeLineFillFontS(String codeLineFillFontS) {
        this.codeLineFillFontS = codeLineFillFontS;
    }

    public String getCodeLineFillFontSize() {
        return codeLineFillFontSize;
    }

    public void setCodeLineFillFontSize(String codeLineFillFontSize) {
        this.codeLineFillFontSize = codeLineFillFontSize;
    }

    public String getCodeLineFillFontStyle() {
        return codeLineFillFontStyle;
    }

    public void setCodeLineFillFontStyle(String codeLineFillFontStyle) {
        this.codeLineFillFontStyle = codeLineFillFontStyle;
    }

    public String getCodeLineFillFontWeight() {
        return codeLineFillFontWeight;
    }

    public void setCodeLineFillFontWeight(String codeLineFillFontWeight) {
        this.codeLineFillFontWeight = codeLineFillFontWeight;
    }

    public String getRoadCodeLabel() {
        return roadCodeLabel;
    }

    public void setRoadCodeLabel(String roadCodeLabel) {
        this.roadCodeLabel = roadCodeLabel;
    }

    public String getCodeLineFillStyle() {
        return codeLineFillStyle;
    }

    public void setCodeLineFillStyle(String codeLineFillStyle) {
        this.codeLineFillStyle = codeLineFillStyle;
    }

    public String getCodeLineFillFont() {
        return codeLineFillFont;
    }

    public void setCodeLineFillFont(String codeLineFillFont) {
        this.codeLineFillFont = codeLineFillFont;
    }

    public String getCodeLineFillAlpha() {
        return codeLineFillAlpha;
    }

    public void setCodeLineFillAlpha(String codeLineFillAlpha) {
        this.codeLineFillAlpha = codeLineFillAlpha;
    }

    public String getCodeLineLineWidth() {
        return codeLineLineWidth;
    }

    public void setCodeLineLineWidth(String codeLineLineWidth) {
        this.codeLineLineWidth = codeLineLineWidth;
    }

    public String getCodeLineStrokeStyle() {
        return codeLineStrokeStyle;
    }

    public void setCodeLineStrokeStyle(String codeLineStrokeStyle) {
        this.codeLineStrokeStyle = codeLineStrokeStyle;
    }

    public String getCodeLineStrokeAlpha() {
        return codeLineStrokeAlpha;
    }

    public void setCodeLineStrokeAlpha(String codeLineStrokeAlpha) {
        this.codeLineStrokeAlpha = codeLineStrokeAlpha;
    }

    /**
     * The code-prefixed background settings are separate from backgroundColor and its siblings.
     * Setting only the unprefixed ones leaves these at "".
     */
    public String getCodeBackgroundColor() {
        return codeBackgroundColor;
    }

    public void setCodeBackgroundColor(String codeBackgroundColor) {
        this.codeBackgroundColor = codeBackgroundColor;
    }

    public String getCodeBackgroundAlpha() {
        return codeBackgroundAlpha;
    }

    public void setCodeBackgroundAlpha(String codeBackgroundAlpha) {
        this.codeBackgroundAlpha = codeBackgroundAlpha;
    }

    public String getCodeBackgroundLineWidth() {
        return codeBackgroundLineWidth;
    }

    public void setCodeBackgroundLineWidth(String codeBackgroundLineWidth) {
        this.codeBackgroundLineWidth = codeBackgroundLineWidth;
    }

    public String getCodeBackgroundLineColor() {
        return codeBackgroundLineColor;
    }

    public void setCodeBackgroundLineColor(String codeBackgroundLineColor) {
        this.codeBackgroundLineColor = codeBackgroundLineColor;
    }

    public String getCodeLineBackgroundRadius() {
        return codeLineBackgroundRadius;
    }

    public void setCodeLineBackgroundRadius(String codeLineBackgroundRadius) {
        this.codeLineBackgroundRadius = codeLineBackgroundRadius;
    }

    public String getCodeLineHeight() {
        return codeLineHeight;
    }

    public void setCodeLineHeight(String codeLineHeight) {
        this.codeLineHeight = codeLineHeight;
    }

    public String getCodeGap() {
        return codeGap;
    }

    public void setCodeGap(String codeGap) {
        this.codeGap = codeGap;
    }

    public String getCodeLineBackgroundGap() {
        return codeLineBackgroundGap;
    }

    public void setCodeLineBackgroundGap(String codeLineBackgroundGap) {
        this.codeLineBackgroundGap = codeLineBackgroundGap;
    }

    public String getLineCodeDistance() {
        return lineCodeDistance;
    }

    public void setLineCodeDistance(String lineCodeDistance) {
        this.lineCodeDistance = lineCodeDistance;
    }

    public String getLineCodeBoxDisance() {
        return lineCodeBoxDisance;
    }

    public void setLineCodeBoxDisance(String lineCodeBoxDisance) {
        this.lineCodeBoxDisance = lineCodeBoxDisance;
    }

    /**
     * Under JavaBeans naming, getIsImportant and setIsImportant define a String property named
     * isImportant, not important. The get prefix is stripped, leaving IsImportant, and the type is
     * String rather than boolean.
     */
    public String getIsImportant() {
        return isImportant;
    }

    public void setIsImportant(String isImportant) {
        this.isImportant = isImportant;
    }

    public String getLineTextDistance() {
        return lineTextDistance;
    }

    public void setLineTextDistance(String lineTextDistance) {
        this.lineTextDistance = lineTextDistance;
    }

    public String getLineOffset() {
        return lineOffset;
    }

    public void setLineOffset(String lineOffset) {
        this.lineOffset = lineOffset;
    }

    /**
     * The same naming rule as for isImportant applies here, so the bean property is isTransverse.
     * Its value is any text a caller stores.
     */
    public String getIsTransverse() {
        return isTransverse;
    }

    public void setIsTransverse(String isTransverse) {
        this.isTransverse = isTransverse;
    }

    /**
     * Returns the extendedNum text unparsed. "" when unset, so a caller doing arithmetic must
     * decide how an empty value counts.
     */
    public String getExtendedNum() {
        return extendedNum;
    }

    public void setExtendedNum(String extendedNum) {
        this.extendedNum = extendedNum;
    }

    /**
     * These accessors sit after the others, but method order in a class has no effect on
     * behaviour. Property names still come from the method names alone.
     */
    public String getCodeAvoidField() {
        return codeAvoidField;
    }

    public void setCodeAvoidField(String codeAvoidField) {
        this.codeAvoidField = codeAvoidField;
    }

    public String getCodeAvoidWeight() {
        return codeAvoidWeight;
    }

    public void setCodeAvoidWeight(String codeAvoidWeight) {
        this.codeAvoidWeight = codeAvoidWeight;
    }

    /**
     * Builds the text by concatenating every field in declaration order as name='value', joined by
     * ", " inside LineLabel{ and }. With defaults the result begins LineLabel{show='',
     * labelfield='', and after setShow("1") it begins LineLabel{show='1', labelfield=''. A field
     * set to null prints as null inside the quotes, because string concatenation turns a null
     * reference into that word.
     */
    @Override
    public String toString() {
        // Values are inserted as they are, with no escaping, so a value containing a single quote
        // or a comma appears verbatim and can blur where one entry ends. A field added to the
        // class shows up here only if a matching entry is added by hand.
        return "LineLabel{" +
                "show='" + show + '\'' +
                ", labelfield='" + labelfield + '\'' +
                ", avoidField='" + avoidField + '\'' +
                ", avoidWeight='" + avoidWeight + '\'' +
                ", chinaLabelWidth='" + chinaLabelWidth + '\'' +
                ", otherLabelWidth='" + otherLabelWidth + '\'' +
                ", gap='" + gap + '\'' +
                ", angle='" + angle + '\'' +
                ", angleSwitch='" + angleSwitch + '\'' +
                ", angleColor='" + angleColor + '\'' +
                ", lineTextBoxDisance='" + lineTextBoxDisance + '\'' +
                ", lineHashOutline='" + lineHashOutline + '\'' +
                ", lineHashBackground='" + lineHashBackground + '\'' +
                ", lineFillStyle='" + lineFillStyle + '\'' +
                ", lineFillFont='" + lineFillFont + '\'' +
                ", lineFillFontStyle='" + lineFillFontStyle + '\'' +
                ", lineFillFontS='" + lineFillFontS + '\'' +
                ", lineFillFontSize='" + lineFillFontSize + '\'' +
                ", lineFillFontWeight='" + lineFillFontWeight + '\'' +
                ", lineFillAlpha='" + lineFillAlpha + '\'' +
                ", lineLineWidth='" + lineLineWidth + '\'' +
                ", lineStrokeStyle='" + lineStrokeStyle + '\'' +
                ", lineStrokeFont='" + lineStrokeFont + '\'' +
                ", lineStrokeAlpha='" + lineStrokeAlpha + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", backgroundAlpha='" + backgroundAlpha + '\'' +
                ", backgroundLineWidth='" + backgroundLineWidth + '\'' +
                ", backgroundLineColor='" + backgroundLineColor + '\'' +
                ", lineBackgroundRadius='" + lineBackgroundRadius + '\'' +
                ", lineBackgroundGap='" + lineBackgroundGap + '\'' +
                ", lineHeight='" + lineHeight + '\'' +
                ", lineTextRotate='" + lineTextRotate + '\'' +
                ", arrowDirectionValue='" + arrowDirectionValue + '\'' +
                ", arrowDistance='" + arrowDistance + '\'' +
                ", showArrow='" + showArrow + '\'' +
                ", arrowLineWidth='" + arrowLineWidth + '\'' +
                ", arrowSize='" + arrowSize + '\'' +
                ", arrowFillStyle='" + arrowFillStyle + '\'' +
                ", arrowDirectionField='" + arrowDirectionField + '\'' +
                ", codeLineHashOutline='" + codeLineHashOutline + '\'' +
                ", codeLineHashBackground='" + codeLineHashBackground + '\'' +
                ", showRoadCode='" + showRoadCode + '\'' +
                ", codeLineFillFontS='" + codeLineFillFontS + '\'' +
                ", codeLineFillFontSize='" + codeLineFillFontSize + '\'' +
                ", codeLineFillFontStyle='" + codeLineFillFontStyle + '\'' +
                ", codeLineFillFontWeight='" + codeLineFillFontWeight + '\'' +
                ", roadCodeLabel='" + roadCodeLabel + '\'' +
                ", codeLineFillStyle='" + codeLineFillStyle + '\'' +
                ", codeLineFillFont='" + codeLineFillFont + '\'' +
                ", codeLineFillAlpha='" + codeLineFillAlpha + '\'' +
                ", codeLineLineWidth='" + codeLineLineWidth + '\'' +
                ", codeLineStrokeStyle='" + codeLineStrokeStyle + '\'' +
                ", codeLineStrokeAlpha='" + codeLineStrokeAlpha + '\'' +
                ", codeBackgroundColor='" + codeBackgroundColor + '\'' +
                ", codeBackgroundAlpha='" + codeBackgroundAlpha + '\'' +
                ", codeBackgroundLineWidth='" + codeBackgroundLineWidth + '\'' +
                ", codeBackgroundLineColor='" + codeBackgroundLineColor + '\'' +
                ", codeLineBackgroundRadius='" + codeLineBackgroundRadius + '\'' +
                ", codeLineHeight='" + codeLineHeight + '\'' +
                ", codeAvoidField='" + codeAvoidField + '\'' +
                ", codeAvoidWeight='" + codeAvoidWeight + '\'' +
                ", codeGap='" + codeGap + '\'' +
                ", codeLineBackgroundGap='" + codeLineBackgroundGap + '\'' +
                ", lineCodeDistance='" + lineCodeDistance + '\'' +
                ", lineCodeBoxDisance='" + lineCodeBoxDisance + '\'' +
                ", isImportant='" + isImportant + '\'' +
                ", lineTextDistance='" + lineTextDistance + '\'' +
                ", lineOffset='" + lineOffset + '\'' +
                ", isTransverse='" + isTransverse + '\'' +
                ", extendedNum='" + extendedNum + '\'' +
                '}';
    }
}
