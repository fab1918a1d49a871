CREATE TABLE IF NOT EXISTS tbres_token (
    f_id varchar(64) PRIMARY KEY,
    f_token varchar(255),
    f_userid bigint,
    f_service_id varchar(64),
    f_status integer,
    f_host text,
    f_expry_date timestamp,
    f_region_code varchar(64),
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tbime_service_check_extra (
    f_id varchar(64) PRIMARY KEY,
    f_service_id varchar(64),
    f_name varchar(255),
    f_service_type integer,
    f_type integer,
    f_url text,
    f_status integer,
    f_group_id varchar(64),
    f_frequency integer,
    f_request_type integer,
    f_response_code integer,
    f_timeout integer,
    f_mobile varchar(255),
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tbres_operation_log (
    f_id varchar(64) PRIMARY KEY,
    f_userid bigint,
    f_operation varchar(255),
    f_project varchar(64),
    f_method varchar(255),
    f_url text,
    f_ip varchar(64),
    f_status varchar(32),
    f_message text,
    f_cost_time bigint,
    f_create_time timestamp
);
