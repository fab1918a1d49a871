-- usage applications per resource and user, as resmain's statistics read it
CREATE OR REPLACE VIEW tbres_apply_count AS
SELECT f_res_id, f_userid, count(*) AS f_apply_count
FROM tbres_usage_apply
GROUP BY f_res_id, f_userid;

CREATE OR REPLACE VIEW v_tbres_apply_log AS
SELECT l.f_id AS vid, l.*
FROM tbres_apply_log l;

-- the users' name, unit and token, as the gateway sync reads them
CREATE OR REPLACE VIEW tb_user_info AS
SELECT f_userid AS id, f_username AS username, f_unit AS unit, f_token AS token
FROM tbsys_user;
