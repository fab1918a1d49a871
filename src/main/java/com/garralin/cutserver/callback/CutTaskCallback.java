/*
 * Callback with the two outcomes of a cut task: success or failure.
 */
package com.garralin.cutserver.callback;

public interface CutTaskCallback {

    void succeed();

    void fail();
}
