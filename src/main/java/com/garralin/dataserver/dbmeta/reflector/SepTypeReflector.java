package com.garralin.dataserver.dbmeta.reflector;

/** Column separator (a regex for String.split) of a delimited text: 1 comma, 2 blanks, 3 tab. */
public class SepTypeReflector {
    public static String getSep(Integer sepType) {
        if (Integer.valueOf(2).equals(sepType)) {
            return "\\s+";
        }
        // Null and unknown codes give a comma; "\\s+" treats a run of blanks as one separator.
        return Integer.valueOf(3).equals(sepType) ? "\t" : ",";
    }
}
