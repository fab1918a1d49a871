CREATE TABLE IF NOT EXISTS tbsys_user (
    f_userid int8 PRIMARY KEY,
    f_username varchar(100),
    f_unit varchar(200),
    f_token varchar(100) UNIQUE,
    f_is_admin bool NOT NULL DEFAULT false
);
