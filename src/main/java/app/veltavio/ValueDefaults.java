package app.veltavio;

import app.utils.document.ArrayDisplayOptions;
import t3.utils.export.ui.FieldBase;
import t3.utils.export.ui.FieldNullValue;

/**
 * Default field and null values for implementations that do not override them.
 */
public interface ValueDefaults extends ArrayDisplayOptions {
    default FieldBase getDefaultValue() {
        return FieldBase.DEFAULT_VALUE;
    }

    default FieldNullValue getNullValue() {
        return FieldNullValue.NULL;
    }
}
