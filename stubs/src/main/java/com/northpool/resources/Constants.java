// Stand-in for the map engine's resource constants: the database types of a data source.
package com.northpool.resources;

public class Constants {

    public enum DATA_SOURCE_TYPE { postgreSQL, mysql, oracle }
}
