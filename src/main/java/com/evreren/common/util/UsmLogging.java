/*
 * Declares two callbacks that record a UsmLogVO as an exception or an action.
 */
package com.evreren.common.util;

import com.evreren.common.vo.UsmLogVO;

public interface UsmLogging {
	public void updateUsrLogException(UsmLogVO vo);

	public void updateUsrLogAction(UsmLogVO vo);
}
