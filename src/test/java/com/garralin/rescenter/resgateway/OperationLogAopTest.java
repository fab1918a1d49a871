/*
 * Checks that calling the @OperationLog add-favourite endpoint through MockMvc adds exactly one
 * FAILURE row to the operation log. The row appears only after OperationLogTask.saveLog writes out
 * queued entries, so the test calls saveLog itself in a loop.
 */
package com.garralin.rescenter.resgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garralin.RescenterApplication;
import com.garralin.rescenter.resgateway.task.OperationLogTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * A call of an @OperationLog endpoint leaves a row in TBRES_OPERATION_LOG once the queue is saved.
 */
@SpringBootTest(classes = RescenterApplication.class)
@AutoConfigureMockMvc
class OperationLogAopTest {
    @Autowired
    MockMvc mvc;
    @Autowired
    OperationLogTask task;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void endpointCallIsLogged() throws Exception {
        // The request carries no token and an empty body, so the logged status is expected to be
        // FAILURE.
        String count = "select count(*) from tbres_operation_log where f_operation = '添加收藏' and f_url = '/favourate/add.do' and f_status = 'FAILURE'";
        Long before = jdbc.queryForObject(count, Long.class);
        mvc.perform(post("/favourate/add.do").param("json", "{}"));
        long after = before;
        // Each round calls saveLog and then recounts, sleeping 200 ms between rounds for up to 50
        // rounds. It stops as soon as the count changes, and the count must then be exactly one
        // more.
        for (int i = 0; i < 50 && after == before; i++, Thread.sleep(200)) {
            task.saveLog();
            after = jdbc.queryForObject(count, Long.class);
        }
        assertEquals(before + 1, after);
    }
}
