// Stand-in for the map engine's texture service type.
package com.northpool.service.config.texture;

public interface ITextureService {

    TextureBean getBean();

    String getId();
}
