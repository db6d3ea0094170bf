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

-- CommonFieldSecurityVO: the fields of a screen (menu_var) a user may see; can_display '1' or '0'.
CREATE TABLE IF NOT EXISTS stubs.usm_field_security (
	menu_var varchar(100) NOT NULL,
	user_code varchar(100) NOT NULL,
	field_name varchar(200) NOT NULL,
	can_display char(1) NOT NULL DEFAULT '1',
	PRIMARY KEY (menu_var, user_code, field_name)
);
