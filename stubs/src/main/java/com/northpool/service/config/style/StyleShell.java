// Stand-in for the map engine's style service built from a StyleBean.
package com.northpool.service.config.style;

public class StyleShell implements IStyleService {

    private final StyleBean bean;

    public StyleShell(StyleBean bean) {
        this.bean = bean;
    }

    @Override
    public StyleBean getBean() {
        return bean;
    }
}
