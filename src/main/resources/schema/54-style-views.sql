-- all styles of the style centre; f_table_name tells the source table
CREATE OR REPLACE VIEW v_tbime_custom_style AS
SELECT s.f_id AS vid, 'tbime_vtile_style'::varchar AS f_table_name, s.f_updatetime AS f_upload_time, i.f_userid,
       s.f_name, s.f_status, i.f_thematic_tree AS f_topic, s.f_description AS f_abstract,
       COALESCE(i.f_source, 0) AS f_source, s.f_thumb, s.f_belong_service, i.f_is_public AS f_isopen, 0 AS f_isapply,
       s.f_style_id, concat_ws(' ', s.f_name, s.f_style_id, s.f_description) AS f_text
FROM tbime_vtile_style s JOIN tbime_custom_styleinfo i ON i.f_id = s.f_id;

CREATE OR REPLACE VIEW v_tbime_custom_texture AS
SELECT t.f_id, t.f_name, t.f_content, t.f_type, t.f_userid, t.f_createtime, t.f_status, t.f_isdefault, t.f_index,
       t.f_isdelete, t.f_isicon, t.f_groupid, g.f_name AS f_groupname
FROM tbime_custom_texture t LEFT JOIN tbime_custom_texture_group g ON g.f_id = t.f_groupid;
