/*
 * Registers one data record with the map engine in three steps, each skipped when the engine
 * already holds that entry. The first is a database data source keyed by an MD5 of the connection
 * details. The second is a data service keyed by the record id that exposes every column of the
 * table, and the third a vector service under the same id built from that data service. The
 * record's access JSON supplies the connection, parseAccess normalizes it first, and any database
 * or engine failure ends the task with a BusinessException.
 */
package com.garralin.rescenter.data.task;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.cutserver.task.BaseMapserverTask;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.northpool.commons.util.MD5;
import com.northpool.resources.Constants;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.DataServiceBean;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBuilder;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：通过服务注册，保存到mapserver
 *
 */
public class SaveData2MapserverTask implements BaseMapserverTask {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private MapServerClient msClient;
    /**
     * The record being registered; its id names both the data service and the vector service.
     */
    private TbimeCustomData dService;

    public SaveData2MapserverTask(MapServerClient msClient,
                                  TbimeCustomData dService) {
        this.msClient = msClient;
        this.dService = dService;
    }

    @Override
    public void start() {
        // parseAccess may change the bean's address and dbType, so it must run before those are
        // read below.
        VectorTileDataAccessBean accessBean = JSON.parseObject(this.dService.getAccess(), VectorTileDataAccessBean.class);
        String address = this.parseAccess(accessBean);
        Integer dbType = accessBean.getDbType();
        String tableName = accessBean.getTableName();
        String user = accessBean.getUser();
        String password = accessBean.getPassword();


        //注册数据源
        String datasourceId = MD5.getMD5String(address + dbType + tableName + user + password);
        // Checks the connection before anything is registered, so a bad address or login leaves
        // the engine untouched.
        try (Connection conn = DataSourceManager.getConnection(accessBean.getAddress(), user, password)) {
            conn.setAutoCommit(true);
            RelationSpatialDao spatialDao = RelationSpatialDao.getInstance(conn);
            spatialDao.isValidate();
        } catch (Exception e) {
            throw new BusinessException("数据库连接出错：" + e.getMessage());
        }
        IDataSourcesManager dataSourcesManager = this.msClient.getClient().getDataSourcesManager();
        // Address, dbType, table, user and password all feed the id, so records sharing these
        // reuse one data source.
        if (dataSourcesManager.get(datasourceId) == null) {
            DbDataSource source = new DbDataSource();
            source.setId(datasourceId);
            source.setUrl(address);
            source.setUser(user);
            source.setPassword(password);
            // dbType null or 1 maps to PostgreSQL, 4 to MySQL and 3 to Oracle; any other value
            // leaves the type unset.
            if (dbType == null) {
                source.setDataSourceType(Constants.DATA_SOURCE_TYPE.postgreSQL);
            } else {
                if (1 == dbType) {
                    source.setDataSourceType(Constants.DATA_SOURCE_TYPE.postgreSQL);
                }
                if (4 == dbType) {
                    source.setDataSourceType(Constants.DATA_SOURCE_TYPE.mysql);
                }
                if (3 == dbType) {
                    source.setDataSourceType(Constants.DATA_SOURCE_TYPE.oracle);
                }
            }
            // The current time in milliseconds keeps the display name distinct.
            IDataSourceInService service = IDataSourceInService.create(
                    this.msClient.getClient(),
                    source.getId(),
                    "rescenter_" + System.currentTimeMillis(),
                    source);
            try {
                dataSourcesManager.register(service);
            } catch (Exception e) {
                logger.error("注册数据源失败：", e);
                throw new BusinessException("注册数据源出错, " + e.getMessage());
            }
        }
        //注册数据服务
        List<String> fields = new ArrayList<>();
        // A second connection reads the table's columns, and every column name becomes a field of
        // the data service.
        try (Connection conn = DataSourceManager.getConnection(accessBean.getAddress(), user, password)) {
            conn.setAutoCommit(true);
            RelationSpatialDao spatialDao = RelationSpatialDao.getInstance(conn);
            List<TableColumn> fieldsList = spatialDao.getFields(tableName);
            for(TableColumn column:fieldsList){
                fields.add(column.getName());
            }
        } catch (Exception e) {
            logger.error("获取字段出错", e);
            throw new BusinessException("获取字段出错：" + e.getMessage());
        }
        IDataServiceManager dataServiceManager = this.msClient.getClient().getDataServiceManager();
        if (dataServiceManager.get(dService.getId().toString()) == null) {
            // A non-empty view name is used in place of the table name.
            DataServiceBean bean = new DataServiceBean(
                    dService.getId().toString(),
                    dService.getGeometryField(),
                    datasourceId,
                    StringUtils.isNotEmpty(dService.getViewName()) ? dService.getViewName() : dService.getTableName(),
                    false,
                    fields.toArray(new String[fields.size()]),
                    null);
            bean.setName(dService.getName());
            bean.setId(dService.getId().toString());
            IDataService ds = IDataService.create(this.msClient.getClient(), bean);
            try {
                dataServiceManager.register(ds);
            } catch (Exception e) {
                logger.error("注册数据服务失败：", e);
                throw new BusinessException("引擎错误：" + e.getMessage());
            }
        }
        //注册矢量服务
        IVectorServiceManager vectorServiceManager = this.msClient.getClient().getVectorServiceManager();
        // Registered under the record id, the key that cache looks up before queuing the cut task.
        if (vectorServiceManager.get(dService.getId().toString()) == null) {
            try {
                VectorServiceBuilder builder = new VectorServiceBuilder(this.msClient.getClient());
                List<String> ids = new ArrayList<>();
                ids.add(dService.getId().toString());
                IVectorService vectorService = builder.fromDataService(
                        dService.getId().toString(),
                        ids,
                        null,
                        null);
                this.msClient.getClient().getVectorServiceManager().register(vectorService);
            } catch (Exception e) {
                logger.error("通过数据服务注册矢量服务失败：", e);
                throw new BusinessException("引擎错误：" + e.getMessage());
            }
        }
    }

    private String parseAccess(VectorTileDataAccessBean accessBean) {
        String dbUri = accessBean.getAddress();
        String address = dbUri;
        if (accessBean.getDbType() != null && !dbUri.contains("://") && !dbUri.contains("@")) {
            dbUri = accessBean.getJdbcPrefix() + dbUri;
            accessBean.setAddress(dbUri);
        } else if (dbUri.contains("jdbc:mysql://")) {
            accessBean.setDbType(4);
            address = dbUri.replace("jdbc:mysql://", "");
        } else if (dbUri.contains("jdbc:oracle:thin:@")) {
            accessBean.setDbType(3);
            address = dbUri.replace("jdbc:oracle:thin:@", "");
        } else if (dbUri.contains("jdbc:postgresql://")) {
            accessBean.setDbType(1);
            address = dbUri.replace("jdbc:postgresql://", "");
        }

        return address;
    }

    /**
     * Undoes only the data service registration, leaving the data source and vector service in
     * place; a failed unregister is logged as a warning, not thrown.
     */
    @Override
    public void rollback() {
        Client client = msClient.getClient();
        IDataServiceManager manager = client.getDataServiceManager();
        try {
            manager.unRegister(dService.getId().toString());
        } catch (Exception e) {
            logger.warn("回滚失败", e);
        }
    }
}
