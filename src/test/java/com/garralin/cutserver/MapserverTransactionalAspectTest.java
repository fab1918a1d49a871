/*
 * Runs MapserverTransactionalAspect on a Spring proxy of StyleService. It checks that when the
 * annotated method throws, the tasks its call added to MapserverTransactionManager's chain roll
 * back in reverse. It also checks that a successful call leaves its tasks alone and the next call
 * starts with an empty chain. LOG is static and the service writes to it directly, so it is
 * cleared before each test.
 */
package com.garralin.cutserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garralin.cutserver.aop.MapserverTransactional;
import com.garralin.cutserver.aop.MapserverTransactionalAspect;
import com.garralin.cutserver.task.MapserverTaskChain;
import com.garralin.cutserver.task.MapserverTransactionManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(MapserverTransactionalAspectTest.Config.class)
class MapserverTransactionalAspectTest {

    static final List<String> LOG = new ArrayList<>();

    @Configuration
    @EnableAspectJAutoProxy
    @Import({MapserverTransactionalAspect.class, StyleService.class})
    static class Config {
    }

    /**
     * The annotation is on the class, so the aspect only sees save when it is called through the
     * injected proxy, not on a new StyleService().
     */
    @MapserverTransactional
    public static class StyleService {

        public void save(boolean dbFails) {
            // Both lookups in one call must return the same chain; the test expects a and b, added
            // through separate getTaskChain calls, to roll back together.
            MapserverTaskChain chain = MapserverTransactionManager.getTaskChain();
            chain.addTask(MapserverTaskChainTest.task("a", LOG, false));
            // start runs twice, yet the log holds "start a" only once, so a second start must run
            // only tasks not yet started.
            chain.start();
            MapserverTransactionManager.getTaskChain().addTask(MapserverTaskChainTest.task("b", LOG, false));
            chain.start();
            // The exception comes after both tasks have started, as a later database step that
            // fails would.
            if (dbFails) {
                throw new IllegalStateException("db");
            }
        }
    }

    @Autowired
    StyleService service;

    @BeforeEach
    void clearLog() {
        LOG.clear();
    }

    @Test
    void exceptionRollsBackTasksOfTheCallInReverse() {
        assertThrows(IllegalStateException.class, () -> service.save(true));
        assertEquals(Arrays.asList("start a", "start b", "rollback b", "rollback a"), LOG);
    }

    @Test
    void successKeepsTasksAndClearsTheChain() {
        service.save(false);
        // Only this call's b and a may roll back; had the first successful call left its tasks in
        // the chain, they would roll back as well.
        assertThrows(IllegalStateException.class, () -> service.save(true));
        assertEquals(Arrays.asList("start a", "start b", "start a", "start b", "rollback b", "rollback a"), LOG);
    }
}
