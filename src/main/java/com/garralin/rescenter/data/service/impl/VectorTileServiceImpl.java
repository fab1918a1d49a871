/*
 * Turns stored data records into map engine services and vector tile cache jobs, and lets callers
 * stop a job or read its log. Caching checks ownership, then either clones the record into a new
 * vector-tile record or reuses it in place. It makes sure the engine holds matching data and
 * vector services by running a SaveData2MapserverTask on the task chain, then queues a cut task
 * over a level range. The record's final status comes from the cut-task callbacks, held back until
 * this service's own transaction commits.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.cutserver.callback.CutTaskCallback;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.cutserver.service.ICutTaskService;
import com.garralin.cutserver.task.MapserverTaskChain;
import com.garralin.cutserver.task.MapserverTransactionManager;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.dataserver.utils.PinYinUtils;
import com.garralin.framework.common.util.BeanCopyUtil;
import com.garralin.rescenter.data.service.IVectorTileService;
import com.garralin.rescenter.data.task.SaveData2MapserverTask;
import com.garralin.rescenter.resauth.annotation.DataResourceExistCheck;
import com.garralin.rescenter.service.dto.TbimeCustomService;
import com.garralin.rescenter.service.service.impl.VTSServiceRegisterManager;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBuilder;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.pumpkin.database.relation.database.datasource.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Each public method runs in a fresh transaction that suspends any caller's, so the commit hook
 * registered in cache fires when that method's own work commits.
 */
@Service
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class VectorTileServiceImpl implements IVectorTileService {


    @Autowired
    private TbimeCustomDataDao tbimeCustomDataDao;
    @Autowired
    private VTSServiceRegisterManager vtsManager;
    @Autowired
    private MapServerClient msClient;
    @Autowired
    private ICutTaskService taskService;
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns the record being cached, saved with its cut-task id and status PROCESSING; start and
     * end are the cut task's level range, and a missing id or a non-owner fails with a plain
     * Exception before any write.
     */
    @Override
    @DataResourceExistCheck
    public TbimeCustomData cache(Long id,
                                 String json,
                                 Integer start,
                                 Integer end,
                                 Boolean isNew,
                                 Long userId) throws Exception {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new Exception("该数据不存在！");
        } else {
            TbimeCustomData data = optional.get();
            if (!userId.equals(data.getUserid())) {
                throw new Exception("您没有权限缓存该数据！");
            }
            String dataName = data.getName();
            TbimeCustomData tmpData = null;
            if (isNew) {//先克隆之前的数据，更新基本信息，剩余属性全部克隆
                tmpData = (TbimeCustomData) BeanCopyUtil.copyBean(data, TbimeCustomData.class);
                tmpData.setId(null);
                tbimeCustomDataDao.save(tmpData);
            } else {//原地缓存
                // In-place caching names the service after the record this one was copied from,
                // found through sourceId, while the record itself keeps its id.
                Optional<TbimeCustomData> optional1 = tbimeCustomDataDao.findById(data.getSourceId());
                TbimeCustomData oldData = optional1.get();
                dataName = oldData.getName();
                data.setStatus(TbimeCustomData.PROCESSING);
                tmpData = data;
            }
            // Copied into a final local because tmpData is reassigned, and the callbacks below
            // must capture an effectively final variable.
            TbimeCustomData newData = tmpData;
            // Only the last extension is stripped: roads.v2.shp gives roads.v2, which becomes the
            // spelled form, a hyphen and the record id.
            dataName = this.getSimpleDataName(dataName);
            String serviceName = this.getDefaultServerName(newData, dataName);
            // Only name, thumb and description are read from the request JSON, and only for a new
            // copy.
            TbimeCustomData cacheData = JSON.parseObject(json, TbimeCustomData.class);
            if (isNew) {
                newData.setName(cacheData.getName());
                newData.setThumb(cacheData.getThumb());
                newData.setDescription(cacheData.getDescription());
                newData.setMetaData(data.getMetaData());
                newData.setSource(TbimeCustomData.LOCAL);
                // sourceId ties the copy to the original, the record that the in-place branch
                // later reads for its name.
                newData.setSourceId(data.getId());
                newData.setStatus(TbimeCustomData.PROCESSING);
                Date now = new Date();
                newData.setCreateTime(now);
                newData.setUpdateTime(now);
                newData.setType(ResourcesTypeConstants.VECTOR_TILE_DATA);
                newData.setResId(null);
                // SaveData2MapserverTask parses this access JSON to connect and register the
                // engine entries.
                VectorTileDataAccessBean access = new VectorTileDataAccessBean();
                access.setMapserver(ConfigConstants.defaultMapServer);
                access.setServiceName(serviceName);
                access.setAddress(data.getAddress());
                access.setUser(data.getUser());
                access.setPassword(data.getPassword());
                access.setTableName(data.getTableName());
                access.setViewName(data.getViewName());
                newData.setAccess(JSON.toJSONString(access));
            }
            IDataServiceManager dataServiceManager = this.msClient.getClient().getDataServiceManager();
            // Engine registration runs only when no data service is stored under the record id
            // yet, so a record cached before reuses what exists.
            if (dataServiceManager.get(newData.getId().toString()) == null) {
                SaveData2MapserverTask task = new SaveData2MapserverTask(this.msClient, newData);
                MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
                taskChain.addTask(task);
                taskChain.start();
            }
            // Looked up under the record id, the key under which SaveData2MapserverTask registers
            // the vector service.
            IVectorService vectorService =
                    (IVectorService) this.msClient.getClient().getVectorServiceManager().get(newData.getId().toString());
            // The callbacks fire after the cut task finishes and set only the status column, but
            // not before this transaction commits. Until then the record stays PROCESSING.
            final Object statusLock = new Object();
            // One-element arrays give the synchronization and the lambda a shared flag and slot
            // they can change, since captured locals must be effectively final.
            final boolean[] committed = {false};
            final Runnable[] pendingStatus = {null};
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    // Because setStatus takes the same lock, a status reported around commit time
                    // is either written directly or handed over here, never lost.
                    synchronized (statusLock) {
                        committed[0] = true;
                        if (pendingStatus[0] != null) {
                            new Thread(pendingStatus[0]).start();
                        }
                    }
                }
            });
            Consumer<Integer> setStatus = status -> {
                Runnable r = () -> tbimeCustomDataDao.setStatus(newData.getId(), status);
                synchronized (statusLock) {
                    if (committed[0]) {
                        r.run();
                    } else {
                        // A later report before commit replaces an earlier one, so only the last
                        // status reported is written after commit.
                        pendingStatus[0] = r;
                    }
                }
            };
            // The returned task id is what stopCache later passes to stopTask.
            String taskId = this.taskService.addCutTask(vectorService, newData.getId().toString(), start, end, new CutTaskCallback() {
                public void succeed() {
                    setStatus.accept(TbimeCustomData.COMPLETED);
                }

                public void fail() {
                    setStatus.accept(TbimeCustomData.FAILED);
                }
            });

            newData.setTaskId(taskId);
            // This save, inside this method's transaction, is the commit that the deferred status
            // write waits for.
            tbimeCustomDataDao.save(newData);
            return newData;
        }
    }

    @Override
    @DataResourceExistCheck
    public String servitization(Long id, Long userId) throws Exception {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        return servitization(optional.get(), userId);
    }

    /**
     * Registers the engine entries through the task chain, then a second vector service named from
     * the spelled name and record id, and returns that name.
     */
    @Override
    public String servitization(TbimeCustomData data, Long userId) throws Exception {
        if (data == null) {
            throw new Exception("该数据不存在！");
        } else {
            if (!userId.equals(data.getUserid())) {
                throw new Exception("您没有权限缓存该数据！");
            }
            String dataName = data.getName();
            dataName = this.getSimpleDataName(dataName);
            String serviceName = this.getDefaultServerName(data, dataName);
            SaveData2MapserverTask task = new SaveData2MapserverTask(this.msClient, data);
            MapserverTaskChain taskChain = MapserverTransactionManager.getTaskChain();
            taskChain.addTask(task);
            taskChain.start();
            this.addVTS2MapserverByData(data.getId().toString(), serviceName);
            return serviceName;
        }
    }

    /**
     * For record id 42 the result ends in -42, so records with equal names still get distinct
     * service names.
     */
    public String getDefaultServerName(TbimeCustomData data, String dataName) {
        String pinyin = PinYinUtils.converterToSpell(dataName);
        return pinyin + "-" + data.getId();
    }

    public String getSimpleDataName(String dataName) {
        if (dataName.indexOf(".") != -1) {
            dataName = dataName.substring(0, dataName.lastIndexOf("."));
        }
        return dataName;
    }


    private String getDataSourceTypeStr(DataSource.DataSourceType type) {
        switch (type) {
            case oracle:
                return "oracle";
            case mysql:
                return "mysql";
            case postgres:
                return "postgre";
        }

        return null;
    }

    /**
     * Adds BeginLevel, EndLevel, an optional typed Label, one Level with an empty filter per level
     * from start to end inclusive, and DataSet entries pointing at dataSetId in groups of four
     * levels.
     */
    private void generateLayer(String dataSetId, Element Layer, Integer start, Integer end, String geomType) {
        Layer.addElement("BeginLevel").addText(start.toString());
        Layer.addElement("EndLevel").addText(end.toString());

        if (geomType != null) {
            Layer.addElement("Label").addAttribute("Type", geomType);
        }


        Element DataSetUse = Layer.addElement("DataSet");
        Element Levels = Layer.addElement("Levels");

        Element Level = null;
        for (int i = start; i <= end; i++) {
            Level = Levels.addElement("Level").addAttribute("Id", String.valueOf(i));
            Level.addElement("filter").addText("");
        }

        // Groups round up: start 3 and end 12 give (12 - 3) / 4 + 1 = 3 groups, 3-6, 7-10 and
        // 11-12, the last clipped to end by Math.min.
        int num = (end - start) / 4 + 1;
        String begin = "";
        String ends = "";
        for (int i = 0; i < num; i++) {
            begin = String.valueOf(i * 4 + start);
            ends = String.valueOf(Math.min((i + 1) * 4 + start - 1, end));
            DataSetUse.addElement("Level").addAttribute("begin", begin).addAttribute("end", ends).addText(dataSetId);
        }
    }

    /**
     * Joins the prefix, the first seven characters of a random UUID and the current time in
     * milliseconds.
     */
    private String genRandomName(String prifix) {
        String key = UUID.randomUUID().toString().substring(0, 7);
        long now = System.currentTimeMillis();
        return prifix + "_" + key + "_" + now;
    }

    @Override
    @DataResourceExistCheck
    public Object servitization(Long id, String json, Long userId) throws Exception {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("该数据不存在！");
        } else {
            TbimeCustomData data = optional.get();
            if (!userId.equals(data.getUserid())) {
                throw new BusinessException("您没有权限缓存该数据！");
            }
            JSONObject obj = JSON.parseObject(json);
            String serverName = obj.getString("serviceName");
            if (StringUtils.isEmpty(serverName)) {
                throw new BusinessException("缺少服务名参数！");
            }
            JSONObject dataObj = (JSONObject) JSON.toJSON(data);
            dataObj.put("name", obj.get("name"));
            dataObj.put("serviceName", obj.get("serviceName"));
            dataObj.put("description", obj.get("description"));
            dataObj.put("thumb", obj.get("thumb"));
            dataObj.put("geometryType", data.getGeometryType());
            dataObj.remove("resId");
            TbimeCustomService service = this.vtsManager.register(dataObj, userId, false, null);
            this.addVTS2MapserverByData(id.toString(), serverName);
            return service;
        }
    }

    /**
     * The service is built before the name check; an existing service of that name is kept and its
     * name returned, and a failed registration is logged and rethrown as BusinessException.
     */
    public String addVTS2MapserverByData(String dataId, String serverName) {
        VectorServiceBuilder builder = new VectorServiceBuilder(this.msClient.getClient());
        IVectorService vectorService = builder.fromDataService(serverName, Arrays.asList(new String[]{dataId}), null, null);
        IVectorServiceManager manager = this.msClient.getClient().getVectorServiceManager();
        if (manager.get(serverName) != null) {
            return serverName;
        } else {
            try {
                manager.register(vectorService);
                return serverName;
            } catch (Exception e) {
                this.logger.error("引擎创建服务错误: ", e);
                throw new BusinessException("引擎错误：" + e.getMessage());
            }
        }
    }

    @Override
    public void stopCache(String layerId, String type) {
        // layerId must parse as a long; otherwise NumberFormatException is thrown before the
        // lookup.
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(new Long(layerId));
        if (!optional.isPresent()) {
            throw new BusinessException("该数据不存在！");
        }
        this.taskService.stopTask(optional.get().getTaskId());
    }

    @Override
    public String getCacheLog(String taskId, String start, String end) {
        return this.taskService.getTaskLog(taskId);
    }
}
