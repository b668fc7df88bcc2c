CREATE TABLE IF NOT EXISTS data_event_tracking_request_info (
	request_tracking_id INT AUTO_INCREMENT PRIMARY KEY,
	req_identifier VARCHAR(255),
	tracking_identifier VARCHAR(64) NOT NULL,
	req_tracking_cmd TEXT,
	req_trck_cmd_status VARCHAR(10),
	result_callback_url VARCHAR(1024),
	req_trck_cmd_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	req_status_change_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tracking_process_info (
	tracking_process_id INT AUTO_INCREMENT PRIMARY KEY,
	request_tracking_id INT NOT NULL,
	tracking_process_type VARCHAR(10),
	tracking_process_identifier VARCHAR(64),
	trck_prc_idtifier VARCHAR(255),
	tracking_kafka_topic VARCHAR(255),
	tracking_value_info TEXT,
	buffer_size INT,
	data_filter_type VARCHAR(10),
	event_delay VARCHAR(255),
	federated_twin_id VARCHAR(255),
	federated_digital_object_id VARCHAR(255),
	digital_twin_id VARCHAR(255),
	digital_object_id VARCHAR(255),
	tracking_command TEXT,
	event_condition TEXT,
	event_occurred_count INT,
	event_end_date TEXT,
	tracking_status VARCHAR(10),
	create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	tracking_status_change_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tracking_status_change_record (
	status_change_id INT AUTO_INCREMENT PRIMARY KEY,
	request_tracking_id INT NOT NULL,
	change_status VARCHAR(10),
	status_result_msg VARCHAR(255),
	change_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tracking_process_status_change_record (
	process_status_change_id INT AUTO_INCREMENT PRIMARY KEY,
	tracking_process_id INT NOT NULL,
	request_tracking_id INT NOT NULL,
	change_status VARCHAR(10),
	status_result_msg VARCHAR(255),
	change_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
