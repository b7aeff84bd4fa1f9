package t3.veltavio.settings;

import java.util.HashMap;
import java.util.Map;

import app.veltavio.ValueDefaults;
import t3.veltavio.ParseResult;
import app.utils.document.ArrayDetectionMode;
import t3.utils.export.strategy.NullFieldStrategy;
import t3.utils.export.strategy.BadFieldStrategy;

/**
 * A class that encapsulates the conversion settings for document-to-SQL conversions.
 * <p>
 * NOTE: This class is not immutable, do not publish references.
 */
public class ConversionSettings implements ParseResult, ValueDefaults {
    /**
     * Written by toMap and checked by fromMap; change both together if the map layout changes.
     */
    private static final int VERSION = 1;

    private ArrayDetectionMode arrayStrategy;
    private BadFieldStrategy badFieldStrategy;
    private NullFieldStrategy nullFieldStrategy;
    private boolean allowSubDocuments;

    /**
     * Creates a new instance with default mechanisms.
     */
    public ConversionSettings() {
        this.arrayStrategy = ArrayDetectionMode.EXACT;
        this.badFieldStrategy = BadFieldStrategy.NULL;
        this.nullFieldStrategy = NullFieldStrategy.NULL;
        this.allowSubDocuments = true;
    }

    /**
     * Copies an existing instance of a {@linkplain ParseResult}.
     *
     * @param settings the settings to copy.
     */
    public ConversionSettings(ParseResult settings) {
        // Field-by-field copy, so changing this instance later leaves the source unchanged.
        this.arrayStrategy = settings.getArrayStrategy();
        this.badFieldStrategy = settings.getBadFieldStrategy();
        this.nullFieldStrategy = settings.getNullFieldStrategy();
        this.allowSubDocuments = settings.isAllowSubDocuments();
    }

    /**
     * Creates a new copy of an instance of a {@linkplain ParseResult}.
     *
     * @param settings The setting to copy.
     * @return a new {@linkplain ConversionSettings} instance.
     */
    public static ConversionSettings copyOf(ParseResult settings) {
        return new ConversionSettings(settings);
    }


    /*
     * Accessors
     */
    @Override
    public ArrayDetectionMode getArrayStrategy() {return this.arrayStrategy;}

    @Override
    public boolean isAllowSubDocuments() {return this.allowSubDocuments;}

    @Override
    public BadFieldStrategy getBadFieldStrategy() {return this.badFieldStrategy;}

    @Override
    public NullFieldStrategy getNullFieldStrategy() {return this.nullFieldStrategy;}

    /*
     * As the row-to-document conversion reads them (ValueDefaults)
     */
    @Override
    public BadFieldStrategy getDefaultValue() {return this.badFieldStrategy;}

    @Override
    public NullFieldStrategy getNullValue() {return this.nullFieldStrategy;}

    @Override
    public ArrayDetectionMode getDetectMode() {return this.arrayStrategy;}

    @Override
    public boolean isDetectEnabled() {return this.allowSubDocuments;}

    /**
     * Sets the strategy for detecting arrays.
     *
     * @param mode the array detection mode.
     */
    public void setArrayStrategy(ArrayDetectionMode mode) {
        this.arrayStrategy = mode;
    }

    /**
     * Sets the strategy used for bad fields.
     *
     * @param base the bad field strategy.
     */
    public void setBadFieldStrategy(BadFieldStrategy base) {
        this.badFieldStrategy = base;
    }

    /**
     * Sets whether sub-documents are allowed.
     *
     * @param allow true to allow sub-documents, false otherwise.
     */
    public void setAllowSubDocuments(boolean allow) {
        this.allowSubDocuments = allow;
    }

    /**
     * Sets the desired NULL SQL field strategy.
     * <p>
     * If unspecified, {@linkplain NullFieldStrategy#NULL} will be used.
     *
     * @param fieldStrategy the desired null field strategy.
     */
    public void setNullFieldStrategy(NullFieldStrategy fieldStrategy) {
        this.nullFieldStrategy = fieldStrategy;
    }

    /**
     * Exports to a map.
     *
     * @return the exported map.
     */
    public Map toMap() {
        final Map map = new HashMap();
        map.put("version", VERSION);
        // Stored by enum name, so renaming a constant breaks maps saved earlier.
        map.put("arrayStrategy", this.arrayStrategy.name());
        map.put("badFieldStrategy", this.badFieldStrategy.name());
        // Key is "nullSqlFieldStrategy", not the field name; fromMap reads the same key.
        map.put("nullSqlFieldStrategy", this.nullFieldStrategy.name());
        map.put("isAllowSubDocuments", this.allowSubDocuments);
        return map;
    }

    /**
     * Creates an instance from a deserialized map.
     *
     * @param map the map.
     * @return the new {@linkplain ConversionSettings} instance.
     */
    public static ConversionSettings fromMap(Map map) {
        // A missing "version" entry throws NullPointerException when unboxed.
        final int version = (Integer) map.get("version");
        final ConversionSettings settings = new ConversionSettings();
        if (version == 1) {
            // valueOf throws IllegalArgumentException for names not in the enum, so stored names
            // must match constants exactly.
            settings.setArrayStrategy(ArrayDetectionMode.valueOf((String) map.get("arrayStrategy")));
            settings.setBadFieldStrategy(BadFieldStrategy.valueOf((String) map.get("badFieldStrategy")));
            settings.setNullFieldStrategy(NullFieldStrategy.valueOf((String) map.get("nullSqlFieldStrategy")));
            // Direct field write; a missing key unboxes null and throws NullPointerException.
            settings.allowSubDocuments = (Boolean) map.get("isAllowSubDocuments");
            return settings;
        }
        else {
            // Only version 1 maps can be read; any other version fails rather than guessing the
            // layout.
            throw new UnsupportedOperationException();
        }
    }
}
