// Stand-in for the map engine's style service type.
package com.northpool.service.config.style;

public interface IStyleService {

    StyleBean getBean();
}
