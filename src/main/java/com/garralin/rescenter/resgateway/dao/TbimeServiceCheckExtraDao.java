/*
 * Spring Data repository for TbimeServiceCheckExtra rows keyed by a String id. Besides the
 * inherited CRUD and Specification queries, it declares JPQL bulk deletes and updates keyed by
 * serviceId, id or groupId, plus a count by serviceId. The @Modifying statements run directly
 * against the database, so they need an active transaction from the caller. Entities already
 * loaded in the same persistence context are not refreshed by them. ServiceCheckManager uses the
 * count to choose between updateService and save.
 */
package com.garralin.rescenter.resgateway.dao;

import com.garralin.rescenter.resgateway.dto.TbimeServiceCheckExtra;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

/**
 * 服务巡检拓展信息 dao
 * @ClassName TbimeServiceCheckExtraDao
 */
public interface TbimeServiceCheckExtraDao extends CrudRepository<TbimeServiceCheckExtra, String>, JpaSpecificationExecutor<TbimeServiceCheckExtra> {

    /**
     * Deletes every extra row for the service; if none match, it affects zero rows and does not
     * fail.
     */
    @Modifying
    @Query(value = "delete from TbimeServiceCheckExtra where serviceId = ?1")
    void deleteByServiceId(String serviceId);

    /**
     * ?1 is matched against serviceId, not the primary id, even though the parameter is named id.
     * Every row of that service gets the new name, type, url and time.
     */
    @Modifying
    @Query(value = "update TbimeServiceCheckExtra set name = ?2,serviceType = ?3,url = ?4,updateTime = ?5 where serviceId = ?1")
    void updateService(String id,String name, Integer serviceType,String url, Date updateTime);

    /**
     * Here ?1 is the primary id, so only one row changes, and only its name, url and updateTime.
     */
    @Modifying
    @Query(value = "update TbimeServiceCheckExtra set name = ?2,url = ?3, updateTime = ?4 where id = ?1")
    void update(String id, String name,String url, Date updateTime);

    /**
     * SpEL reads each property from the extra argument. Listed columns are overwritten even when
     * the bean holds null. Unlisted ones such as serviceId, serviceType, groupId, status and
     * createTime keep their stored values.
     */
    @Modifying
    @Query(value = "update TbimeServiceCheckExtra set name = :#{#extra.name}," +
            "requestType = :#{#extra.requestType}," +
            "url = :#{#extra.url}," +
            "updateTime = :#{#extra.updateTime}," +
            "responseCode = :#{#extra.responseCode}," +
            "timeout = :#{#extra.timeout}," +
            "frequency = :#{#extra.frequency}," +
            "mobile = :#{#extra.mobile}" +
            " where id = :#{#extra.id}")
    void update(@Param("extra") TbimeServiceCheckExtra extra);

    /**
     * Applies shared check settings to every row of a group; groupId is the last parameter, not
     * the first.
     */
    @Modifying
    @Query(value = "update TbimeServiceCheckExtra set requestType = ?1,mobile = ?2, frequency = ?3, timeout = ?4 where groupId = ?5")
    void updateByGroup(Integer requestType, String mobile, Integer frequency, Integer timeout, String groupId);

    /**
     * Moves one row, found by primary id, into the given group.
     */
    @Modifying
    @Query(value = "update TbimeServiceCheckExtra set groupId = ?2 where id = ?1")
    void updateGroup(String id, String groupId);

    /**
     * Returns how many rows the service has, 0 when it has none.
     */
    @Query(value = "select count(1) from TbimeServiceCheckExtra where serviceId = ?1")
    Long getCountByServiceId(String serviceId);
}
