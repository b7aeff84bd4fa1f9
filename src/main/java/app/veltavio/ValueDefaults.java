/*
 * Array display options plus default strategies for bad and null fields, both NULL unless an
 * implementer overrides them.
 */
package app.veltavio;

import app.utils.document.ArrayDisplayOptions;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullFieldStrategy;

public interface ValueDefaults extends ArrayDisplayOptions {
    default BadFieldStrategy getDefaultValue() {
        return BadFieldStrategy.NULL;
    }

    default NullFieldStrategy getNullValue() {
        return NullFieldStrategy.NULL;
    }
}
