/*
 * Names the radio kinds a data file can cover and finds a constant from its exact name.
 */
package com.fenbetia.wps;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The kind of radio a data file is for: access points (AP) or one of the cell network types.
 */
public enum RadioType
{
	AP, GSM, CDMA, UMTS, LTE;

	/** Every type but AP */
	public static final Set<RadioType> CELL_TYPES =
		Collections.unmodifiableSet(EnumSet.of(GSM, CDMA, UMTS, LTE));

	/**
	 * The type with this name, or null if there is none.
	 */
	public static RadioType of(String name)
	{
		// A linear, case-sensitive scan: a null or unknown name such as "gsm" gives null, where
		// valueOf would throw.
		for (RadioType type : values())
		{
			if (type.name().equals(name))
			{
				return type;
			}
		}
		return null;
	}
}
