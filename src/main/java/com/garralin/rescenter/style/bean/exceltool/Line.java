/*
 * Holds the line style settings for one row as text: avoidance field and weight, stroke, width,
 * color, opacity, dash, sparsity, dynamic merge, line cap and join. Each value stays a String, so
 * numbers and colors are neither parsed nor checked here, and toString prints every field.
 */
package com.garralin.rescenter.style.bean.exceltool;

public class Line {
    /**
     * Every field starts as an empty string, not null, so a new Line returns "" from each getter
     * and toString prints avoidField='' and so on; a setter given null still stores null.
     */
    private String avoidField = "";
    private String avoidWeight = "";
    private String stroke = "";
    private String strokeWidth = "";
    private String strokeColor  = "";
    private String dash  = "";
    private String sparsity = "";
    private String dynamicMerge = "";
    private String lineCap = "";
    private String lineJoin = "";
    /**
     * Like the other fields this is plain text, so a value such as 0.5 is kept as "0.5" with no
     * range applied.
     */
    private String strokeOpacity = "";

    public String getStroke() {
        return stroke;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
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

    public String getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(String strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getDash() {
        return dash;
    }

    public void setDash(String dash) {
        this.dash = dash;
    }

    public String getSparsity() {
        return sparsity;
    }

    public void setSparsity(String sparsity) {
        this.sparsity = sparsity;
    }

    public String getDynamicMerge() {
        return dynamicMerge;
    }

    public void setDynamicMerge(String dynamicMerge) {
        this.dynamicMerge = dynamicMerge;
    }

    public String getLineCap() {
        return lineCap;
    }

    public void setLineCap(String lineCap) {
        this.lineCap = lineCap;
    }

    public String getLineJoin() {
        return lineJoin;
    }

    public void setLineJoin(String lineJoin) {
        this.lineJoin = lineJoin;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public void setStrokeOpacity(String strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    /**
     * Lists the fields in declaration order, each value wrapped in single quotes; with stroke set
     * to "1" and the rest unset it reads Line{avoidField='', avoidWeight='', stroke='1', ...}, and
     * a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "Line{" +
                "avoidField='" + avoidField + '\'' +
                ", avoidWeight='" + avoidWeight + '\'' +
                ", stroke='" + stroke + '\'' +
                ", strokeWidth='" + strokeWidth + '\'' +
                ", strokeColor='" + strokeColor + '\'' +
                ", dash='" + dash + '\'' +
                ", sparsity='" + sparsity + '\'' +
                ", dynamicMerge='" + dynamicMerge + '\'' +
                ", lineCap='" + lineCap + '\'' +
                ", lineJoin='" + lineJoin + '\'' +
                ", strokeOpacity='" + strokeOpacity + '\'' +
                '}';
    }
}
