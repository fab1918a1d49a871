package com.garralin.rescenter.config.bean;

import org.dom4j.Element;

/** A DataSource element of a vector tile server: Id attribute, Type, Url (without JDBC prefix), User, Password. */
public class DataSource {
    String id;
    String type;
    String url;
    String user;
    String password;

    public DataSource(Element element) {
        // A missing attribute or child element leaves its field null; texts are kept untrimmed.
        this.id = element.attributeValue("Id");
        this.type = element.elementText("Type");
        this.url = element.elementText("Url");
        this.user = element.elementText("User");
        this.password = element.elementText("Password");
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public String getUrl() { return url; }
    public String getUser() { return user; }
    public String getPassword() { return password; }
}
