package com.norrolix.dts.plugin.support.service;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.service.db.Dm7DbService;

import java.util.Map;

/**
 * Transform service for a DM7 database: the DM7 catalog reads of Dm7DbService, plus what a
 * transform needs to know of the server it writes to.
 */
public class Dm7TransformService extends Dm7DbService {

	/**
	 * The dm.ini parameter that is 1 when the server runs as a node of an MPP cluster.
	 */
	private static final String MPP_INI = "MPP_INI";

	/**
	 * Whether the server of the session runs in MPP mode, read from its MPP_INI parameter. A
	 * server that does not report the parameter is not in MPP mode.
	 */
	public boolean isMpp(Session session) {
		Map<String, String> values = getDmIniValue(session, new String[] { MPP_INI });
		return values != null && "1".equals(values.get(MPP_INI));
	}
}
