/*
 * Serves dictionary data as JSON over GET or POST and hands the whole lookup to the injected
 * IDictionaryService; the request argument is never read.
 */
package com.garralin.rescenter.resmain.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.rescenter.resmain.service.IDictionaryService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/resources/dictionary")
public class DictionaryAction extends BaseAction{
    /**
     * Class-bound logger, used only to record service failures.
     */
    private final Logger logger = LoggerFactory.getLogger(DictionaryAction.class);

    @Autowired
    IDictionaryService dictionaryService;
    
    /**
     * 获取字典数据，出错时返回null
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/getDictionary.do", method = { RequestMethod.GET, RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Map<String, Object> genMapConfig(HttpServletRequest request) {
        
        try {
            Map<String, Object> data = dictionaryService.getDictionary();
            return data;
        } catch (Exception e) {
            // Any exception from the service is logged with its stack trace and swallowed here, so
            // it never reaches Spring's error handling and the client gets no error status.
            logger.error(e.getMessage(), e);
        }
        return null;
    }
}
