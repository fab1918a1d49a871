// Stand-in for the map engine's "no such item" error.
package com.northpool.service.manager.abstractclass;

public class NotFoundException extends Exception {

    public NotFoundException(String message) {
        super(message);
    }
}
