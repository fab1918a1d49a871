// Stand-in for the pumpkin JDBC library's connection manager: a plain DriverManager connection; an address without "jdbc:" is PostgreSQL.
package org.pumpkin.database.relation.database.datasource.manager;

import org.pumpkin.database.relation.database.datasource.DataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DataSourceManager {
    public static Connection getConnection(String url, String user, String password) throws SQLException {
        if (!url.startsWith("jdbc:")) {
            url = DataSource.DataSourceType.postgres.getPrefix() + url;
        }
        return DriverManager.getConnection(url, user, password);
    }
}
