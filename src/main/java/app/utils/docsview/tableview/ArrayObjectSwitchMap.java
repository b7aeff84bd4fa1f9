/*
 * Maps FieldType ordinals to switch case numbers: ARRAY to 1, OBJECT to 2, and every other type
 * stays 0.
 */
package app.utils.docsview.tableview;

import app.utils.document.FieldType;

class ArrayObjectSwitchMap {
	static final int[] $SwitchMap$t3$utils$document$FieldType = new int[FieldType.values().length];

	static {
		// A constant that is absent at run time is skipped, and its slot stays 0.
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.ARRAY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$t3$utils$document$FieldType[FieldType.OBJECT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
