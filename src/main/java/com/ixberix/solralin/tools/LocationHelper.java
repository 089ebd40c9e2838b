/*
 * Reads the shared last-fix fields in CommonStaticData and turns them into strings.
 */
package com.ixberix.solralin.tools;

import com.ixberix.solralin.common.CommonStaticData;

/**
 * The last location fix that BaseApplication stored, as text for the share dialogs.
 */
public class LocationHelper {

	/**
	 * The latitude as a decimal string, or null before the first fix.
	 */
	public static String getLatitude() {
		// Whether LOCATION_COORDINATE is null decides if a fix exists; only then is the separate
		// LOCATION_LAT field formatted.
		return CommonStaticData.LOCATION_COORDINATE == null ? null : String
				.valueOf(CommonStaticData.LOCATION_LAT);
	}

	/**
	 * The longitude as a decimal string, or null before the first fix.
	 */
	public static String getLongitude() {
		return CommonStaticData.LOCATION_COORDINATE == null ? null : String
				.valueOf(CommonStaticData.LOCATION_LON);
	}
}
