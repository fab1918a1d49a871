/*
 * Holds one exported style row: a group and its level, a style with an optional sub-style name,
 * the file names for the group and for the style, and the style definition as a fastjson
 * JSONObject. All fields are mutable and start null until set.
 */
package com.garralin.rescenter.style.bean.exceltool;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 导出Excel时的一行样式
 */
public class StyleBean {
    private String level;
    private String groupName;
    /**
     * filesName and styleFilesName keep the caller's lists, and the setters make no copy, so later
     * changes to a list show in this row.
     */
    private List<String> filesName;
    private String styleName;
    private List<String> styleFilesName;
    /**
     * Stored by reference, so edits to the JSONObject after setStyle change what this row holds.
     */
    private JSONObject style;
    private String subStyleName;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getFilesName() {
        return filesName;
    }

    public void setFilesName(List<String> filesName) {
        this.filesName = filesName;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public List<String> getStyleFilesName() {
        return styleFilesName;
    }

    public void setStyleFilesName(List<String> styleFilesName) {
        this.styleFilesName = styleFilesName;
    }

    public JSONObject getStyle() {
        return style;
    }

    public void setStyle(JSONObject style) {
        this.style = style;
    }

    public String getSubStyleName() {
        return subStyleName;
    }

    public void setSubStyleName(String subStyleName) {
        this.subStyleName = subStyleName;
    }
}
