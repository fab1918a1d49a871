-- tbsys_user (permission), tbres_resources (resmain), tbres_publish_apply (resauth)
-- f_username stays NULL for an unknown user (BaseStyleServiceImpl.list looks the name up on '')
CREATE OR REPLACE VIEW v_tbime_custom_styleinfo AS
SELECT s.f_id AS vid, s.f_id, s.f_name, s.f_style_id, s.f_version, s.f_description, s.f_belong_service,
       s.f_stylecontent, s.f_textures, s.f_createtime AS f_create_time, s.f_updatetime AS f_update_time,
       s.f_status, s.f_zoom, s.f_thumb, s.f_center, i.f_userid, u.f_username, i.f_is_public, i.f_source, i.f_type,
       i.f_thematic_tree, concat_ws(' ', s.f_name, s.f_style_id, s.f_description, u.f_username) AS f_text
FROM tbime_vtile_style s JOIN tbime_custom_styleinfo i ON i.f_id = s.f_id
LEFT JOIN tbsys_user u ON u.f_userid = i.f_userid;

CREATE OR REPLACE VIEW v_tbime_custom_goodmap AS
SELECT g.f_id, g.f_mapid, g.f_recommend, g.f_share_time, g.f_author, s.f_updatetime, s.f_name, s.f_style_id,
       s.f_status, s.f_description, s.f_thumb, s.f_belong_service, i.f_userid, u.f_username, i.f_type,
       i.f_thematic_tree AS f_topic, concat_ws(' ', s.f_name, s.f_description) AS f_text
FROM tbime_custom_goodmap g
JOIN tbime_vtile_style s ON s.f_id = g.f_mapid
JOIN tbime_custom_styleinfo i ON i.f_id = s.f_id
LEFT JOIN tbsys_user u ON u.f_userid = i.f_userid;

-- f_publish_status: status of the live publish application (0 review, 1 shared, 2 refused), 999 none
CREATE OR REPLACE VIEW v_tbime_custom_service AS
SELECT c.f_id AS vid, c.f_id, c.f_name, c.f_url, c.f_userid, c.f_type, c.f_description, c.f_service_name,
       c.f_style_id, c.f_center, c.f_srid, c.f_xmin, c.f_xmax, c.f_ymin, c.f_ymax, c.f_zoom, c.f_is_default,
       c.f_is_public, c.f_res_id, c.f_source, c.f_source_id, c.f_status, c.f_is_same_source, c.f_labelmap, c.f_thumb,
       c.f_create_time, c.f_update_time, u.f_username, r.f_meta_data,
       COALESCE(a.f_status, 999) AS f_publish_status, COALESCE(r.f_is_del, 0) AS f_is_res_del,
       concat_ws(' ', c.f_name, c.f_service_name, c.f_description) AS f_text
FROM tbime_custom_service c
LEFT JOIN tbsys_user u ON u.f_userid = c.f_userid
LEFT JOIN tbres_resources r ON r.f_id = c.f_res_id
LEFT JOIN tbres_publish_apply a ON a.f_res_id = c.f_res_id AND a.f_is_del = 0;

-- one row per (service, style of that service); f_style_id is the style's
CREATE OR REPLACE VIEW v_tbime_custom_service_style AS
SELECT v.vid, v.f_name, v.f_create_time, v.f_update_time, v.f_userid, v.f_username, v.f_url, v.f_type,
       v.f_description, v.f_service_name, v.f_center, v.f_srid, v.f_xmax, v.f_xmin, v.f_ymax, v.f_ymin, v.f_zoom,
       v.f_is_default, v.f_is_public, v.f_res_id, v.f_source, v.f_source_id, v.f_status, v.f_meta_data,
       v.f_is_same_source, v.f_publish_status, v.f_is_res_del, v.f_labelmap, v.f_thumb, v.f_text,
       st.f_style_id, st.f_name AS f_style_name, st.f_userid AS f_style_user
FROM v_tbime_custom_service v LEFT JOIN v_tbime_custom_styleinfo st ON st.f_belong_service = v.f_service_name;

CREATE OR REPLACE VIEW v_tbime_custom_texture_group AS
SELECT g.f_id, g.f_name, g.f_description, g.f_isdefault, g.f_isicon, g.f_userid, g.f_createtime, g.f_isdelete,
       g.f_deletetime, g.f_res_id, r.f_source, concat_ws(' ', g.f_name, g.f_description) AS f_text
FROM tbime_custom_texture_group g LEFT JOIN tbres_resources r ON r.f_id = g.f_res_id;
