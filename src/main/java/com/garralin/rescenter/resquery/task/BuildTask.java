/*
 * Starts full-text index builds for the resource query service on Spring's async executor, either
 * for one record id or for a whole type, but only while the fullTextRetrieval setting reads on in
 * any letter case.
 */
package com.garralin.rescenter.resquery.task;

import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.resquery.service.IResourcesQueryService;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class BuildTask {
    @Async
    public void build(IResourcesQueryService queryService ,String id) throws Exception {
        // A null setting counts as off, because equalsIgnoreCase returns false for null, so
        // nothing is built.
        if("on".equalsIgnoreCase(ConfigConstants.fullTextRetrieval)){
            queryService.build(id);
        }
    }

    @Async
    public void build(IResourcesQueryService queryService, Integer type) throws Exception {
        if("on".equalsIgnoreCase(ConfigConstants.fullTextRetrieval)){
            queryService.build(type);
        }
    }

}
