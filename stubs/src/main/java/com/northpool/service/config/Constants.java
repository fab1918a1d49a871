// Stand-in for the map engine's service constants: the image types of a texture.
package com.northpool.service.config;

public class Constants {

    public enum TEXTURE_TYPE { png, svg }
}
