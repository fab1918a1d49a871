/*
 * Holds a flat record of point label settings as plain strings, each behind its own getter and
 * setter, with a toString that dumps every field. The members don't interact: each accessor
 * touches only its own field, no call order is required, and nothing is parsed or validated.
 * Numbers, colours, flags and offsets all pass through as text. Most fields start empty, but two
 * start as null, which any caller reading values must allow for.
 */
package com.garralin.rescenter.style.bean.exceltool;

/**
 * Mutable and unsynchronised. Only toString is overridden, so equals and hashCode are
 * identity-based, and two instances with identical settings act as distinct keys in a HashMap or
 * HashSet.
 */
public class PointLabel {
    /**
     * Fields that default to the empty string read back as "" until set, so a caller can't tell an
     * untouched field from one explicitly set to "".
     */
    private String labelfield = "";
    private String avoidField = "";
    private String pointFillStyle = "";
    private String pointFillFontS = "";
    private String pointFillFontStyle = "";
    private String pointFillFont = "";
    private String pointFillFontSize = "";
    private String pointFillFontWeight = "";
    /**
     * Widths, sizes, distances and offsets are all String here. Converting them with
     * Double.parseDouble or Integer.parseInt throws NumberFormatException on the empty default, so
     * callers need a fallback for unset values.
     */
    private String pointLineWidth = "";
    private String pointStrokeStyle = "";
    private String pointStrokeAlpha = "";
    /**
     * This field has no initialiser, so unlike its neighbours it starts as null. getIsImportant
     * returns null on a fresh instance, and calling a String method on that result throws
     * NullPointerException.
     */
    private String isImportant;
    private String distance = "";
    private String avoidWeight = "";
    /**
     * Flag-like settings are strings too, and nothing restricts them to true or false.
     * Boolean.parseBoolean treats the empty default, or any text other than true in any letter
     * case, as false.
     */
    private String isFourDirections = "";
    private String isEightDirections = "";
    /**
     * The name is spelled as it stands. The accessors are getPointBoxDisance and
     * setPointBoxDisance, so any reflective or bean-property mapping must use this spelling.
     */
    private String pointBoxDisance = "";
    private String labelFunction = "";
    private String pointBackgroundColor = "";
    private String pointBackgroundGap = "";
    private String pointBackgroundRadius = "";
    private String pointBackgroundAlpha = "";
    private String graphicHeight = "";
    private String graphicWidth = "";
    private String graphicYOffset = "";
    private String graphicXOffset = "";
    private String graphicDistance = "";
    private String direction = "";
    /**
     * This is the second field left null by default. It differs from pointHashOutline below, which
     * starts as the empty string, so the two need different unset checks.
     */
    private String pointHashBackground;
    private String texture = "";
    private String show = "";
    private String chinaLabelWidth = "";
    private String otherLabelWidth = "";
    private String angle = "";
    private String pointHashOutline = "";
    /**
     * Alpha values, like pointStrokeAlpha and pointBackgroundAlpha, are free text. Nothing clamps
     * them to a range such as 0 to 1.
     */
    private String pointFillAlpha = "";
    private String pointHeight = "";
    private String pointBackgroundLineWidth = "";
    private String pointBackgroundLineColor = "";
    /**
     * pointOffsetY is declared, accessed and printed before pointOffsetX. Because toString follows
     * declaration order, Y appears before X in its output.
     */
    private String pointOffsetY = "";
    private String pointOffsetX = "";

    /**
     * Getters return the stored reference directly. String is immutable, so a caller can't change
     * this object's state through a returned value.
     */
    public String getLabelfield() {
        return labelfield;
    }

    /**
     * Each setter stores its argument unchanged, null included. Setting null on an empty-default
     * field makes its getter return null and makes toString print the word null inside the quotes,
     * e.g. labelfield='null', which looks the same as the literal text null.
     */
    public void setLabelfield(String labelfield) {
        this.labelfield = labelfield;
    }

    public String getAvoidField() {
        return avoidField;
    }

    public void setAvoidField(String avoidField) {
        this.avoidField = avoidField;
    }

    public String getPointFillStyle() {
        return pointFillStyle;
    }

    public void setPointFillStyle(String pointFillStyle) {
        this.pointFillStyle = pointFillStyle;
    }

    /**
     * This is distinct from pointFillFontStyle and pointFillFontSize below. Each has its own field
     * and accessor pair, and setting one leaves the others untouched.
     */
    public String getPointFillFontS() {
        return pointFillFontS;
    }

    public void setPointFillFontS(String pointFillFontS) {
        this.pointFillFontS = pointFillFontS;
    }

    public String getPointFillFontStyle() {
        return pointFillFontStyle;
    }

    public void setPointFillFontStyle(String pointFillFontStyle) {
        this.pointFillFontStyle = pointFillFontStyle;
    }

    public String getPointFillFont() {
        return pointFillFont;
    }

    public void setPointFillFont(String pointFillFont) {
        this.pointFillFont = pointFillFont;
    }

    public String getPointFillFontSize() {
        return pointFillFontSize;
    }

    public void setPointFillFontSize(String pointFillFontSize) {
        this.pointFillFontSize = pointFillFontSize;
    }

    public String getPointFillFontWeight() {
        return pointFillFontWeight;
    }

    public void setPointFillFontWeight(String pointFillFontWeight) {
        this.pointFillFontWeight = pointFillFontWeight;
    }

    public String getPointLineWidth() {
        return pointLineWidth;
    }

    public void setPointLineWidth(String pointLineWidth) {
        this.pointLineWidth = pointLineWidth;
    }

    public String getPointStrokeStyle() {
        return pointStrokeStyle;
    }

    public void setPointStrokeStyle(String pointStrokeStyle) {
        this.pointStrokeStyle = pointStrokeStyle;
    }

    public String getPointStrokeAlpha() {
        return pointStrokeAlpha;
    }

    public void setPointStrokeAlpha(String pointStrokeAlpha) {
        this.pointStrokeAlpha = pointStrokeAlpha;
    }

    public String getIsImportant() {
        return isImportant;
    }

    public void setIsImportant(String isImportant) {
        this.isImportant = isImportant;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAvoidWeight() {
        return avoidWeight;
    }

    public void setAvoidWeight(String avoidWeight) {
        this.avoidWeight = avoidWeight;
    }

    public String getIsFourDirections() {
        return isFourDirections;
    }

    public void setIsFourDirections(String isFourDirections) {
        this.isFourDirections = isFourDirections;
    }

    public String getIsEightDirections() {
        return isEightDirections;
    }

    public void setIsEightDirections(String isEightDirections) {
        this.isEightDirections = isEightDirections;
    }

    public String getPointBoxDisance() {
        return pointBoxDisance;
    }

    public void setPointBoxDisance(String pointBoxDisance) {
        this.pointBoxDisance = pointBoxDisance;
    }

    public String getLabelFunction() {
        return labelFunction;
    }

    public void setLabelFunction(String labelFunction) {
        this.labelFunction = labelFunction;
    }

    public String getPointBackgroundColor() {
        return pointBackgroundColor;
    }

    public void setPointBackgroundColor(String pointBackgroundColor) {
        this.pointBackgroundColor = pointBackgroundColor;
    }

    public String getPointBackgroundGap() {
        return pointBackgroundGap;
    }

    public void setPointBackgroundGap(String pointBackgroundGap) {
        this.pointBackgroundGap = pointBackgroundGap;
    }

    public String getPointBackgroundRadius() {
        return pointBackgroundRadius;
    }

    public void setPointBackgroundRadius(String pointBackgroundRadius) {
        this.pointBackgroundRadius = pointBackgroundRadius;
    }

    public String getPointBackgroundAlpha() {
        return pointBackgroundAlpha;
    }

    public void setPointBackgroundAlpha(String pointBackgroundAlpha) {
        this.pointBackgroundAlpha = pointBackgroundAlpha;
    }

    public String getGraphicHeight() {
        return graphicHeight;
    }

    public void setGraphicHeight(String graphicHeight) {
        this.graphicHeight = graphicHeight;
    }

    public String getGraphicWidth() {
        return graphicWidth;
    }

    public void setGraphicWidth(String graphicWidth) {
        this.graphicWidth = graphicWidth;
    }

    public String getGraphicYOffset() {
        return graphicYOffset;
    }

    public void setGraphicYOffset(String graphicYOffset) {
        this.graphicYOffset = graphicYOffset;
    }

    public String getGraphicXOffset() {
        return graphicXOffset;
    }

    public void setGraphicXOffset(String graphicXOffset) {
        this.graphicXOffset = graphicXOffset;
    }

    public String getGraphicDistance() {
        return graphicDistance;
    }

    public void setGraphicDistance(String graphicDistance) {
        this.graphicDistance = graphicDistance;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getPointHashBackground() {
        return pointHashBackground;
    }

    /**
     * Calling this with "" makes the field match the empty default the other fields use; until
     * then it reads null.
     */
    public void setPointHashBackground(String pointHashBackground) {
        this.pointHashBackground = pointHashBackground;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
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

    public String getAngle() {
        return angle;
    }

    /**
     * The angle is stored as given, with no unit or range enforced, so any normalisation falls to
     * the caller.
     */
    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getPointHashOutline() {
        return pointHashOutline;
    }

    public void setPointHashOutline(String pointHashOutline) {
        this.pointHashOutline = pointHashOutline;
    }

    public String getPointFillAlpha() {
        return pointFillAlpha;
    }

    public void setPointFillAlpha(String pointFillAlpha) {
        this.pointFillAlpha = pointFillAlpha;
    }

    public String getPointHeight() {
        return pointHeight;
    }

    public void setPointHeight(String pointHeight) {
        this.pointHeight = pointHeight;
    }

    public String getPointBackgroundLineWidth() {
        return pointBackgroundLineWidth;
    }

    public void setPointBackgroundLineWidth(String pointBackgroundLineWidth) {
        this.pointBackgroundLineWidth = pointBackgroundLineWidth;
    }

    public String getPointBackgroundLineColor() {
        return pointBackgroundLineColor;
    }

    public void setPointBackgroundLineColor(String pointBackgroundLineColor) {
        this.pointBackgroundLineColor = pointBackgroundLineColor;
    }

    public String getPointOffsetY() {
        return pointOffsetY;
    }

    public void setPointOffsetY(String pointOffsetY) {
        this.pointOffsetY = pointOffsetY;
    }

    public String getPointOffsetX() {
        return pointOffsetX;
    }

    public void setPointOffsetX(String pointOffsetX) {
        this.pointOffsetX = pointOffsetX;
    }

    @Override
    public String toString() {
        // Builds one string listing every field in declaration order as name='value', joined by ",
        // ", under the prefix Point{ rather than the class name, so its output reads Point{...}.
        // Null fields print as null inside the quotes: a fresh instance yields isImportant='null'
        // and pointHashBackground='null', with '' for every other field. Values are inserted
        // without escaping, so a quote or comma inside a value appears as is.
        return "Point{" +
                "labelfield='" + labelfield + '\'' +
                ", avoidField='" + avoidField + '\'' +
                ", pointFillStyle='" + pointFillStyle + '\'' +
                ", pointFillFontS='" + pointFillFontS + '\'' +
                ", pointFillFontStyle='" + pointFillFontStyle + '\'' +
                ", pointFillFont='" + pointFillFont + '\'' +
                ", pointFillFontSize='" + pointFillFontSize + '\'' +
                ", pointFillFontWeight='" + pointFillFontWeight + '\'' +
                ", pointLineWidth='" + pointLineWidth + '\'' +
                ", pointStrokeStyle='" + pointStrokeStyle + '\'' +
                ", pointStrokeAlpha='" + pointStrokeAlpha + '\'' +
                ", isImportant='" + isImportant + '\'' +
                ", distance='" + distance + '\'' +
                ", avoidWeight='" + avoidWeight + '\'' +
                ", isFourDirections='" + isFourDirections + '\'' +
                ", isEightDirections='" + isEightDirections + '\'' +
                ", pointBoxDisance='" + pointBoxDisance + '\'' +
                ", labelFunction='" + labelFunction + '\'' +
                ", pointBackgroundColor='" + pointBackgroundColor + '\'' +
                ", pointBackgroundGap='" + pointBackgroundGap + '\'' +
                ", pointBackgroundRadius='" + pointBackgroundRadius + '\'' +
                ", pointBackgroundAlpha='" + pointBackgroundAlpha + '\'' +
                ", graphicHeight='" + graphicHeight + '\'' +
                ", graphicWidth='" + graphicWidth + '\'' +
                ", graphicYOffset='" + graphicYOffset + '\'' +
                ", graphicXOffset='" + graphicXOffset + '\'' +
                ", graphicDistance='" + graphicDistance + '\'' +
                ", direction='" + direction + '\'' +
                ", pointHashBackground='" + pointHashBackground + '\'' +
                ", texture='" + texture + '\'' +
                ", show='" + show + '\'' +
                ", chinaLabelWidth='" + chinaLabelWidth + '\'' +
                ", otherLabelWidth='" + otherLabelWidth + '\'' +
                ", angle='" + angle + '\'' +
                ", pointHashOutline='" + pointHashOutline + '\'' +
                ", pointFillAlpha='" + pointFillAlpha + '\'' +
                ", pointHeight='" + pointHeight + '\'' +
                ", pointBackgroundLineWidth='" + pointBackgroundLineWidth + '\'' +
                ", pointBackgroundLineColor='" + pointBackgroundLineColor + '\'' +
                ", pointOffsetY='" + pointOffsetY + '\'' +
                ", pointOffsetX='" + pointOffsetX + '\'' +
                '}';
    }
}
