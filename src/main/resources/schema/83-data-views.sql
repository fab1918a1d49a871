DROP VIEW IF EXISTS v_tbime_custom_data;
CREATE VIEW v_tbime_custom_data AS
SELECT t.f_id AS vid, t.*,
       u.f_username,
       COALESCE((SELECT a.f_status FROM tbres_publish_apply a
                 WHERE a.f_res_id = t.f_res_id AND a.f_is_del = 0
                 ORDER BY a.f_apply_time DESC LIMIT 1), 999) AS f_publish_status,
       COALESCE(r.f_is_del, 0) AS f_is_res_del,
       COALESCE(t.f_name, '') || ' ' || COALESCE(t.f_description, '') AS f_text
FROM tbime_custom_data t
LEFT JOIN tbsys_user u ON u.f_userid = t.f_userid
LEFT JOIN tbres_resources r ON r.f_id = t.f_res_id;
