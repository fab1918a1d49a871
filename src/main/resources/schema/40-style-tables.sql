-- style: content (gzip JSON) and ownership share one id, given by the client or the code
CREATE TABLE IF NOT EXISTS tbime_vtile_style (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_style_id varchar(255),
    f_version varchar(64),
    f_description text,
    f_belong_service varchar(255),
    f_mapstyle_js text,
    f_labelstyle_js text,
    f_stylecontent bytea,
    f_textures text,
    f_createtime timestamp,
    f_updatetime timestamp,
    f_status int4,
    f_zoom int4,
    f_thumb text,
    f_center text
);

CREATE TABLE IF NOT EXISTS tbime_custom_styleinfo (
    f_id varchar(64) PRIMARY KEY,
    f_userid int8,
    f_is_public int4,
    f_source int4,
    f_type int4,
    f_thematic_tree text
);

CREATE TABLE IF NOT EXISTS tbime_custom_goodmap (
    f_id varchar(64) PRIMARY KEY,
    f_mapid varchar(64),
    f_recommend int4,
    f_share_time timestamp,
    f_author varchar(255)
);

CREATE TABLE IF NOT EXISTS tbime_custom_third (
    f_id varchar(64) PRIMARY KEY
);

-- services a user registered; f_gridbase .. f_lat belong to the engine registry (style.dto.ServiceManager)
CREATE TABLE IF NOT EXISTS tbime_custom_service (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_url text,
    f_userid int8,
    f_type int4,
    f_description text,
    f_service_name varchar(255),
    f_style_id varchar(255),
    f_center text,
    f_srid int4,
    f_xmin float8,
    f_xmax float8,
    f_ymin float8,
    f_ymax float8,
    f_zoom int4,
    f_is_default int4,
    f_is_public int4,
    f_res_id varchar(64),
    f_source int4,
    f_source_id varchar(64),
    f_status int4,
    f_is_same_source int4,
    f_labelmap int4,
    f_thumb text,
    f_create_time timestamp,
    f_update_time timestamp,
    f_gridbase varchar(64),
    f_gridunit varchar(64),
    f_alias varchar(255),
    f_lon varchar(64),
    f_lat varchar(64)
);

CREATE TABLE IF NOT EXISTS tbime_custom_texture (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_content text,
    f_type varchar(16),
    f_userid int8,
    f_createtime timestamp,
    f_status int4,
    f_isdefault int4,
    f_index int8,
    f_isdelete int4,
    f_isicon int4,
    f_groupid varchar(64)
);

CREATE TABLE IF NOT EXISTS tbime_custom_texture_group (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_description text,
    f_isdefault int4,
    f_isicon int4,
    f_userid int8,
    f_createtime timestamp,
    f_isdelete int4,
    f_deletetime timestamp,
    f_res_id varchar(64)
);
