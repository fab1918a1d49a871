package com.garralin.dataserver.mvc.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/**
 * A data item of a user: vector table, file, vector tile cache or region data. Where it lives is
 * the access JSON; address, user and password are read from it (or, with no access, from the
 * values given when the item was parsed from a request).
 */
@Entity
@Table(name = "TBIME_CUSTOM_DATA")
public class TbimeCustomData extends BaseCustomData {
    // source
    public static final Integer LOCAL = 0;
    public static final Integer OUTSIDE = 1;
    public static final Integer APPLY = 2;
    // status
    public static final Integer PROCESSING = 0;
    public static final Integer COMPLETED = 1;
    public static final Integer FAILED = 2;
    // publish status
    public static final Integer PUBLISH = 1;
    public static final Integer UN_PUBLISH = 2;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "F_ID")
    private Long id;

    @Column(name = "F_SOURCE_ID")
    private Long sourceId;

    /**
     * Not persisted. These are read only when access is empty, to build the fallback access bean.
     */
    @Transient
    private String address;
    @Transient
    private String user;
    @Transient
    private String password;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getSourceId() { return sourceId; }
    public void setSourceId(Long sourceId) { this.sourceId = sourceId; }
    public void setAddress(String address) { this.address = address; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }

    /**
     * Parsed from access on every call. When access is set, values passed to setAddress, setUser
     * or setPassword are never returned here.
     */
    public String getAddress() { return getAccessBean().getAddress(); }
    public String getUser() { return getAccessBean().getUser(); }
    public String getPassword() { return getAccessBean().getPassword(); }

    @Override
    public String getTableName() {
        // A stored table name wins over the one in access.
        return tableName != null ? tableName : getAccessBean().getTableName();
    }

    @Override
    public String getViewName() {
        return viewName != null ? viewName : getAccessBean().getViewName();
    }

    /** The alias entry (field -> alias) of metaData. */
    @JsonIgnore
    @JSONField(serialize = false)
    public String getAlias() {
        // Parses metaData on every call. Returns null when metaData is empty or has no "alias"
        // entry.
        return StringUtils.isEmpty(metaData) ? null : JSON.parseObject(metaData).getString("alias");
    }

    /**
     * Hidden from both Jackson and fastjson output, so the derived bean is never serialized next
     * to access itself.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public VectorTileDataAccessBean getAccessBean() {
        VectorTileDataAccessBean bean = JSON.parseObject(access, VectorTileDataAccessBean.class);
        // No bean is parsed when access is null or empty, so one is built from the transient and
        // column fields.
        if (bean == null) {
            bean = new VectorTileDataAccessBean();
            bean.setAddress(address);
            bean.setUser(user);
            bean.setPassword(password);
            bean.setTableName(tableName);
            bean.setViewName(viewName);
            bean.setGeometryField(geometryField);
            bean.setGeometryType(geometryType);
        }
        return bean;
    }

    /** Sets the bounds, the center and the zoom from an extent WKT (box polygon or point). */
    public void setLevelAndZoom(String extentWkt) {
        if (StringUtils.isEmpty(extentWkt)) {
            return;
        }
        Envelope e;
        try {
            // A point gives a zero-size envelope (xmin equals xmax), which getZoom turns into
            // level 21.
            e = new WKTReader().read(extentWkt).getEnvelopeInternal();
        } catch (ParseException ex) {
            // Rethrown unchecked, so callers need not handle the parse exception.
            throw new IllegalArgumentException(ex);
        }
        xmin = e.getMinX();
        xmax = e.getMaxX();
        ymin = e.getMinY();
        ymax = e.getMaxY();
        // Doubles concatenate with a decimal point, e.g. x 100..120 and y 30..40 give POINT(110.0
        // 35.0).
        center = "POINT(" + (xmin + xmax) / 2 + " " + (ymin + ymax) / 2 + ")";
        // Cleared first; otherwise getZoom would return the previous level instead of deriving one
        // for the new extent.
        zoom = null;
        zoom = getZoom();
    }

    /** The stored zoom, else the deepest level whose 1366x700 px view holds the extent (degrees). */
    @Override
    public Integer getZoom() {
        if (zoom != null || xmin == null || xmax == null || ymin == null || ymax == null) {
            return zoom;
        }
        // Level i has 1.40625/2^i degrees per pixel. A 20 x 10 extent fits at level 6 (30.01 x
        // 15.38) but not at level 7 (15.01 x 7.69), so 6 is returned.
        for (int i = 21; i >= 0; i--) {
            double res = 1.40625 / (1 << i);
            // Strict comparison, so an extent exactly as wide as the view does not fit at that
            // level.
            if (res * 1366 > xmax - xmin && res * 700 > ymax - ymin) {
                return i;
            }
        }
        // Reached only when even level 0, at 1920.9375 x 984.375, cannot hold the extent. Nothing
        // is stored here; only setLevelAndZoom keeps the result.
        return 5;
    }
}
