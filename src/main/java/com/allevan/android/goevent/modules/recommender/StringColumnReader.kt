package com.allevan.android.goevent.modules.recommender

import android.database.Cursor

/**
 * A column reader for a string [Cursor] column.
 * Reads from the cursor given at construction, not from the argument.
 */
private class StringColumnReader(
		private val cursor: Cursor,
		private val titleColumn: Int
) : (Cursor) -> String {
	/**
	 * Returns whatever getString gives for titleColumn on the cursor's current row.
	 */
	override fun invoke(cursor: Cursor) = this.cursor.getString(titleColumn)
}
