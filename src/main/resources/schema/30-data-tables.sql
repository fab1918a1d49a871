CREATE TABLE IF NOT EXISTS tbime_custom_data (
    f_id bigserial PRIMARY KEY,
    f_name varchar(255),
    f_description text,
    f_type int4,
    f_userid int8,
    f_status int4,
    f_source int4,
    f_source_id int8,
    f_res_id varchar(64),
    f_task_id varchar(255),
    f_custom_id varchar(64),
    f_access jsonb,
    f_meta_data jsonb,
    f_thumb text,
    f_geometry_type varchar(64),
    f_geometry_field varchar(64),
    f_srid int4,
    f_xmin float8,
    f_xmax float8,
    f_ymin float8,
    f_ymax float8,
    f_center varchar(255),
    f_zoom int4,
    f_create_time timestamp,
    f_update_time timestamp,
    f_table_name varchar(255),
    f_view_name varchar(255)
);
CREATE INDEX IF NOT EXISTS tbime_custom_data_userid_idx ON tbime_custom_data (f_userid);
CREATE INDEX IF NOT EXISTS tbime_custom_data_res_id_idx ON tbime_custom_data (f_res_id);

CREATE TABLE IF NOT EXISTS tbime_custom_file (
    f_id varchar(64) PRIMARY KEY,
    f_suffix varchar(64),
    f_content bytea
);

CREATE TABLE IF NOT EXISTS tbime_custom_fence (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_description text,
    f_thumb text,
    f_access jsonb,
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tbime_custom_region (
    gid bigserial PRIMARY KEY,
    f_code varchar(32),
    f_name varchar(255),
    f_pcode varchar(32),
    f_level int4,
    f_province varchar(100),
    f_city varchar(100),
    f_county varchar(100),
    f_town varchar(100),
    f_village varchar(100),
    f_whole_name varchar(500),
    f_center text,
    geom geometry(Geometry, 4326),
    sgeom geometry(Geometry, 4326)
);
CREATE INDEX IF NOT EXISTS tbime_custom_region_code_idx ON tbime_custom_region (f_code);
CREATE INDEX IF NOT EXISTS tbime_custom_region_pcode_idx ON tbime_custom_region (f_pcode);
CREATE INDEX IF NOT EXISTS tbime_custom_region_geom_idx ON tbime_custom_region USING gist (geom);

CREATE TABLE IF NOT EXISTS tbime_custom_region_task (
    f_user_id varchar(32) PRIMARY KEY,
    f_status varchar(4),
    f_start_time timestamp,
    f_end_time timestamp,
    f_remark text
);

CREATE TABLE IF NOT EXISTS tbime_custom_special (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_service_name varchar(255),
    f_thumb text,
    f_description text,
    f_create_time timestamp,
    f_update_time timestamp,
    f_status int4,
    f_zoom int4,
    f_center varchar(255),
    f_stylecontent text,
    f_userid int8
);

CREATE TABLE IF NOT EXISTS tbres_download_log (
    f_id bigserial PRIMARY KEY,
    f_data_name varchar(255),
    f_username varchar(100),
    f_userorg varchar(200),
    f_data_type varchar(64),
    f_apply_time timestamp,
    f_download_time timestamp,
    f_file_size float8,
    f_file_name varchar(255),
    f_source int4,
    f_area float8,
    f_download_range geometry,
    f_range_type jsonb
);
