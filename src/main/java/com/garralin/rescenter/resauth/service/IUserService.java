package com.garralin.rescenter.resauth.service;

/**
 * 用户信息接口
 */
public interface IUserService {

}
