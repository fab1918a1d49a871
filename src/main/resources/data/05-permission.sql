INSERT INTO tbsys_user (f_userid, f_username, f_unit, f_token, f_is_admin) VALUES
    (1, 'admin', '资源中心', 'admin-token', true),
    (2, 'user', '测试单位', 'user-token', false),
    (3, 'user2', '测试单位二', 'user2-token', false)
ON CONFLICT DO NOTHING;
