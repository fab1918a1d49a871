// Stand-in for the pumpkin JDBC library's separator codes: 1 comma, 2 blanks, 3 tab, as regexes for String.split.
package org.pumpkin.database.relation.database.reflector;

public class SepTypeReflector {
    public static String getSep(int sepType) {
        switch (sepType) {
            case 2:
                return "\\s+";
            case 3:
                return "\t";
            default:
                return ",";
        }
    }
}
