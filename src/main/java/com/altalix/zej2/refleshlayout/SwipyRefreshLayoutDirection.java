/*
 * Maps integer codes 0, 1 and 2 to the TOP, BOTTOM and BOTH refresh directions, and any other
 * code, such as 5 or -1, falls back to BOTH.
 */
package com.altalix.zej2.refleshlayout;

public enum SwipyRefreshLayoutDirection {

	TOP(0x0), 
	BOTTOM(0x1), 
	BOTH(0x2);
	
	private int mValue;

	private SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}
	
	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
			if (direction.mValue == value) {
				return direction;
			}
		}
		return BOTH;
	}
}
