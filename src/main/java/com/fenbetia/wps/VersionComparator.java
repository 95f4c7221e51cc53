/*
 * Sorts data files by their integer version, ascending.
 */
package com.fenbetia.wps;

import java.util.Comparator;

/**
 * Orders CellDataFiles by version, lowest first.
 */
public class VersionComparator implements Comparator<CellDataFile>
{
	@Override
	public int compare(CellDataFile a, CellDataFile b)
	{
		// Integer.compare cannot overflow as a subtraction of versions could.
		return Integer.compare(a.getVersion(), b.getVersion());
	}
}
