/*
 * This Spring controller is mapped under /data/operate and holds an injected IVectorService and
 * JdbcTemplate. It declares no request handlers, so it serves no URL under that prefix.
 */
package com.garralin.rescenter.data.action;

import com.garralin.rescenter.data.service.IVectorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/data/operate")
public class OperateAction {

	private final Logger logger = LoggerFactory.getLogger(FileAction.class);

	@Autowired
	IVectorService vectorService;

	@Autowired
	JdbcTemplate jdbcTemplate;
}
