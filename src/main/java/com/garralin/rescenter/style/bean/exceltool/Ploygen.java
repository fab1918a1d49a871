/*
 * Holds a flat record of string-valued style settings, each behind its own getter and setter, with
 * a toString that dumps them all. The members don't interact: each accessor pair reads or writes
 * only its own field, and no call order is needed. Nothing is parsed, checked or converted, so
 * every number, colour or flag arrives and leaves as text.
 */
package com.garralin.rescenter.style.bean.exceltool;

/**
 * Mutable and unsynchronised. Only toString is overridden, so equals and hashCode come from Object
 * and two instances holding the same text compare unequal. Sharing one instance across threads
 * needs outside locking.
 */
public class Ploygen {
    /**
     * Every field starts as the empty string rather than null. A fresh instance's getters all
     * return "", and toString shows name='' for each entry until a setter runs.
     */
    private String avoidField = "";
    private String avoidWeight = "";
    private String fillColor = "";
    private String fillOpacity = "";
    private String shadowColor = "";
    private String shadowHight = "";
    private String sparsity = "";
    /**
     * Widths, opacities, heights and spacings are kept as text too. A caller needing a number must
     * parse it, and the unset "" makes Integer.parseInt or Double.parseDouble throw
     * NumberFormatException.
     */
    private String strokeWidth = "";
    private String dash = "";
    private String strokeColor = "";
    private String strokeOpacity = "";
    private String texture = "";
    private String polygonHeight = "";
    private String polygonWidth = "";
    private String textureratio = "";
    private String xspace = "";
    private String yspace = "";
    private String cross = "";
    private String stroke = "";
    private String lineCap = "";
    private String lineJoin = "";

    public String getAvoidField() {
        return avoidField;
    }

    /**
     * Setters store the argument as given, with no trim or check. Passing null replaces the empty
     * default, after which the getter returns null and toString prints avoidField='null'.
     */
    public void setAvoidField(String avoidField) {
        this.avoidField = avoidField;
    }

    public String getAvoidWeight() {
        return avoidWeight;
    }

    public void setAvoidWeight(String avoidWeight) {
        this.avoidWeight = avoidWeight;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getFillOpacity() {
        return fillOpacity;
    }

    public void setFillOpacity(String fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * The name is spelled as it stands, so bean-style property lookups see shadowHight.
     */
    public String getShadowHight() {
        return shadowHight;
    }

    public void setShadowHight(String shadowHight) {
        this.shadowHight = shadowHight;
    }

    public String getSparsity() {
        return sparsity;
    }

    public void setSparsity(String sparsity) {
        this.sparsity = sparsity;
    }

    public String getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(String strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getDash() {
        return dash;
    }

    public void setDash(String dash) {
        this.dash = dash;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public void setStrokeOpacity(String strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public String getPolygonHeight() {
        return polygonHeight;
    }

    public void setPolygonHeight(String polygonHeight) {
        this.polygonHeight = polygonHeight;
    }

    public String getPolygonWidth() {
        return polygonWidth;
    }

    public void setPolygonWidth(String polygonWidth) {
        this.polygonWidth = polygonWidth;
    }

    public String getTextureratio() {
        return textureratio;
    }

    public void setTextureratio(String textureratio) {
        this.textureratio = textureratio;
    }

    public String getXspace() {
        return xspace;
    }

    public void setXspace(String xspace) {
        this.xspace = xspace;
    }

    public String getYspace() {
        return yspace;
    }

    public void setYspace(String yspace) {
        this.yspace = yspace;
    }

    public String getCross() {
        return cross;
    }

    public void setCross(String cross) {
        this.cross = cross;
    }

    public String getStroke() {
        return stroke;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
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

    @Override
    public String toString() {
        // Lists the fields in declaration order, each as name='value' joined by ", ", with values
        // inserted verbatim so a quote or comma inside one appears as is. Example: with only
        // fillColor set to red, the text begins Ploygen{avoidField='', avoidWeight='',
        // fillColor='red', and every other entry shows ''.
        return "Ploygen{" +
                "avoidField='" + avoidField + '\'' +
                ", avoidWeight='" + avoidWeight + '\'' +
                ", fillColor='" + fillColor + '\'' +
                ", fillOpacity='" + fillOpacity + '\'' +
                ", shadowColor='" + shadowColor + '\'' +
                ", shadowHight='" + shadowHight + '\'' +
                ", sparsity='" + sparsity + '\'' +
                ", strokeWidth='" + strokeWidth + '\'' +
                ", dash='" + dash + '\'' +
                ", strokeColor='" + strokeColor + '\'' +
                ", strokeOpacity='" + strokeOpacity + '\'' +
                ", texture='" + texture + '\'' +
                ", polygonHeight='" + polygonHeight + '\'' +
                ", polygonWidth='" + polygonWidth + '\'' +
                ", textureratio='" + textureratio + '\'' +
                ", xspace='" + xspace + '\'' +
                ", yspace='" + yspace + '\'' +
                ", cross='" + cross + '\'' +
                ", stroke='" + stroke + '\'' +
                ", lineCap='" + lineCap + '\'' +
                ", lineJoin='" + lineJoin + '\'' +
                '}';
    }
}
