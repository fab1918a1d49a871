/*
 * Empty Spring service registered as "userSynService"; it adds nothing beyond its interface.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.garralin.rescenter.resauth.service.IUserService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("userSynService")
@Transactional
public class UserServiceImpl implements IUserService {
}
