// Stand-in for the pumpkin JDBC library's column description.
package org.pumpkin.database.relation.database.bean;

public class TableColumn {
    private String name;
    private String type;
    private String alias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
