/*
 * Stand-in for the user management module's augmentation service (bean augmentationBO, looked up
 * by name by BaseAction.findForward): the augmentation configuration XML of a screen, from the
 * table stubs.usm_aug_menu_pref of stubs/resources/stubs.sql.
 */
package com.evreren.usm.bo.augmentation;

import java.nio.charset.StandardCharsets;

import com.evreren.usm.vo.util.UserContextVO;

import stubs.StubDatabase;

public class AugmentationBO {

	/**
	 * @param menuCode the screen's menu code (usmdba.usm_menu), null for an unknown screen
	 * @param userCode the user's code (the configuration is the same for every user)
	 * @param augType the kind of augmentation
	 * @param userContext the user's context (not used)
	 * @return the screen's augmented fields of that kind, null when it has none
	 */
	public AugMenuFieldsCO getAugMenuFields(Integer menuCode, int userCode, String augType, UserContextVO userContext) {
		String xml = StubDatabase.queryString("select pref_data from stubs.usm_aug_menu_pref where menu_code = ? and aug_type = ?",
				menuCode, augType);
		if (xml == null) {
			return null;
		}
		AugMenuFieldsCO fields = new AugMenuFieldsCO();
		fields.augMenuPref.prefData = xml.getBytes(StandardCharsets.UTF_8);
		return fields;
	}

	/** The augmented fields of a screen. */
	public static class AugMenuFieldsCO {

		private final AugMenuPrefVO augMenuPref = new AugMenuPrefVO();

		public AugMenuPrefVO getAugMenuPref() {
			return augMenuPref;
		}
	}

	/** The stored configuration of the augmented fields. */
	public static class AugMenuPrefVO {

		private byte[] prefData;

		/**
		 * @return the augconfig XML, in UTF-8
		 */
		public byte[] getPrefData() {
			return prefData;
		}
	}
}
