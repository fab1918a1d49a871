// Stand-in for the map engine's style store, kept in memory.
package com.northpool.service.manager.style;

import com.northpool.service.config.style.IStyleService;
import com.northpool.service.manager.abstractclass.NotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IStyleManager {

    private final Map<String, IStyleService> styles = new ConcurrentHashMap<>();

    public void save(IStyleService style) {
        styles.put(style.getBean().getUuid(), style);
    }

    public void remove(String[] ids) throws NotFoundException {
        StringBuilder missing = new StringBuilder();
        for (String id : ids) {
            if (styles.remove(id) == null) {
                missing.append(' ').append(id);
            }
        }
        if (missing.length() > 0) {
            throw new NotFoundException("样式不存在:" + missing);
        }
    }
}
