/*
 * Service contract that declares no methods.
 */
package com.garralin.rescenter.data.service;

public interface IOperateService {
}
