// Stand-in for the map engine's texture service built from a TextureBean.
package com.northpool.service.config.texture;

public class TextureShell implements ITextureService {

    private final TextureBean bean;

    public TextureShell(TextureBean bean) {
        this.bean = bean;
    }

    @Override
    public TextureBean getBean() {
        return bean;
    }

    @Override
    public String getId() {
        return bean.getId();
    }
}
