// Stand-in for the pumpkin JDBC library's row query: a page (pageIndex from 0, rows per page) and an optional region or WKT filter.
package org.pumpkin.database.relation.database.bean;

public class DataDetailQueryBean {
    private Integer pageIndex = 0;
    private Integer rows = 10;
    private String regionCode;
    private String wkt;

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }
}
