/*
 * Read-only statistics row whose fields are all set through the constructor: id, name, thumb,
 * type, a Long count and its share as a percentage.
 */
package com.garralin.rescenter.resmain.bean;

/**
 * 热门资源（或申请用户）统计项
 */
public class HotReasourcesBean {
    private String id;
    private String name;
    private String thumb;
    private String type;
    private Long count;
    //占比（百分数）
    private Double percentage;

    /**
     * Nothing here derives the percentage; the caller computes it. For example, a count of 25 out
     * of a total of 200 gives 12.5.
     */
    public HotReasourcesBean(String id, String name, String thumb, String type, Long count, Double percentage) {
        this.id = id;
        this.name = name;
        this.thumb = thumb;
        this.type = type;
        this.count = count;
        this.percentage = percentage;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    public Long getCount() {
        return count;
    }

    public Double getPercentage() {
        return percentage;
    }
}
