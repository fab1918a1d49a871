/*
 * Unit of work run by MapserverTaskChain, which rolls back started tasks in reverse order.
 */
package com.garralin.cutserver.task;

public interface BaseMapserverTask {

    void start();

    void rollback();
}
