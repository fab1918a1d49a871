/*
 * Manages registrations of custom map services stored in tbime_custom_service and reports whether
 * each one is live on the map server. Add, edit and delete go through ServiceManagerDao. The three
 * list methods page through the table with hand-built SQL over JdbcTemplate, nine rows per page,
 * with a zero-based page index. checkService asks MapServerClient's vector service manager for
 * each row's name and sets serviceStatus to 1 if the server knows the name and 0 otherwise. The
 * row mappers set 0 before that check runs. The admin listing also puts a fixed entry for the
 * configured default service first; add refuses to register that name.
 */
package com.garralin.rescenter.style.service.impl;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.style.dao.ServiceManagerDao;
import com.garralin.rescenter.style.dto.ServiceManager;
import com.garralin.rescenter.style.service.IServiceManagerService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * DependsOn makes Spring create the configLoader bean before this one.
 */
@Service
@Transactional
@DependsOn("configLoader")
public class ServiceManagerImpl implements IServiceManagerService {

    //新建服务的默认状态
    private static final Integer defaultStatus = 1;
    //客户服务列表单页显示数量
    private static final Integer page = 9;

    /**
     * This is the name of the built-in service: add rejects it, and the admin getList shows it as
     * a synthetic first entry.
     */
    protected static String defaultServiceName = ConfigConstants.defaultServiceName;

    /**
     * These are the coordinates shown for the synthetic default entry in the admin list, held as
     * strings like the lon and lat of stored services.
     */
    protected static String defaultLon = "120.136446086";
    protected static String defaultLat = "30.286986423";

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Autowired
    ServiceManagerDao managerDao;

    @Autowired
    MapServerClient msClient;

    /**
     * Resets the static default coordinates to their initial values; because the fields are
     * static, the change is seen by every instance and caller.
     */
    public void setDefaultCenterCoor() {
        defaultLon = "120.136446086";
        defaultLat = "30.286986423";
    }

    @Override
    public List<String> getServerList() throws Exception {
        // Copies the server's vector service ids into a new ArrayList, so callers can change the
        // returned list without touching the client's collection.
        return new ArrayList<>(msClient.getClient().getVectorServiceManager().getIds());
    }

    @Override
    public void add(String id, String name, String gridBase, String gridUnit,String alias,String lon,String lat) {
        // The name comparison is exact and case-sensitive.
        if(defaultServiceName.equals(name)){
            throw new BusinessException("默认服务，不能重复注册！");
        }
        ServiceManager managerDto = new ServiceManager();

        // Every occurrence of base is removed, so base512 is stored as 512; gridBase must be
        // non-null.
        gridBase = gridBase.replace("base", "");
        managerDto.setId(id);
        managerDto.setName(name);
        managerDto.setGridBase(gridBase);
        managerDto.setGridUnit(gridUnit);
        managerDto.setAlias(alias);
        managerDto.setCreateTime(new Date());
        managerDto.setStatus(defaultStatus);
        managerDto.setLon(lon);
        managerDto.setLat(lat);
        managerDao.save(managerDto);
    }

    @Override
    public void delete(String id) throws Exception {
        // The row is looked up through a framework filter on id; a missing row raises a plain
        // Exception instead of deleting nothing.
        String filterParam = "Q_id_S_EQ=" + id;
        Optional<ServiceManager> optional = managerDao.findOne(new QuerySpecification(filterParam));
        if (!optional.isPresent()) {
            throw new Exception("该数据不存在！");
        }
        managerDao.delete(optional.get());
    }

    @Override
    public void edit(String id,String param,String field,String lon,String lat) throws Exception {
        String filterParam = "Q_id_S_EQ=" + id;
        Optional<ServiceManager> optional = managerDao.findOne(new QuerySpecification(filterParam));
        if (!optional.isPresent()) {
            throw new Exception("该数据不存在！");
        }
        ServiceManager result = optional.get();
        // field selects what changes. With status, param is parsed as an int, and a non-numeric
        // param throws NumberFormatException. With alias, alias, lon and lat are replaced
        // together. Any other field saves the row unchanged, and a null field throws.
        if(field.equals("status")){
            result.setStatus(Integer.parseInt(param));
        }else if(field.equals("alias")){
            result.setAlias(param);
            result.setLon(lon);
            result.setLat(lat);
        }
        managerDao.save(result);
    }


    /*
     * 客户获取发布历史
     * */
    @Override
    public Map<String, Object> getList(Integer index) {
        Map<String, Object> map = new HashMap<>();
        // The client view reads the whole table, newest first, nine rows per page; index 2 gives
        // offset 18, which is rows 19 to 27.
        String filterParam = "select * from (select * from tbime_custom_service) o order by f_create_time desc limit ? offset ?";
        String countsSql = "select count(*) from tbime_custom_service";
        ArrayList<Object> params = new ArrayList<>();
        params.add(page);
        params.add(index*page);

        Object[] array = new Object[params.size()];
        Object[] parasArr = params.toArray(array);
        // The count covers the whole table and takes no parameters, unlike the paged query.
        long count = jdbcTemplate.queryForObject(countsSql, Long.class);

        List<ServiceManager> result = jdbcTemplate.query(filterParam, parasArr, new RowMapper<ServiceManager>() {
            @Override
            public ServiceManager mapRow(ResultSet rs, int i) throws SQLException {
                ServiceManager data = new ServiceManager();
                data.setId(rs.getString("f_id"));
                data.setName(rs.getString("f_name"));
                data.setGridBase(rs.getString("f_gridbase"));
                data.setGridUnit(rs.getString("f_gridunit"));
                data.setStatus(rs.getInt("f_status"));
                data.setCreateTime(rs.getDate("f_create_time"));
                data.setAlias(rs.getString("f_alias"));
                data.setLon(rs.getString("f_lon"));
                data.setLat(rs.getString("f_lat"));
                // serviceStatus starts at 0 and is replaced by checkService with the server's
                // view.
                data.setServiceStatus(0);
                return data;
            }
        });
        List<ServiceManager> managers = new ArrayList<>();
        try {
            // If checkService throws, the queried rows are still returned, keeping their default
            // serviceStatus.
            managers = checkService(result);
        } catch (Exception e) {
            e.printStackTrace();
            managers = result;
        }

        map.put("data", managers);
        map.put("count", count);
        return map;
    }
    /*
    * 管理端获取历史服务列表
    * */
    @Override
    public Map<String, Object> getList(Integer index,Integer status,String key) {
        Map<String, Object> map = new HashMap<>();
        //将 page,size转换成从第几页开始取几条的信息

        ArrayList<Object> params = new ArrayList<>();
        String filterSql = "select * from (select * from tbime_custom_service ";
        String countSql = "select count(*) from(select * from tbime_custom_service ";

        List<String> filterList = new ArrayList<>();
        if(status!=null){
            filterList.add(" f_status=?");
            params.add(status);
        }
        if(null!=key&&!key.isEmpty()){
            filterList.add(" f_name like ?");
            params.add("%"+key+"%");
        }
        // Filters are joined with and after a single where; with no filters the subquery reads the
        // whole table. Example with status 1 and key ab: where f_status=? and f_name like ?, with
        // params [1, %ab%].
        if (filterList.size()==1){
            filterSql+="where"+filterList.get(0);
            countSql+="where"+filterList.get(0);
        }else if(filterList.size()==2){
            filterSql+= "where"+String.join(" and",filterList);
            countSql+="where"+String.join(" and",filterList);
        }

        countSql+=") o;";
        filterSql+= ") o order by f_create_time desc limit ? offset ?;";
        params.add(page);
        // The offset skips whole pages of nine, so index 1 starts at row 10.
        params.add(index*page);

        Object[] array = new Object[params.size()];
        Object[] parasArr = params.toArray(array);
        // Drops the trailing limit and offset, so only the filter values bind the count query.
        long count = jdbcTemplate.queryForObject(countSql,Arrays.copyOfRange(array,0,array.length-2), Long.class);

        List<ServiceManager> result = jdbcTemplate.query(filterSql, parasArr, new RowMapper<ServiceManager>() {
            @Override
            public ServiceManager mapRow(ResultSet rs, int i) throws SQLException {
                ServiceManager data = new ServiceManager();
                data.setId(rs.getString("f_id"));
                data.setName(rs.getString("f_name"));
                data.setGridBase(rs.getString("f_gridbase"));
                data.setGridUnit(rs.getString("f_gridunit"));
                data.setStatus(rs.getInt("f_status"));
                data.setCreateTime(rs.getDate("f_create_time"));
                data.setAlias(rs.getString("f_alias"));
                data.setLon(rs.getString("f_lon"));
                data.setLat(rs.getString("f_lat"));
                data.setServiceStatus(0);
                return data;
            }
        });
        // This synthetic entry is always first in data, is never stored or passed to checkService,
        // and is not included in count, so data can hold up to ten items.
        ServiceManager defaultService = new ServiceManager();
        defaultService.setName(defaultServiceName);
        defaultService.setAlias("默认服务");
        defaultService.setLon(defaultLon);
        defaultService.setLat(defaultLat);
        defaultService.setId("1");
        defaultService.setGridUnit("degrees");
        defaultService.setStatus(1);
        defaultService.setServiceStatus(1);
        defaultService.setGridBase("512");

        List<ServiceManager> managers = new ArrayList<>();
        managers.add(defaultService);
        try {
            // The return value of checkService is ignored here; it sets serviceStatus on result.
            checkService(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Queried rows follow the default entry in query order. If checkService threw partway,
        // rows checked before the failure keep their new status and the rest keep 0.
        managers.addAll(result);
        map.put("data", managers);
        map.put("count", count);
        return map;
    }

    @Override
    public Map<String, Object> queryByKey(String keyWord,Integer index) {
        Map<String,Object> map=new HashMap<>();
        // The name search wraps keyWord in % so it matches anywhere in f_name.
        String filterParam = "select * from (select * from tbime_custom_service where f_name like ?) o order by f_create_time desc limit ? offset ?";
        String countsSql = "select count(*) from (select * from tbime_custom_service where f_name like ?) o";
        ArrayList<Object> params = new ArrayList<>();
        params.add("%"+keyWord+"%");
        params.add(page);
        params.add(index*page);
        Object[] array=new Object[params.size()];
        Object[] parasArr=params.toArray(array);
        // The count binds only the pattern, which must match the subquery used for paging.
        long count= jdbcTemplate.queryForObject(countsSql, new Object[]{"%"+keyWord+"%"}, Long.class);
        List<ServiceManager> result = jdbcTemplate.query(filterParam, parasArr, new RowMapper<ServiceManager>() {
            @Override
            public ServiceManager mapRow(ResultSet rs, int i) throws SQLException {
                ServiceManager data=new ServiceManager();
                data.setId(rs.getString("f_id"));
                data.setName(rs.getString("f_name"));
                data.setGridBase(rs.getString("f_gridbase"));
                data.setGridUnit(rs.getString("f_gridunit"));
                data.setStatus(rs.getInt("f_status"));
                data.setCreateTime(rs.getDate("f_create_time"));
                data.setAlias(rs.getString("f_alias"));
                data.setLon(rs.getString("f_lon"));
                data.setLat(rs.getString("f_lat"));
                data.setServiceStatus(0);
                return data;
            }
        });

        // Unlike both getList methods, these rows are not passed to checkService, so serviceStatus
        // stays 0.
        map.put("data",result);
        map.put("count",count);
        return map;
    }
    /**
     * Changes each element in place and returns the same list. A name that the vector service
     * manager returns null for gets 0, and any other name gets 1. An exception from the client
     * stops the loop, leaving earlier elements updated and later ones unchanged.
     */
    public List<ServiceManager> checkService(List<ServiceManager> managers) throws Exception {
        for (ServiceManager manager : managers) {
            manager.setServiceStatus(msClient.getClient().getVectorServiceManager().get(manager.getName()) == null ? 0 : 1);
        }
        return managers;
    }
}
