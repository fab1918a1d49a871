CREATE OR REPLACE VIEW v_tbime_service_check_extra AS
SELECT f_id, f_service_id, f_name, f_service_type, f_type, f_url, f_status, f_group_id, f_frequency,
       f_request_type, f_response_code, f_timeout, f_mobile, f_create_time, f_update_time
FROM tbime_service_check_extra;
