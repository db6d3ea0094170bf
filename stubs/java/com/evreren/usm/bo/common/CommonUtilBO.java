/*
 * Stand-in for the user management module's favourites service (bean commonUtilBO): the
 * parameters of each menu (table stubs.usm_menu_param) and the users' favourites with the values
 * of those parameters (stubs.usm_favorite, stubs.usm_favorite_param) of stubs/resources/stubs.sql.
 */
package com.evreren.usm.bo.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.evreren.common.exception.SoftSolException;
import com.evreren.usm.vo.common.MenuVO;
import com.evreren.usm.vo.common.ParamsVO;

import stubs.StubDatabase;

public class CommonUtilBO {

	/**
	 * @return the parameters (ParamsVO: menuVar, paramName, isSession) that a favourite of the menu
	 *         keeps: those of no kind and those of the menu's kind
	 */
	public Collection getParams(MenuVO menu) {
		List<ParamsVO> params = new ArrayList<ParamsVO>();
		for (String[] row : StubDatabase.queryRows("select param_name, is_session from stubs.usm_menu_param"
				+ " where menu_var = ? and (param_type is null or param_type = ?) order by param_name",
				menu.getMenuVar(), menu.getType())) {
			ParamsVO param = new ParamsVO();
			param.setMenuVar(menu.getMenuVar());
			param.setParamName(row[0]);
			param.setIsSession(row[1]);
			params.add(param);
		}
		return params;
	}

	/**
	 * Saves a favourite named name of the user and menu of the parameters, with their values.
	 * @param params the parameters with their values (null elements are skipped)
	 * @throws SoftSolException when the user has a favourite of that name already, or the database
	 *         failed
	 */
	public void saveParamsValue(ParamsVO[] params, String name, String comments) throws SoftSolException {
		String favoriteId = null;
		for (ParamsVO param : params) {
			if (param == null) {
				continue;
			}
			if (favoriteId == null) {
				if (StubDatabase.reported(() -> StubDatabase.queryString("select fav_id from stubs.usm_favorite where user_code = ? and fav_name = ?",
						param.getUserCode(), name)) != null) {
					throw new SoftSolException("Favorite name already used: " + name);
				}
				favoriteId = StubDatabase.reported(() -> StubDatabase.queryString("insert into stubs.usm_favorite (user_code, menu_var, fav_name, fav_comments)"
						+ " values (?, ?, ?, ?) returning fav_id", param.getUserCode(), param.getMenuVar(), name, comments));
			}
			Integer favorite = Integer.valueOf(favoriteId);
			StubDatabase.reported(() -> StubDatabase.update("insert into stubs.usm_favorite_param (fav_id, param_name, param_value) values (?, ?, ?)",
					favorite, param.getParamName(), param.getParamValue()));
		}
	}

	/**
	 * Deletes the favourites of the user (userCode) on the menu (menuVar) of param.
	 */
	public void deleteFavorite(ParamsVO param) {
		StubDatabase.update("delete from stubs.usm_favorite where user_code = ? and menu_var = ?",
				param.getUserCode(), param.getMenuVar());
	}
}
