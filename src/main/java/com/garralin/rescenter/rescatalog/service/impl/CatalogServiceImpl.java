/*
 * Manages resource catalogs: saving them with name and visibility checks, listing them, changing
 * their status, deleting them together with their nodes, and reordering them by the integer sort
 * column. Writes go partly through the Spring Data DAOs and partly through raw SQL on
 * tbres_catalog via JdbcTemplate, so both paths work on the same f_sort and f_status columns. The
 * class-level transaction wraps each public method, so if a later step fails, such as deleting
 * catalogs after their nodes, the earlier steps are rolled back. Reordering either swaps a catalog
 * with its neighbour or moves it one past the current minimum or maximum sort.
 */
package com.garralin.rescenter.rescatalog.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.resauth.annotation.AdminAuthCheck;
import com.garralin.rescenter.rescatalog.dao.TbresCatalogDao;
import com.garralin.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.rescenter.rescatalog.dto.TbresCatalog;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.rescatalog.service.ICatalogService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CatalogServiceImpl implements ICatalogService{
    /**
     * These are the values accepted as the flag of catalogSort. Any other value leaves the order
     * unchanged, though a missing sort is still filled in first.
     */
    private static final Integer MOVE_TOP = 1;// 置顶
    private static final Integer MOVE_UP = 2;// 上移
    private static final Integer MOVE_DOWN = 3;// 下移
    private static final Integer MOVE_BOTTOM = 4;// 置底
    @Autowired
    TbresCatalogDao catalogDao;

    @Autowired
    TbresCatalogNodeDao nodeDao;

    /**
     * Runs the hand-written SQL for the duplicate-name check, the max sort lookup, and the sort
     * updates and swaps.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Autowired
    private ICatalogNodeService nodeService;

    @Override
    @AdminAuthCheck
    public void save(HttpServletRequest request, String json, Long userid)
            throws Exception {
        // A parse failure, and JSON that yields null or has no status, are reported as separate
        // business errors.
        TbresCatalog catalog = null;
        try {
            catalog = JSON.parseObject(json, TbresCatalog.class);
        } catch (Exception e) {
            throw new BusinessException("数据解析错误");
        }
        if (catalog == null || catalog.getStatus() == null) {
            throw new BusinessException("数据不能为空");
        }
        int status;
        String name = catalog.getName();
        String id = catalog.getId();
        String sql = "select count(*) from tbres_catalog where f_name = ? and f_id <> ?";
        // For a new catalog the id is null, so "" is bound and f_id <> '' matches every stored
        // row. An existing catalog is compared with every row except itself, so saving it again
        // under its own name passes.
        Long count = jdbcTemplate.queryForObject(sql, new String[] { name, id == null ? "" : id }, Long.class);
        if (count > 0) {
            throw new BusinessException("目录名已存在");
        }

        // Unboxing cannot fail here because a null status was rejected above.
        status = catalog.getStatus();
        if(status == 1) {
            // 可见项不能有多个
            String filterParam = "Q_status_N_EQ=1";
            List<TbresCatalog> catalogList = catalogDao.findAll(new QuerySpecification(filterParam));
            // At most one catalog may have status 1. Saving one as visible passes only when no
            // visible catalog exists, or when the single visible one is this same catalog. A new
            // catalog has a null id, so it is rejected whenever any visible catalog exists.
            if(catalogList.size()>0) {
                if(catalogList.size() != 1 || !catalogList.get(0).getId().equals(catalog.getId())){
                    throw new BusinessException("已存在可见项");
                }
            }
        }

        // Only new catalogs get a create time, while the update time is reset on every save.
        if (StringUtils.isEmpty(catalog.getId())) {
            catalog.setCreateTime(new Date());
        }
        // A catalog saved without a sort goes after the current largest one, or gets 1 when no
        // catalog has a sort yet.
        String maxSql = "SELECT f_sort FROM \"tbres_catalog\" WHERE f_sort IS NOT NULL ORDER BY f_sort DESC LIMIT 1";
        List<Integer> maxSorts = jdbcTemplate.queryForList(maxSql, Integer.class);
        Integer maxSort = maxSorts.isEmpty() ? 0 : maxSorts.get(0);
        // Example: with stored sorts 2, 5 and 7, a catalog with no sort gets 8. A sort that is
        // given is kept as is, even if another catalog already has it.
        catalog.setSort(catalog.getSort() == null ? maxSort + 1 : catalog.getSort());
        catalog.setUpdateTime(new Date());
        catalogDao.save(catalog);
    }

    /**
     * 获取目录
     * 
     * @param isUsing
     *            是否只查询可见目录
     * @return
     * @throws Exception
     */
    @Override
    public List<TbresCatalog> getCatalog(Boolean isUsing) throws Exception {
        QuerySpecification<TbresCatalog> specification = null;
        // A null or false argument lists every catalog, and only TRUE narrows the list to status
        // 1. A null specification passed to findAll applies no filter, and results are ordered by
        // sort ascending.
        if(Boolean.TRUE.equals(isUsing)){
            specification = new QuerySpecification<>("Q_status_N_EQ=1");
        }
        return catalogDao.findAll(specification, Sort.by(Sort.Direction.ASC, "sort"));
    }

    /**
     * 设置可见性
     * 
     * @param request
     * @param id
     * @param status
     *            是否可见
     * @throws Exception
     */
    @Override
    @AdminAuthCheck
    public void setStatus(HttpServletRequest request, String id, Integer status, Long userid) throws Exception {
        // An empty id or a null status is rejected before any write; otherwise the status is
        // written directly through the DAO.
        if (StringUtils.isEmpty(id) || status == null) {
            throw new BusinessException("请求数据不能为空");
        }
        catalogDao.updateStatus(id, status);
        return;
    }

    /**
     * 删除指定ids的目录
     * 
     * @param request
     * @param ids
     * @throws Exception 
     */
    @Override
    public void deleteCatalog(HttpServletRequest request, String ids, Long userid) throws Exception {
        if(StringUtils.isEmpty(ids)){
            return;
        }
        // ids is a JSON array string such as ["a","b"]. An empty string or an empty array ends the
        // method without touching the database.
        List<String> idArr = JSON.parseArray(ids, String.class);
        if(idArr.isEmpty()){
            return;
        }
        // The node ids found for these catalogs are passed as a JSON array to the node service, so
        // node deletion runs through its own logic before the catalog rows are removed.
        List<String> childrenIds = nodeDao.findChildrenIdsByIds(idArr);
        if(childrenIds != null && childrenIds.size() > 0){
            nodeService.deleteNode(request,JSON.toJSONString(childrenIds), userid);
        }
        catalogDao.deleteCatalogs(idArr);
    }

    /**
     * 目录排序
     * 
     * @param catalogId
     * @param flag 1  置顶  2 上移 3下移 4 置底
     */
    @Override
    public void catalogSort(String catalogId, Integer flag) {
        List<TbresCatalog> list = new ArrayList<TbresCatalog>();
        Integer sort = 0;
        String sql = "";
        // 目录最大排序 如果目录排序为空 则排序为最大值+1
        String maxSql = "SELECT f_sort FROM \"tbres_catalog\" WHERE f_sort IS NOT NULL ORDER BY f_sort DESC LIMIT 1";
        // Takes the largest non-null sort, or 0 when there is none. It is used only to give this
        // catalog a sort if it has none.
        List<Integer> maxSorts = jdbcTemplate.queryForList(maxSql, Integer.class);
        Integer maxSort = maxSorts.isEmpty() ? 0 : maxSorts.get(0);
        // If the catalog has no sort yet, it is given max plus one and saved first, so the moves
        // below work from a numeric position.
        sort = catalogDao.selectCatalogById(catalogId);
        if (sort == null) {
            Optional<TbresCatalog> optional = catalogDao.findById(catalogId);
            if (optional.isPresent()) {
                TbresCatalog tbresCatalog = optional.get();
                sort = maxSort + 1;
                tbresCatalog.setSort(sort);
                catalogDao.save(tbresCatalog);
            }

        }

        // 置顶
        if (MOVE_TOP.equals(flag)) {
            list = catalogDao.findAll(null,Sort.by(Sort.Direction.ASC, "sort"));
            // Example: with sorts 3, 5 and 8, moving the catalog to the top sets its sort to 2,
            // one below the current smallest, and leaves the others unchanged.
            sort = list.get(0).getSort() - 1;
            sql = "update tbres_catalog set f_sort=? where f_id=?";
            jdbcTemplate.update(sql, sort, catalogId);
        }
        // 上移
        else if (MOVE_UP.equals(flag)) {

            // Finds the nearest catalog with a lower sort than this one, which MoveUpAndDown then
            // swaps with it.
            sql = "select f_id,f_sort from tbres_catalog where f_sort < (SELECT f_sort from tbres_catalog where f_id=?) ORDER BY f_sort DESC limit 1";

            MoveUpAndDown(catalogId, sql, sort, catalogId);
        }
        // 下移
        else if (MOVE_DOWN.equals(flag)) {
            // Finds the nearest catalog with a higher sort than the value read or assigned above.
            sql = "select f_id,f_sort from tbres_catalog where f_sort > " + sort + " ORDER BY f_sort LIMIT 1";
            MoveUpAndDown(catalogId, sql, sort);
        }
        // 置底
        else if (MOVE_BOTTOM.equals(flag)) {
            list = catalogDao.findAll(null,Sort.by(Sort.Direction.DESC, "sort"));
            // Example: with sorts 3, 5 and 8, moving the catalog to the bottom sets its sort to 9.
            sort = list.get(0).getSort() + 1;
            sql = "update tbres_catalog set f_sort=? where f_id=?";
            jdbcTemplate.update(sql, sort, catalogId);
        }

    }

    /**
     * 上移或者下移目录
     * 
     * @param catalogId
     * @param sql 查询相邻目录的语句
     * @param sort
     * @param args 查询语句的参数
     */
    private void MoveUpAndDown(String catalogId, String sql, Integer sort, Object... args) {
        // Maps only f_id and f_sort, which is enough to swap positions. args are bound to the
        // placeholders of the neighbour query passed in.
        List<TbresCatalog> query = jdbcTemplate.query(sql, new RowMapper<TbresCatalog>() {
            @Override
            public TbresCatalog mapRow(ResultSet rs, int i) throws SQLException {
                TbresCatalog catalog = new TbresCatalog();
                catalog.setId(rs.getString("f_id"));
                catalog.setSort(rs.getInt("f_sort"));
                return catalog;
            }
        }, args);
        // 已在首位或末位，无可交换的目录
        if (query.isEmpty()) {
            return;
        }
        // Swap: the moved catalog takes the neighbour's sort, and the neighbour takes the moved
        // catalog's former sort. Example: moving the catalog at 5 up past the one at 3 gives them
        // 3 and 5. Both updates run in the caller's transaction.
        Integer tempSort = query.get(0).getSort();
        String tempId = query.get(0).getId();
        sql = "update tbres_catalog set f_sort=? where f_id=?";
        jdbcTemplate.update(sql, tempSort, catalogId);

        sql = "update tbres_catalog set f_sort=? where f_id=?";
        jdbcTemplate.update(sql, sort, tempId);
    }

}
