/*
 * Mutable criteria for resource searches, bound field by field from request parameters through its
 * setters. It combines paging, id and name filters, a type code, status, tree node and catalog,
 * region, a full-text keyword, spatial filters by geometry text or sheet numbers, a millisecond
 * time window and several flags. Every field defaults to null except isRecursion, which starts
 * true, and withApplys, which starts false.
 */
package com.garralin.rescenter.resmain.bean.query;

/**
 * 资源查询条件（请求参数绑定）
 */
public class BaseResourcesQueryBean {
    /**
     * pageIndex and rows are wrappers, so an absent parameter binds as null; this class does not
     * define whether pageIndex counts from 0 or 1.
     */
    private Integer pageIndex;
    private Integer rows;
    //资源id（系统资源列表中为逗号分隔的多个id）
    private String resId;
    private String name;
    //1/2 大类，1001 二级，1001001 三级
    private Integer type;
    private Integer status;
    private String nodeId;
    private String catalogId;
    private String regionCode;
    //全文检索关键字
    private String keyWord;
    private String wkt;
    //逗号分隔的图幅号，在tName表中查找范围
    private String mapNum;
    /**
     * The accessors are gettName and settName, which JavaBeans introspection maps to the property
     * tName, so the request parameter must be spelled tName.
     */
    private String tName;
    //毫秒
    private Long startTime;
    /**
     * Both ends of the window are Long milliseconds, so a one-hour window needs endTime -
     * startTime = 3600000.
     */
    private Long endTime;
    //按元数据idformdate而非更新时间过滤时间
    private Boolean useProductionTime;
    //格网表
    private String resGridTable;
    /**
     * needWkt is a Boolean wrapper, so null and false are distinct values for any code that checks
     * it.
     */
    private Boolean needWkt;
    //是否包含子节点
    private Boolean isRecursion = true;
    /**
     * It starts false, so only a request that explicitly binds withApplys=true turns it on.
     */
    private Boolean withApplys = false;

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

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public String getMapNum() {
        return mapNum;
    }

    public void setMapNum(String mapNum) {
        this.mapNum = mapNum;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Boolean getUseProductionTime() {
        return useProductionTime;
    }

    public void setUseProductionTime(Boolean useProductionTime) {
        this.useProductionTime = useProductionTime;
    }

    public String getResGridTable() {
        return resGridTable;
    }

    public void setResGridTable(String resGridTable) {
        this.resGridTable = resGridTable;
    }

    public Boolean getNeedWkt() {
        return needWkt;
    }

    public void setNeedWkt(Boolean needWkt) {
        this.needWkt = needWkt;
    }

    /**
     * Because isRecursion starts true, omitting the parameter includes child nodes, and a caller
     * must send isRecursion=false to limit the search to the node itself. Calling
     * setIsRecursion(null) would leave it null.
     */
    public Boolean getIsRecursion() {
        return isRecursion;
    }

    public void setIsRecursion(Boolean isRecursion) {
        this.isRecursion = isRecursion;
    }

    public Boolean getWithApplys() {
        return withApplys;
    }

    public void setWithApplys(Boolean withApplys) {
        this.withApplys = withApplys;
    }
}
