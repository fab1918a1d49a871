/*
 * Global settings in public static fields, with one shared copy per class loader, that any class
 * reads and assigns directly. No field has an initializer, so each stays null until something
 * assigns it.
 */
package com.garralin.dataserver.constants;

/** Settings filled at start by rescenter's ConfigLoader. */
public class ConfigConstants {
    public static String defaultServiceName;
    public static String defaultCenterCoor;
    public static String defaultMapServer;
    public static String defaultMapServerInnerAddr;
    public static String saveStyleUrl;
    public static String defaultSourceUrl;
    public static String generateTmpStyleUrl;
    public static String urlArray;
    public static String pgUrl;
    public static String pgUsername;
    public static String pgPassword;
    public static String styleId;
    public static String belongService;
    public static String xqstyleId;
    public static String xqbelongService;
    public static String imeServerUrl;
    public static String imeGeoUploadUrl;
    public static String imeGeoBatchUrl;
    public static String imeGeoSavelUrl;
    public static String specialServerUrl;
    public static String transmitServerUrl;
    public static String fullTextRetrieval;
    /**
     * Integer rather than int, so unboxing it before it is assigned throws NullPointerException.
     */
    public static Integer regionLevel;
}
