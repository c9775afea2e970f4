package com.allevan.android.goevent.modules.recommender

import android.database.Cursor

/**
 * A column reader for an [Int] column, returned as a string.
 * Reads from the cursor given at construction, not from the argument.
 */
private class IntColumnFormatter(
		private val cursor: Cursor,
		private val columnIndex: Int
) : (Cursor) -> String {
	/**
	 * Formats the int in decimal. For example, 42 becomes "42".
	 */
	override fun invoke(cursor: Cursor) = this.cursor.getInt(columnIndex).toString()
}
