-- tbres_resources, tbres_catalog_node, tbres_msg_push (resmain), tbsys_user (permission)

-- usage (f_type 0) and publish (f_type 1) applications
CREATE OR REPLACE VIEW v_tbres_apply AS
SELECT a.f_id AS vid, a.f_res_id, a.f_apply_time, a.f_userid, a.f_status, a.f_msg, 0 AS f_type,
       r.f_name, r.f_status AS f_res_status, r.f_type AS f_res_type, r.f_is_del AS f_is_res_del,
       a.f_content, a.f_token, a.f_referer, a.f_is_del
FROM tbres_usage_apply a
LEFT JOIN tbres_resources r ON r.f_id = a.f_res_id
UNION ALL
SELECT p.f_id, p.f_res_id, p.f_apply_time, p.f_userid, p.f_status, p.f_msg, 1,
       r.f_name, r.f_status, r.f_type, r.f_is_del, NULL, NULL, NULL, p.f_is_del
FROM tbres_publish_apply p
LEFT JOIN tbres_resources r ON r.f_id = p.f_res_id;

CREATE OR REPLACE VIEW v_tbres_usage_apply AS
SELECT a.f_id AS vid, a.f_res_id, a.f_userid, a.f_status, a.f_is_del, r.f_name, r.f_type
FROM tbres_usage_apply a
JOIN tbres_resources r ON r.f_id = a.f_res_id;

CREATE OR REPLACE VIEW v_tbres_usage_approve AS
SELECT a.f_id AS vid, a.*, r.f_name, r.f_type AS f_res_type, r.f_meta_data, u.f_username AS f_user_name
FROM tbres_usage_apply a
JOIN tbres_resources r ON r.f_id = a.f_res_id
LEFT JOIN tbsys_user u ON u.f_userid = a.f_userid;

CREATE OR REPLACE VIEW v_tbres_usage_apply_group AS
SELECT g.f_id AS vid, g.*, u.f_username AS f_user_name,
       (SELECT string_agg(r.f_name, ',') FROM tbres_resources r
        WHERE r.f_id = ANY (string_to_array(g.f_res_ids, ','))) AS f_res_names
FROM tbres_usage_apply_group g
LEFT JOIN tbsys_user u ON u.f_userid = g.f_userid;

-- f_type is the resource type
CREATE OR REPLACE VIEW v_tbres_publish_apply AS
SELECT p.f_id AS vid, p.f_res_id, p.f_userid, p.f_status, p.f_is_del, r.f_type, r.f_is_del AS f_is_res_del
FROM tbres_publish_apply p
LEFT JOIN tbres_resources r ON r.f_id = p.f_res_id;

CREATE OR REPLACE VIEW v_tbres_publish_approve AS
SELECT p.f_id AS vid, p.*, r.f_name, r.f_type AS f_res_type, u.f_username AS f_user_name, n.f_name AS f_node_name
FROM tbres_publish_apply p
JOIN tbres_resources r ON r.f_id = p.f_res_id
LEFT JOIN tbsys_user u ON u.f_userid = p.f_userid
LEFT JOIN tbres_catalog_node n ON n.f_id = p.f_node_id;

CREATE OR REPLACE VIEW v_tbres_favourate AS
SELECT f.f_id AS vid, f.f_res_id, f.f_userid, f.f_create_time, f.f_status, r.f_name, r.f_type,
       r.f_status AS f_res_status, r.f_is_del, r.f_thumb, r.f_access, r.f_meta_data, r.f_update_time,
       r.f_period_time, r.f_ins_code, r.f_auth_type, r.f_preview_able, r.f_region_code
FROM tbres_favourate f
JOIN tbres_resources r ON r.f_id = f.f_res_id;

-- f_name is the catalog node's name
CREATE OR REPLACE VIEW v_tbres_subscribe AS
SELECT s.f_id AS vid, s.f_node_id, s.f_userid, s.f_create_time, n.f_name
FROM tbres_subscribe s
LEFT JOIN tbres_catalog_node n ON n.f_id = s.f_node_id;

-- messages per catalog node and user: f_count unread, f_total_count all
DROP VIEW IF EXISTS v_tbres_msg_statis;
CREATE VIEW v_tbres_msg_statis AS
SELECT m.f_node_id || '-' || m.f_userid AS vid, m.f_node_id, m.f_userid,
       (count(*) FILTER (WHERE m.f_is_read = 0))::int4 AS f_count,
       count(*)::int4 AS f_total_count, max(m.f_create_time) AS f_update_time,
       string_agg(DISTINCT r.f_name, ',') AS f_res_names
FROM tbres_msg_push m
LEFT JOIN tbres_resources r ON r.f_id = m.f_res_id
WHERE m.f_node_id IS NOT NULL
GROUP BY m.f_node_id, m.f_userid;
