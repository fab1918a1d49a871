// Stand-in for the map engine's tile-cutting service: logs each level of a task (a short pause each, levels 0-20 by default) and reports its end; no tiles are made.
package com.garralin.cutserver.service.impl;

import com.garralin.cutserver.callback.CutTaskCallback;
import com.garralin.cutserver.service.ICutTaskService;
import com.northpool.service.config.vector_service.IVectorService;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.springframework.stereotype.Service;

@Service
public class CutTaskServiceImpl implements ICutTaskService {

    private static final long LEVEL_MILLIS = 100;
    private static final Map<String, StringBuffer> LOGS = new ConcurrentHashMap<>();
    private static final Set<String> STOPPED = ConcurrentHashMap.newKeySet();

    @Override
    public String addCutTask(IVectorService vectorService, String dataId, Integer start, Integer end, CutTaskCallback callback) {
        String taskId = UUID.randomUUID().toString();
        StringBuffer log = new StringBuffer();
        LOGS.put(taskId, log);
        new Thread(() -> {
            try {
                if (vectorService == null) {
                    log.append("数据").append(dataId).append("没有矢量服务\n");
                    callback.fail();
                    return;
                }
                log.append("切片服务").append(vectorService.getId()).append(" 级别")
                        .append(start == null ? "全部" : start + "-" + end).append("\n");
                for (int level = start == null ? 0 : start; level <= (end == null ? 20 : end); level++) {
                    Thread.sleep(LEVEL_MILLIS);
                    if (STOPPED.contains(taskId)) {
                        log.append("已停止\n");
                        callback.fail();
                        return;
                    }
                    log.append("级别").append(level).append("完成\n");
                }
                log.append("完成\n");
                callback.succeed();
            } catch (RuntimeException | InterruptedException e) {
                log.append("回调出错：").append(e.getMessage()).append('\n');
            }
        }, "cut-" + taskId).start();
        return taskId;
    }

    @Override
    public String getTaskLog(String taskId) {
        StringBuffer log = LOGS.get(taskId);
        return log == null ? null : log.toString();
    }

    @Override
    public void stopTask(String taskId) {
        if (taskId != null) {
            STOPPED.add(taskId);
        }
    }
}
