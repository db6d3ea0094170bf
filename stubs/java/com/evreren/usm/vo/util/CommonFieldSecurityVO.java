/*
 * Stand-in for the user management module's field-level security: which fields of a screen
 * (menu variable) a user may see, from the table stubs.usm_field_security of
 * stubs/resources/stubs.sql.
 */
package com.evreren.usm.vo.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import com.evreren.common.vo.SecurityVO;

import stubs.StubDatabase;

public class CommonFieldSecurityVO {

	private static final String SELECT_FIELDS = "select field_name, can_display from stubs.usm_field_security"
			+ " where menu_var = ? and user_code = ?";

	/**
	 * @param menuVar the screen's menu variable
	 * @param userCode the user's code
	 * @return the security of each restricted field, keyed by its bean property with '.' written
	 *         as '_'; null (no restriction) when either argument is null or the user has no row
	 */
	public static Map<String, SecurityVO> getFieldSecurityMap(String menuVar, String userCode) {
		if (menuVar == null || userCode == null) {
			return null;
		}
		Map<String, SecurityVO> fields = new HashMap<String, SecurityVO>();
		try (Connection con = StubDatabase.getDataSource().getConnection();
				PreparedStatement ps = con.prepareStatement(SELECT_FIELDS)) {
			ps.setString(1, menuVar);
			ps.setString(2, userCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					SecurityVO security = new SecurityVO();
					security.setMenuVar(menuVar);
					security.setCanDisplay(Boolean.valueOf("1".equals(rs.getString(2))));
					fields.put(rs.getString(1).replace('.', '_'), security);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Field security of " + menuVar + " failed", e);
		}
		return fields.isEmpty() ? null : fields;
	}
}
