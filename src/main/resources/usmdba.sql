-- The user-security tables that the framework's own SQL names (CBCHelper's audit rows), in
-- schema usmdba, with the search path of the database set so that the unqualified names resolve
-- (usm_menu, dual, GETSEQUENCENEXTVAL, getSysdate). Run by every start and test: idempotent.
CREATE SCHEMA IF NOT EXISTS usmdba;

DO $$
BEGIN
	EXECUTE format('ALTER DATABASE %I SET search_path = "$user", public, usmdba', current_database());
END $$;

-- The menus (screens): a screen's menu_variable, its parent and name for the breadcrumb;
-- menu_managed '1' switches a feature menu on (menu_variable 'logCSVExport').
CREATE TABLE IF NOT EXISTS usmdba.usm_menu (
	menu_code integer PRIMARY KEY,
	menu_variable varchar(100) NOT NULL UNIQUE,
	menu_name varchar(200),
	menu_parent_code integer REFERENCES usmdba.usm_menu (menu_code),
	menu_managed char(1) NOT NULL DEFAULT '0'
);

-- One row per signed-in session (server_session_id: the user session id of UserContextVO).
CREATE TABLE IF NOT EXISTS usmdba.usm_user_log (
	log_id integer PRIMARY KEY,
	user_name varchar(100),
	server_session_id varchar(200) NOT NULL
);

-- What a session did: operation_type 4 a screen viewed, 10 a CSV export; operation_process the
-- menu_code; operation_hint the Base64 description.
CREATE TABLE IF NOT EXISTS usmdba.usm_user_log_details (
	log_d_id integer PRIMARY KEY,
	log_id integer NOT NULL REFERENCES usmdba.usm_user_log (log_id),
	operation_type integer NOT NULL,
	operation_process integer,
	operation_date timestamp NOT NULL,
	operation_hint text
);

CREATE SEQUENCE IF NOT EXISTS usmdba.usm_seq_user_log_d_id;

CREATE OR REPLACE VIEW usmdba.dual AS SELECT 'X'::varchar(1) AS dummy;

-- The next value of the named sequence.
CREATE OR REPLACE FUNCTION usmdba.getsequencenextval(seq_name varchar) RETURNS bigint AS $$
	SELECT nextval(seq_name::regclass);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION usmdba.getsysdate() RETURNS timestamp AS $$
	SELECT localtimestamp::timestamp(0);
$$ LANGUAGE sql;

-- The path of menu names from the top menu down to the menu, joined by '/' (the menus have one
-- name: lang_id is not used).
CREATE OR REPLACE FUNCTION usmdba.getmenupath(p_menu_code integer, lang_id integer) RETURNS varchar AS $$
	WITH RECURSIVE path (menu_code, menu_parent_code, menu_path) AS (
		SELECT menu_code, menu_parent_code, menu_name::varchar FROM usmdba.usm_menu WHERE menu_code = p_menu_code
		UNION ALL
		SELECT m.menu_code, m.menu_parent_code, (m.menu_name || '/' || p.menu_path)::varchar
		FROM usmdba.usm_menu m JOIN path p ON m.menu_code = p.menu_parent_code
	)
	SELECT menu_path FROM path WHERE menu_parent_code IS NULL;
$$ LANGUAGE sql;
