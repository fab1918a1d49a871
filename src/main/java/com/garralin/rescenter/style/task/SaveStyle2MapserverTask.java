/*
 * Pushes one style into the map engine and can undo it. start gunzips the stored content into a
 * StyleBean keyed by belongService and styleId and saves it through the client's style manager.
 * rollback removes the style under that same key.
 */
package com.garralin.rescenter.style.task;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.cutserver.task.BaseMapserverTask;
import com.garralin.rescenter.base.utils.GzipUtils;
import com.northpool.service.config.style.IStyleService;
import com.northpool.service.config.style.StyleBean;
import com.northpool.service.config.style.StyleShell;
import com.northpool.service.manager.style.IStyleManager;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveStyle2MapserverTask implements BaseMapserverTask {

	private Logger logger;
	
	private MapServerClient msClient;

	private String belongService;
	private String styleId;
	private byte[] styleContent;

	public SaveStyle2MapserverTask(MapServerClient msClient, String belongService, String styleId,byte[] styleContent) {
		this.logger = LoggerFactory.getLogger(this.getClass());
		this.msClient = msClient;
		this.belongService = belongService;
		this.styleId = styleId;
		this.styleContent = styleContent;

	}

	public void start() {
		StyleBean styleBean = new StyleBean();
		// rollback deletes by this same key, for example "roads_s1" for service "roads" and style
		// "s1", so both places must build it identically.
		styleBean.setUuid(this.belongService + "_" + styleId);// 规定uuid的生成方式
		styleBean.setName(this.styleId);
		styleBean.setOwnServer(this.belongService);
		try {
			styleBean.setStyleJson(GzipUtils.uncompressed(this.styleContent));
		} catch (IOException e) {
			logger.error("读取样式信息失败",e);
			throw new BusinessException("读取样式信息失败");
		}
		// 写出到引擎
		IStyleService styleService = new StyleShell(styleBean);
		IStyleManager manager = msClient.getClient().getStyleManager();
		try {
			manager.save(styleService);
		} catch (Exception e) {
			logger.error("引擎保存样式失败",e);
			// Both failures are logged and rethrown as BusinessException; this one also carries
			// the engine's message.
			throw new BusinessException("保存样式失败，引擎错误" + e.getMessage());
		}
	}

	@Override
	public void rollback() {
		IStyleManager manager = msClient.getClient().getStyleManager();
		try {
			// Removal errors are only logged as a warning, not rethrown.
			manager.remove(new String[] { this.belongService + "_" + this.styleId });
		} catch (Exception e) {
			logger.warn("回滚失败",e);
		}
	}
}
