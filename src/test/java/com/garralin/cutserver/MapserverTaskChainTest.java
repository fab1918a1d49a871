/*
 * Checks that MapserverTaskChain.start runs tasks in the order they were added. When one task
 * throws, only the tasks started before it must be rolled back, in reverse order, and the
 * exception must reach the caller. The task factory writes each start and rollback into a shared
 * log, so the test compares the exact sequence.
 */
package com.garralin.cutserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garralin.cutserver.task.BaseMapserverTask;
import com.garralin.cutserver.task.MapserverTaskChain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class MapserverTaskChainTest {

    /**
     * A task built with fails true logs its start before throwing, so it shows as started but must
     * not be rolled back.
     */
    static BaseMapserverTask task(String name, List<String> log, boolean fails) {
        return new BaseMapserverTask() {
            @Override
            public void start() {
                log.add("start " + name);
                if (fails) {
                    throw new IllegalStateException(name);
                }
            }

            @Override
            public void rollback() {
                log.add("rollback " + name);
            }
        };
    }

    @Test
    void failingTaskRollsBackStartedOnesInReverse() {
        List<String> log = new ArrayList<>();
        MapserverTaskChain chain = new MapserverTaskChain();
        chain.addTask(task("a", log, false));
        chain.addTask(task("b", log, false));
        chain.addTask(task("c", log, true));
        assertThrows(IllegalStateException.class, chain::start);
        // c threw, so only b and then a roll back; c's own rollback must not appear.
        assertEquals(Arrays.asList("start a", "start b", "start c", "rollback b", "rollback a"), log);
    }
}
