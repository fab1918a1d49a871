// Stand-in for the pumpkin JDBC library's statement helper: binds the parameters in order and runs the query.
package org.pumpkin.database.relation.database.utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PreparedStatementUtils {
    public static ResultSet executeQuery(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }
}
