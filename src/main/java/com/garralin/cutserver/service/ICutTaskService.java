package com.garralin.cutserver.service;

import com.garralin.cutserver.callback.CutTaskCallback;
import com.northpool.service.config.vector_service.IVectorService;

/**
 * Cut tasks are addressed by the string id that addCutTask returns.
 */
public interface ICutTaskService {

    /** Starts cutting the tiles of levels start..end (null: all) in the background; returns the task id. */
    String addCutTask(IVectorService vectorService, String dataId, Integer start, Integer end, CutTaskCallback callback) throws Exception;

    String getTaskLog(String taskId);

    /** Stops a running task; its callback's fail() is called. */
    void stopTask(String taskId);
}
