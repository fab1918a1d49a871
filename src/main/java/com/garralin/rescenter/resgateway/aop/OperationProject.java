/*
 * Lists the projects an operation can belong to, each with a display alias; aliases need not be
 * unique.
 */
package com.garralin.rescenter.resgateway.aop;

/**
 * @Description：操作所属项目枚举类
 */
public enum OperationProject {

    rescenter("资源中心"),
    resmanager("运维"),
    usercenter("资源中心");

    public String alias;

    OperationProject(String alias){
        this.alias = alias;
    }
}
