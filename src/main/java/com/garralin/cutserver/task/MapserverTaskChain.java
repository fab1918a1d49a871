package com.garralin.cutserver.task;

import java.util.ArrayList;
import java.util.List;

public class MapserverTaskChain {

    private final List<BaseMapserverTask> tasks = new ArrayList<>();
    /**
     * Index of the next task to start; every task below it has started and needs rollback.
     */
    private int started;
    private boolean scoped;

    public void addTask(BaseMapserverTask task) {
        tasks.add(task);
    }

    /** Runs the tasks added since the last start; on a failure rolls back all started tasks and rethrows. */
    public void start() {
        try {
            // started moves past a task only after its start returns, so a task that throws is not
            // rolled back itself.
            for (; started < tasks.size(); started++) {
                tasks.get(started).start();
            }
        } catch (RuntimeException e) {
            rollback();
            throw e;
        }
        // Outside a scope the chain empties at once; inside one, started tasks stay for a later
        // rollback.
        if (!scoped) {
            tasks.clear();
            started = 0;
        }
    }

    /** Rolls back the started tasks in reverse order and empties the chain. */
    public void rollback() {
        for (int i = started - 1; i >= 0; i--) {
            tasks.get(i).rollback();
        }
        tasks.clear();
        started = 0;
    }

    /** Opens a transactional scope that keeps started tasks until it ends; false if one is already open. */
    public boolean begin() {
        if (scoped) {
            return false;
        }
        scoped = true;
        return true;
    }
}
