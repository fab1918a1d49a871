// Stand-in for the pumpkin JDBC library's data source: the database kinds with their codes and JDBC URL prefixes.
package org.pumpkin.database.relation.database.datasource;

public class DataSource {
    public enum DataSourceType {
        postgres(1, "jdbc:postgresql://"), oracle(3, "jdbc:oracle:thin:@"), mysql(4, "jdbc:mysql://");

        private final int code;
        private final String prefix;

        DataSourceType(int code, String prefix) {
            this.code = code;
            this.prefix = prefix;
        }

        public int getCode() {
            return code;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
