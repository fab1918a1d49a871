-- the catalog named by rescenter.default-node-id, with one top node
INSERT INTO tbres_catalog (f_id, f_name, f_status, f_sort, f_create_time, f_update_time)
VALUES ('8a94a45665a2408f0165a76d1fa90003', '资源目录', 1, 1, now(), now())
ON CONFLICT DO NOTHING;

INSERT INTO tbres_catalog_node (f_id, f_pid, f_name, f_keyword, f_level, f_status, f_sort, f_meta_data, f_is_del,
                                f_catalog_id, f_create_time, f_update_time)
VALUES ('resmain-default-node', '8a94a45665a2408f0165a76d1fa90003', '默认节点', NULL, 1, 1, 1, '[]', 0,
        '8a94a45665a2408f0165a76d1fa90003', now(), now())
ON CONFLICT DO NOTHING;

-- one third-level classify (parent * 1000 + 1) per second-level resource type
INSERT INTO tbres_resources_classify (f_id, f_name, f_parent_type, f_type, f_meta_data, f_create_time, f_update_time)
SELECT 'classify-' || (t.p * 1000 + 1), t.n, t.p, t.p * 1000 + 1, '[]', now(), now()
FROM (VALUES (1001, '矢量数据'), (1002, '文件数据'), (1003, '矢量瓦片数据'), (1004, '行政区划数据'),
             (2001, 'WMTS'), (2002, 'WMS'), (2003, 'MapServer'), (2004, 'VTS'), (2005, '专题图服务'),
             (2006, 'WFS'), (2007, 'REST'), (2008, 'URL')) AS t(p, n)
ON CONFLICT DO NOTHING;
