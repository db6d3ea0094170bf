-- Tables of the stand-ins of stubs/java (run by every start and test: keep it idempotent).
CREATE SCHEMA IF NOT EXISTS stubs;

-- DictionaryMgrBO: the text of a key on a screen (menu_var), per language; a menu's own label
-- is the row whose tns_key is the menu_var.
CREATE TABLE IF NOT EXISTS stubs.tns_dictionary (
	lang varchar(10) NOT NULL,
	menu_var varchar(100) NOT NULL,
	tns_key varchar(400) NOT NULL,
	tns_text varchar(4000) NOT NULL,
	PRIMARY KEY (lang, menu_var, tns_key)
);

-- CommonParamVO: the application parameters.
CREATE TABLE IF NOT EXISTS stubs.usm_common_param (
	param_name varchar(100) PRIMARY KEY,
	param_value varchar(400)
);
INSERT INTO stubs.usm_common_param (param_name, param_value) VALUES
	('disableAutomaticMenuHiding', '0')
	ON CONFLICT DO NOTHING;

-- SecurityBO: the users; ws_password is the password of the user's web-service UsernameTokens.
CREATE TABLE IF NOT EXISTS stubs.usm_user (
	user_code integer PRIMARY KEY,
	login varchar(100) NOT NULL UNIQUE,
	ws_password varchar(100)
);

-- InfoSearchBO: the date of the last update of each search index.
CREATE TABLE IF NOT EXISTS stubs.usm_search_index (
	index_name varchar(100) PRIMARY KEY,
	update_date timestamp
);

-- CommonFieldSecurityVO: the fields of a screen (menu_var) a user may see; can_display '1' or '0'.
CREATE TABLE IF NOT EXISTS stubs.usm_field_security (
	menu_var varchar(100) NOT NULL,
	user_code varchar(100) NOT NULL,
	field_name varchar(200) NOT NULL,
	can_display char(1) NOT NULL DEFAULT '1',
	PRIMARY KEY (menu_var, user_code, field_name)
);
