/*
 * JPA entity for one administrative region in TBIME_CUSTOM_REGION. It holds a name, code, pcode
 * and level, the name of each enclosing level, a whole name and a center string, plus two JTS
 * geometries mapped through a GeometryType user type. The key is a database identity column, so id
 * stays null until the insert runs. Before the first insert, a lifecycle callback copies geom into
 * sgeom when sgeom is unset, so a region saved with only its shape has both columns filled.
 */
package com.garralin.rescenter.special.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.locationtech.jts.geom.Geometry;

/** An administrative region, level 1 province to 5 village, with its 12-digit code and shape (SRID 4326). */
@Entity
@Table(name = "TBIME_CUSTOM_REGION")
public class TbimeCustomRegion {
    /**
     * IDENTITY makes Hibernate insert at persist time to learn the key, which rules out JDBC batch
     * inserts for this entity.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "GID")
    private Long id;
    @Column(name = "F_NAME")
    private String name;
    /**
     * Held as text, so a 12-digit code keeps its leading zeros.
     */
    @Column(name = "F_CODE")
    private String code;
    @Column(name = "F_PCODE")
    private String pcode;
    @Column(name = "F_LEVEL")
    private Integer level;
    @Column(name = "F_PROVINCE")
    private String province;
    @Column(name = "F_CITY")
    private String city;
    @Column(name = "F_COUNTY")
    private String county;
    @Column(name = "F_TOWN")
    private String town;
    @Column(name = "F_VILLAGE")
    private String village;
    @Column(name = "F_WHOLE_NAME")
    private String wholeName;
    @Column(name = "F_CENTER")
    private String center;
    /**
     * Written through the GeometryType user type into a Geometry column; this class sets no SRID
     * on the JTS object.
     */
    @Column(name = "GEOM", columnDefinition = "Geometry")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.GeometryType")
    private Geometry geom;
    /**
     * A separate column that can differ from geom once set explicitly; only a null value is filled
     * automatically.
     */
    @Column(name = "SGEOM", columnDefinition = "Geometry")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.GeometryType")
    private Geometry sgeom;

    /** sgeom, read where a region bounds a resource, defaults to the shape itself. */
    @PrePersist
    void fillSgeom() {
        // Runs before the insert only, not on update, so setting sgeom to null on a saved region
        // stores null.
        if (sgeom == null) {
            // Both fields point to the same Geometry instance, not a copy, so changing geom in
            // place before the flush also changes sgeom.
            sgeom = geom;
        }
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getPcode() { return pcode; }
    public void setPcode(String pcode) { this.pcode = pcode; }
    public Integer getLevel() { return level; }
    public void setLevel(Integer level) { this.level = level; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCounty() { return county; }
    public void setCounty(String county) { this.county = county; }
    public String getTown() { return town; }
    public void setTown(String town) { this.town = town; }
    public String getVillage() { return village; }
    public void setVillage(String village) { this.village = village; }
    public String getWholeName() { return wholeName; }
    public void setWholeName(String wholeName) { this.wholeName = wholeName; }
    public String getCenter() { return center; }
    public void setCenter(String center) { this.center = center; }
    /**
     * Returns the stored instance itself, so a caller who mutates it changes the entity.
     */
    public Geometry getGeom() { return geom; }
    public void setGeom(Geometry geom) { this.geom = geom; }
    public Geometry getSgeom() { return sgeom; }
    public void setSgeom(Geometry sgeom) { this.sgeom = sgeom; }
}
