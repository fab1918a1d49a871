/*
 * Takes a service name from the path of a service URL, with a separate rule for each service type.
 * WMTS uses the first path segment. Vector tile uses the segment that follows the first slash
 * found at or after index 11. Blank input comes back unchanged, and a malformed URL throws
 * MalformedURLException.
 */
package com.garralin.rescenter.service.utils;

import com.garralin.dataserver.constants.ResourcesTypeConstants;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class ServerNameUtils {

    public static String getVTSServerName(String url) throws MalformedURLException {
        if ( StringUtils.isNotBlank(url) ) {
            URL resultType = new URL(url);
            url = resultType.getPath();
            // E.g. path "/mapserver/vmap/roads/getMap" gives start 15 and end 21, so the result is
            // "roads". If either slash is missing, the whole path is returned, not the URL.
            Integer start = url.indexOf("/",11);
            Integer end= url.indexOf("/", start+1);
            if (start != -1 && end != -1){
                return url.substring(start+1, end);
            }
        }
        return url;

    }

    public static String getWMTSServerName(String url) throws MalformedURLException {
        if ( StringUtils.isNotBlank(url) ) {
            URL resultType = new URL(url);
            url = resultType.getPath();
            // E.g. "/roads/wmts/tile" gives index 6 and the name "roads"; a path with no second
            // slash is returned whole.
            Integer index= url.indexOf("/", 1);
            if (index != -1){
                return url.substring(1, index);
            }
        }
        return url;
    }

    public static String getServerName(String url, Integer type) throws MalformedURLException {
        if(ObjectUtils.equals(type, ResourcesTypeConstants.WMTS_SERVICE)){
            return getWMTSServerName(url);
        } else if(ObjectUtils.equals(type, ResourcesTypeConstants.WMS_SERVICE) || ObjectUtils.equals(type, ResourcesTypeConstants.MAPSERVER_SERVICE)){

        } else if(ObjectUtils.equals(type, ResourcesTypeConstants.VECTOR_TILE_SERVICE)){
            return getVTSServerName(url);
        } else if(ObjectUtils.equals(type, ResourcesTypeConstants.SPATIAL_SERVICE)){

        }
        return null;
    }
}
