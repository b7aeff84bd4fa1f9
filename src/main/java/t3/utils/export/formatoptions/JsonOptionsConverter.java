/*
 * Converts JsonOptions for XStream through the versioned converter base, mapping
 * ExportOptionsConverter.VERSION to a factory that creates ExportOptionsConverter as the field
 * converter.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.VersionedConverter;
import app.utils.XStreamFieldConverter;

public class JsonOptionsConverter extends VersionedConverter<JsonOptions> {
    protected JsonOptionsConverter() {
        super(JsonOptions.class);
    }

    @Override
    protected void registerVersions(Map<Integer, Supplier<XStreamFieldConverter>> versions) {
        versions.put(ExportOptionsConverter.VERSION, ExportOptionsConverter::new);
    }
}
