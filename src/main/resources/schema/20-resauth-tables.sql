-- usage ("利用") applications: f_status 0 pending, 1 passed, 2 rejected; f_content is the applied JSON (region, tel, letter fields)
CREATE TABLE IF NOT EXISTS tbres_usage_apply (
    f_id varchar(64) PRIMARY KEY,
    f_res_id varchar(64) NOT NULL,
    f_userid int8 NOT NULL,
    f_status int4 DEFAULT 0,
    f_apply_time timestamp,
    f_is_del int4 DEFAULT 0,
    f_content text,
    f_msg text,
    f_token varchar(255),
    f_referer text,
    f_reason text,
    f_group_id varchar(64)
);
CREATE INDEX IF NOT EXISTS tbres_usage_apply_res_idx ON tbres_usage_apply (f_res_id);
CREATE INDEX IF NOT EXISTS tbres_usage_apply_user_idx ON tbres_usage_apply (f_userid);

CREATE TABLE IF NOT EXISTS tbres_usage_apply_group (
    f_id varchar(64) PRIMARY KEY,
    f_res_ids text,
    f_userid int8,
    f_apply_time timestamp,
    f_status int4 DEFAULT 0,
    f_is_del int4 DEFAULT 0,
    f_msg text,
    f_reason text,
    f_content text,
    f_token varchar(255),
    f_referer text
);

CREATE TABLE IF NOT EXISTS tbres_publish_apply (
    f_id varchar(64) PRIMARY KEY,
    f_res_id varchar(64),
    f_node_id varchar(64),
    f_userid int8,
    f_status int4 DEFAULT 0,
    f_msg text,
    f_apply_time timestamp,
    f_is_del int4 DEFAULT 0
);
CREATE INDEX IF NOT EXISTS tbres_publish_apply_res_idx ON tbres_publish_apply (f_res_id);

-- f_apply_type 0 usage, 1 publish; f_source 1 approval, 0 quick grant of a public resource
CREATE TABLE IF NOT EXISTS tbres_apply_log (
    f_id varchar(64) PRIMARY KEY,
    f_apply_id varchar(64),
    f_res_id varchar(64),
    f_res_name varchar(255),
    f_res_type int4,
    f_user_name varchar(255),
    f_apply_time timestamp,
    f_approve_time timestamp,
    f_status int4,
    f_apply_type int4,
    f_source int4
);

CREATE TABLE IF NOT EXISTS tbres_auth (
    f_id varchar(64) PRIMARY KEY
);

-- tb_user_info was a table; it is now a view over tbsys_user (52-resauth-views.sql)
DO $$ BEGIN
    IF EXISTS (SELECT 1 FROM pg_class WHERE relname = 'tb_user_info' AND relkind = 'r') THEN
        DROP TABLE tb_user_info;
    END IF;
END $$;

CREATE TABLE IF NOT EXISTS tb_user_org (
    oid int8 PRIMARY KEY
);

-- f_catalog_node: a catalog node id or a resource id; regions: {"regionType":0|1|2|other,"region":..,"regionTable":..}
CREATE TABLE IF NOT EXISTS tbres_catalog_node_role (
    f_id varchar(64) PRIMARY KEY,
    f_userid int8,
    f_catalog_node varchar(64),
    f_preview bool,
    f_preview_region jsonb,
    f_download bool,
    f_download_region jsonb
);

CREATE TABLE IF NOT EXISTS tbres_favourate (
    f_id varchar(64) PRIMARY KEY,
    f_res_id varchar(64),
    f_userid int8,
    f_create_time timestamp,
    f_status int4
);

CREATE TABLE IF NOT EXISTS tbres_subscribe (
    f_id varchar(64) PRIMARY KEY,
    f_node_id varchar(64),
    f_userid int8,
    f_create_time timestamp
);

-- map sheets (1:10000, 1:50000); resquery's VectorDataServiceImpl reads the 1:50000 sheet number as f_code
CREATE TABLE IF NOT EXISTS zjframe1w (
    fid serial PRIMARY KEY,
    mapnumber varchar(32),
    geom geometry(Geometry, 4326)
);
CREATE TABLE IF NOT EXISTS zjframe5w (
    fid serial PRIMARY KEY,
    mapnumber varchar(32),
    f_code varchar(32) GENERATED ALWAYS AS (mapnumber) STORED,
    geom geometry(Geometry, 4326)
);
