/*
 * Holds the pre-function plugin's script list; the varargs setter stores the given array directly
 * and leaves it null until called.
 */
package com.garralin.rescenter.resgateway.model.plugin;

public class PreFunctionConfig {
    public static String NAME = "pre-function";
    /**
     * pre-function 插件执行的脚本列表
     */
    private String[] functions;

    public String[] getFunctions() {
        return functions;
    }

    public void setFunctions(String... functions) {
        this.functions = functions;
    }
}
