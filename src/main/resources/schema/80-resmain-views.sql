-- tbres_apply_count (resauth): f_res_id, f_userid, f_apply_count
CREATE OR REPLACE VIEW v_tbres_resources_apply_count AS
SELECT r.f_id AS vid, r.f_name, r.f_type, r.f_userid, r.f_source_id, r.f_access, r.f_meta_data, r.f_update_time,
       r.f_create_time, r.f_period_time, r.f_ins_code, r.f_auth_type, r.f_preview_able, r.f_status, r.f_region_code,
       r.f_source, r.f_geom, COALESCE(a.cnt, 0) AS f_apply_count
FROM tbres_resources r
LEFT JOIN (SELECT f_res_id, SUM(f_apply_count) AS cnt FROM tbres_apply_count GROUP BY f_res_id) a ON a.f_res_id = r.f_id;
