DO $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_ts_config WHERE cfgname = 'test_parser') THEN
        CREATE TEXT SEARCH CONFIGURATION test_parser (COPY = pg_catalog.simple);
    END IF;
END $$;

-- column order matters: export/import copies "select *" as text
CREATE TABLE IF NOT EXISTS tbres_resources (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_type int8,
    f_userid int8,
    f_source_id varchar(64),
    f_thumb text,
    f_access json,
    f_meta_data json,
    f_update_time timestamp,
    f_create_time timestamp,
    f_period_time timestamp,
    f_ins_code varchar(64),
    f_auth_type int4,
    f_preview_able int4,
    f_status int4,
    f_is_del int4,
    f_description text,
    f_region_code varchar(64),
    f_source int4,
    f_geom geometry(Geometry, 4326),
    f_sgeom geometry(Geometry, 4326),
    f_apply_count int8,
    f_mapnum_index text,
    f_is_secret bool,
    f_key tsvector
);

CREATE TABLE IF NOT EXISTS tbres_resources_classify (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_parent_type int4,
    f_type int4,
    f_meta_data text,
    f_description text,
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tbres_resources_push_log (
    f_id varchar(64) PRIMARY KEY,
    f_file_name varchar(255),
    f_operation varchar(64),
    f_operation_time timestamp
);

CREATE TABLE IF NOT EXISTS tbres_catalog (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_status int4,
    f_sort int4,
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tbres_catalog_node (
    f_id varchar(64) PRIMARY KEY,
    f_pid varchar(64),
    f_name varchar(255),
    f_keyword varchar(255),
    f_level int4,
    f_status int4,
    f_sort int4,
    f_meta_data text,
    f_is_del int4,
    f_catalog_id varchar(64),
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tbres_catalog_resources_rel (
    f_id varchar(64) PRIMARY KEY,
    f_node_id varchar(64),
    f_res_id varchar(64),
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tbres_msg_push (
    f_id varchar(64) PRIMARY KEY,
    f_res_id varchar(64),
    f_userid int8,
    f_msg text,
    f_is_read int4,
    f_apply_id varchar(64),
    f_create_time timestamp,
    f_node_id varchar(64),
    f_read_time timestamp
);
