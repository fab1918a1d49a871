/*
 * Repository for TbresToken rows keyed by a String id. It offers single-column updates by id that
 * also stamp updateTime, deletes by serviceId or token, and lookups by serviceId.
 * GatewayServiceImpl saves rows here after a gateway token is added and removes them by token and
 * serviceId. The @Modifying statements need a transaction from the caller.
 */
package com.garralin.rescenter.resgateway.dao;

import com.garralin.rescenter.resgateway.dto.TbresToken;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresTokenDao extends CrudRepository<TbresToken, String>, JpaSpecificationExecutor<TbresToken> {
    /**
     * 更新token的host
     * @param host
     * @param id
     * @param updateTime
     */
    @Modifying
    @Query(value = "update TbresToken set host = ?1 , updateTime = ?3 where id = ?2")
	void updateHost(String host, String id, Date updateTime);

    /**
     * Changes only status and updateTime; the row is matched by the id in the second argument.
     */
    @Modifying
    @Query(value = "update TbresToken set status = ?1, updateTime = ?3 where id = ?2")
    void updateStatus(Integer status, String id, Date updateTime);

    /**
     * Changes only expryDate and updateTime of the row with the given id.
     */
    @Modifying
    @Query(value = "update TbresToken set expryDate = ?1, updateTime = ?3 where id = ?2")
    void updateExpryDate(Date expryDate, String id, Date updateTime);

    /**
     * Changes only regionCode and updateTime of the row with the given id.
     */
    @Modifying
    @Query(value = "update TbresToken set regionCode = ?1, updateTime = ?3 where id = ?2")
    void updateRegionCode(String regionCode, String id, Date updateTime);


    /**
     * Removes every token row belonging to the service.
     */
    @Modifying
    @Query(value = "delete from TbresToken where serviceId = ?1")
    void deleteByServiceId(String serviceId);

    /**
     * Returns all tokens of the service, or an empty list when there are none.
     */
    @Query(value = "select t from TbresToken t where t.serviceId = ?1")
    List<TbresToken> findByServiceId(String serviceId);

    /**
     * Narrows the serviceId lookup to one user; userid is compared as a Long.
     */
    @Query(value = "select t from TbresToken t where t.serviceId = ?1 and t.userid = ?2")
    List<TbresToken> findBySvrIdAndUserid(String serviceId, Long userid);

    /**
     * Removes rows with this token under any service.
     */
    @Modifying
    @Query(value = "delete from TbresToken where token = ?1")
    void deleteByToken(String token);

    /**
     * Removes the token only under the given service, leaving the same token under other services
     * in place.
     */
    @Modifying
    @Query(value = "delete from TbresToken where token = ?1 and serviceId = ?2")
    void deleteByTokenAndServiceId(String token, String serviceId);
}
