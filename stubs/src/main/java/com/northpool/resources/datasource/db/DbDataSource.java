// Stand-in for the map engine's database data source: a bean with the bare address, account and type.
package com.northpool.resources.datasource.db;

import com.alibaba.fastjson.JSON;
import com.northpool.resources.Constants;

public class DbDataSource {

    private String id;
    private String url;
    private String user;
    private String password;
    private Constants.DATA_SOURCE_TYPE dataSourceType;

    public String toJson() {
        return JSON.toJSONString(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(Constants.DATA_SOURCE_TYPE dataSourceType) {
        this.dataSourceType = dataSourceType;
    }
}
