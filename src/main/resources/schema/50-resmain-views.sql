-- one row per (resource, node link); vid is the resource id, f_node_id null when not on a node
CREATE OR REPLACE VIEW v_tbres_resources_node AS
SELECT r.f_id AS vid, rel.f_node_id, r.f_name, r.f_type, r.f_userid, r.f_source_id, r.f_access, r.f_meta_data,
       r.f_update_time, r.f_create_time, r.f_period_time, r.f_ins_code, r.f_auth_type, r.f_preview_able, r.f_status,
       r.f_is_del, r.f_region_code, r.f_source, r.f_geom, r.f_sgeom, r.f_apply_count, r.f_mapnum_index, r.f_is_secret,
       r.f_key
FROM tbres_resources r
LEFT JOIN tbres_catalog_resources_rel rel ON rel.f_res_id = r.f_id;

-- f_type_id is the classify id, f_is_del the resource's flag
CREATE OR REPLACE VIEW v_tbres_resources_classify AS
SELECT c.f_id AS f_type_id, r.f_id AS f_res_id, r.f_is_del
FROM tbres_resources_classify c
JOIN tbres_resources r ON r.f_type = c.f_type;

CREATE OR REPLACE VIEW v_tbres_catalog_node_resources AS
SELECT rel.f_id, rel.f_res_id, rel.f_node_id, n.f_name AS f_node_name
FROM tbres_catalog_resources_rel rel
JOIN tbres_catalog_node n ON n.f_id = rel.f_node_id AND n.f_is_del <> 1;

CREATE OR REPLACE VIEW v_tbres_msg_res AS
SELECT m.f_id, m.f_res_id, m.f_userid, m.f_msg, m.f_is_read, m.f_apply_id, m.f_node_id, m.f_create_time, m.f_read_time,
       r.f_name AS f_res_name, r.f_type AS f_res_type, n.f_name AS f_node_name
FROM tbres_msg_push m
LEFT JOIN tbres_resources r ON r.f_id = m.f_res_id
LEFT JOIN tbres_catalog_node n ON n.f_id = m.f_node_id;
