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

-- The sign-in stand-in (stubs.SignInFilter) and SecurityBO: the languages (lang_id, the session's
-- userLang; lang, the language of stubs.tns_dictionary), the users' names, languages and kinds.
CREATE TABLE IF NOT EXISTS stubs.tns_language (
	lang_id integer PRIMARY KEY,
	lang varchar(10) NOT NULL
);
INSERT INTO stubs.tns_language (lang_id, lang) VALUES (1, 'EN'), (2, 'FR') ON CONFLICT DO NOTHING;
ALTER TABLE stubs.usm_user ADD COLUMN IF NOT EXISTS full_name varchar(200);
ALTER TABLE stubs.usm_user ADD COLUMN IF NOT EXISTS lang_id integer NOT NULL DEFAULT 1;
ALTER TABLE stubs.usm_user ADD COLUMN IF NOT EXISTS ref_supp_user char(1) NOT NULL DEFAULT '0';
ALTER TABLE stubs.usm_user ADD COLUMN IF NOT EXISTS rcs_user char(1) NOT NULL DEFAULT '0';
INSERT INTO stubs.usm_user (user_code, login, full_name, lang_id) VALUES
	(1, 'admin', 'Administrator', 1),
	(2, 'guest', 'Guest', 2)
	ON CONFLICT DO NOTHING;
INSERT INTO stubs.usm_common_param (param_name, param_value) VALUES
	('systemLang', '1'), ('gridButtonLocation', '1'), ('fontFamily', '17'), ('fontSize', '8')
	ON CONFLICT DO NOTHING;
INSERT INTO stubs.tns_dictionary (lang, menu_var, tns_key, tns_text) VALUES
	('FR', 'softsuite', 'Next page', 'Page suivante'),
	('FR', 'softsuite', 'Name is already used', 'Nom déjà utilisé')
	ON CONFLICT DO NOTHING;

-- The user's number formats (session attribute userNbFormats, by format_type) and parameters
-- (session attributes named param_id: 5_430_21 the font family code, 5_430_20 the font size code).
CREATE TABLE IF NOT EXISTS stubs.usm_number_format (
	user_code integer NOT NULL,
	format_type varchar(100) NOT NULL,
	format_name varchar(100) NOT NULL,
	format_value varchar(100),
	default_color varchar(50),
	PRIMARY KEY (user_code, format_type)
);
INSERT INTO stubs.usm_number_format VALUES (1, 'amount', 'Amount', '#,##0.00', 'black'),
	(1, 'quantity', 'Quantity', '#,##0', 'black') ON CONFLICT DO NOTHING;
-- The conditions of a number format (CommonFormatCO.listCondition, in cond_order): a value that meets
-- condition (=, <>, !=, <, <=, >, >=) against cond_value is shown in condition_color.
CREATE TABLE IF NOT EXISTS stubs.usm_number_format_condition (
	user_code integer NOT NULL,
	format_type varchar(100) NOT NULL,
	cond_order integer NOT NULL,
	condition_name varchar(100),
	condition varchar(10) NOT NULL,
	cond_value varchar(100) NOT NULL,
	condition_color varchar(50) NOT NULL,
	PRIMARY KEY (user_code, format_type, cond_order)
);
INSERT INTO stubs.usm_number_format_condition VALUES (1, 'amount', 1, 'Negative', '<', '0', 'red') ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS stubs.usm_user_param (
	user_code integer NOT NULL,
	param_id varchar(100) NOT NULL,
	param_value varchar(400),
	PRIMARY KEY (user_code, param_id)
);
INSERT INTO stubs.usm_user_param VALUES (2, '5_430_21', '4'), (2, '5_430_20', '9') ON CONFLICT DO NOTHING;

-- SecurityBO: each user's rights on a menu ('1' or '0').
CREATE TABLE IF NOT EXISTS stubs.usm_privilege (
	user_code integer NOT NULL,
	menu_var varchar(100) NOT NULL,
	can_display char(1) NOT NULL DEFAULT '0',
	can_add char(1) NOT NULL DEFAULT '0',
	can_modify char(1) NOT NULL DEFAULT '0',
	can_delete char(1) NOT NULL DEFAULT '0',
	can_export char(1) NOT NULL DEFAULT '0',
	can_print char(1) NOT NULL DEFAULT '0',
	PRIMARY KEY (user_code, menu_var)
);
INSERT INTO stubs.usm_privilege VALUES (1, 'defaultPreferences', '1', '1', '1', '1', '1', '1'),
	(1, 'gridChart', '1', '1', '1', '1', '1', '1'), (2, 'gridChart', '1', '0', '0', '0', '0', '0')
	ON CONFLICT DO NOTHING;

-- SecurityBO: a user's preference XML on an object (uri) of a module of an application, and the
-- default ones of a screen.
CREATE TABLE IF NOT EXISTS stubs.usm_preference (
	user_code integer NOT NULL,
	app_name varchar(100) NOT NULL,
	module_name varchar(100) NOT NULL,
	object_name varchar(400) NOT NULL,
	pref_value text,
	PRIMARY KEY (user_code, app_name, module_name, object_name)
);
CREATE TABLE IF NOT EXISTS stubs.usm_default_preference (
	menu_var varchar(100) NOT NULL,
	app_name varchar(100) NOT NULL,
	object_name varchar(400) NOT NULL,
	module_name varchar(100),
	pref_value text,
	PRIMARY KEY (menu_var, app_name, object_name)
);

-- SecurityBO: a screen's options ('1' or '0'): versions of its fields shown, CMS augmentation menu;
-- the security of the augmented fields is the field security (can_modify added).
CREATE TABLE IF NOT EXISTS stubs.usm_menu_option (
	menu_var varchar(100) PRIMARY KEY,
	display_versionning char(1) NOT NULL DEFAULT '0',
	cms_aug_type char(1) NOT NULL DEFAULT '0'
);
INSERT INTO stubs.usm_menu_option VALUES ('itemSearch', '1', '0') ON CONFLICT DO NOTHING;
INSERT INTO usmdba.usm_menu (menu_code, menu_variable, menu_name, menu_managed) VALUES
	(90001, 'fieldHistVersion', 'Field versions', '1') ON CONFLICT DO NOTHING;
ALTER TABLE stubs.usm_field_security ADD COLUMN IF NOT EXISTS can_modify char(1) NOT NULL DEFAULT '1';

-- SecurityBO.getNextActionsWithNoCond: the chain of actions (menus, in action_order) of a parent
-- menu, for items of any category (null) or of one.
CREATE TABLE IF NOT EXISTS stubs.usm_next_action (
	parent_menu_var varchar(100) NOT NULL,
	menu_var varchar(100) NOT NULL,
	action_order integer NOT NULL,
	item_category varchar(100),
	PRIMARY KEY (parent_menu_var, menu_var)
);

-- CommonUtilBO: the parameters that a favourite of a menu keeps (is_session '1': a session
-- attribute, else a request parameter; param_type null: favourites of any kind), and the favourites.
CREATE TABLE IF NOT EXISTS stubs.usm_menu_param (
	menu_var varchar(100) NOT NULL,
	param_name varchar(100) NOT NULL,
	is_session char(1) NOT NULL DEFAULT '0',
	param_type varchar(100),
	PRIMARY KEY (menu_var, param_name)
);
INSERT INTO stubs.usm_menu_param VALUES ('itemSearch', 'itemCode', '0', NULL), ('itemSearch', 'userCode', '1', NULL)
	ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS stubs.usm_favorite (
	fav_id serial PRIMARY KEY,
	user_code integer NOT NULL,
	menu_var varchar(100) NOT NULL,
	fav_name varchar(200) NOT NULL,
	fav_comments varchar(2000),
	UNIQUE (user_code, fav_name)
);
CREATE TABLE IF NOT EXISTS stubs.usm_favorite_param (
	fav_id integer NOT NULL REFERENCES stubs.usm_favorite (fav_id) ON DELETE CASCADE,
	param_name varchar(100) NOT NULL,
	param_value varchar(4000),
	PRIMARY KEY (fav_id, param_name)
);

-- AugmentationBO: the augmentation configuration XML (augconfig) of a screen (menu_code of
-- usmdba.usm_menu) for a kind of augmentation, written compact as the augmentation module stores it:
-- BaseForm.setFieldsXML takes every child node of fields for a field.
CREATE TABLE IF NOT EXISTS stubs.usm_aug_menu_pref (
	menu_code integer NOT NULL,
	aug_type varchar(10) NOT NULL,
	pref_data text NOT NULL,
	PRIMARY KEY (menu_code, aug_type)
);
