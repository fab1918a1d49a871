/*
 * Transactional Spring service bean that holds an injected TbimeCustomDataDao and declares no
 * methods of its own.
 */
package com.garralin.rescenter.data.service.impl;

import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.rescenter.data.service.IOperateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperateServiceImpl implements IOperateService {

    @Autowired
    TbimeCustomDataDao tbimeCustomDataDao;
}
