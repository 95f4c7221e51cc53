/*
 * Computes the surface distance between two coordinates on a spherical Earth, and formats
 * distances in metres for display.
 */
package com.solnelix.android.utils;

/**
 * Distances between two points given by latitude and longitude in degrees.
 */
public class DistanceUtil {

	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Great-circle distance in metres (haversine formula).
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// a is the squared half-chord; 2·R·asin(√a) turns it into arc length, so one degree of
		// latitude comes to about 111 km.
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	/**
	 * Metres as display text: below 1 km in whole metres ("350m"), from 1 km on in kilometres
	 * with one decimal ("2.4km").
	 */
	public static String friendlyDistance(double distance) {
		if (distance < 1000) {
			// The cast truncates: 999.9 gives "999m", and 1000 already takes the km branch.
			return (int) distance + "m";
		}
		return String.format("%.1fkm", distance / 1000);
	}
}
