/*
 * Maps FieldType ordinals to switch case numbers: BINARY to 1, DBREF to 2, OBJECT_ID to 3, and
 * every other type reads 0.
 */
package app.utils.docsview.tableview;

import app.utils.document.FieldType;

class BinaryRefIdSwitchMap {
	static final int[] $SwitchMap$t3$utils$document$FieldType = new int[FieldType.values().length];

	static {
		// Each NoSuchFieldError for a missing constant is swallowed, so the remaining entries are
		// still filled.
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.BINARY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.DBREF.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.OBJECT_ID.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
