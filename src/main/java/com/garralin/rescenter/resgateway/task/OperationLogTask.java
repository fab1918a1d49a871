/*
 * Buffers operation log records in memory and writes them to the database in batches. addLog
 * pushes each record onto a concurrent deque shared across threads, and the scheduled saveLog
 * drains that deque and hands the whole batch to the DAO in one saveAll call.
 */
package com.garralin.rescenter.resgateway.task;

import com.garralin.rescenter.resgateway.dao.TbresOperationLogDao;
import com.garralin.rescenter.resgateway.dto.TbresOperationLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class OperationLogTask {
    @Autowired
    private TbresOperationLogDao logDao;

    private Logger logger = LoggerFactory.getLogger(getClass());

    private ConcurrentLinkedDeque<TbresOperationLog> logs = new ConcurrentLinkedDeque<>();

    /*
     * 添加记录到队列
     * */
    public void addLog(TbresOperationLog log) {
        // push inserts at the head and poll below also takes from the head, so a batch holds its
        // records newest first.
        logs.push(log);
        logger.info("添加日志到队列");
    }

    /*
     * 保存队列中的记录
     * */
    @Scheduled(fixedDelay = 5000)
    public void saveLog() {
        // fixedDelay counts 5000 ms from the end of the previous run, so runs of this method do
        // not overlap; an empty deque skips the log line and the DAO call.
        if (logs.isEmpty())
            return;
        logger.info("保存日志信息到数据库：" + logs.size() + "条");
        List<TbresOperationLog> logList = new ArrayList<>();
        while (!logs.isEmpty()) {
            logList.add(logs.poll());
        }
        logDao.saveAll(logList);
    }

}
