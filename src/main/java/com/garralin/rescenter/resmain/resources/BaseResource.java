package com.garralin.rescenter.resmain.resources;

/***
 * 资源基类
 */
public abstract class BaseResource {

    /**
     * 资源是否存在
     *
     * @return boolean
     */
    public abstract boolean exists();


}
