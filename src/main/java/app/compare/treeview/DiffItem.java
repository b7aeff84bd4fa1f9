package app.compare.treeview;

import app.compare.CollectionConfig;
import app.utils.document.DiffState;

/**
 * Represents a difference item between source and target data.
 * 
 * This class encapsulates information about a specific difference found
 * during document comparison, including the type of difference and the
 * values from both sides of the comparison.
 * 
 */
public class DiffItem {
    /** The type of difference (differing, source only, target only) */
    private DiffState diffType;
    
    /** The source collection configuration */
    private final CollectionConfig sourceSide;
    
    /** The target collection configuration */
    private final CollectionConfig targetSide;
    
    /** The value from the source side */
    private Object sourceValue;
    
    /** The value from the target side */
    private Object targetValue;

    /**
     * Constructs a DiffItem with the specified parameters.
     * 
     * @param diffType The type of difference
     * @param sourceSide The source collection configuration
     * @param targetSide The target collection configuration
     * @param sourceValue The value from the source side
     * @param targetValue The value from the target side
     */
    public DiffItem(DiffState diffType, CollectionConfig sourceSide, CollectionConfig targetSide, Object sourceValue, Object targetValue) {
        // Only the two collection configs are final; the diff type and both values can be replaced
        // later through the setters.
        this.diffType = diffType;
        this.sourceSide = sourceSide;
        this.targetSide = targetSide;
        this.sourceValue = sourceValue;
        this.targetValue = targetValue;
    }

    /**
     * Gets the type of difference.
     * 
     * @return The diff state
     */
    public DiffState getDiffType() {
        return diffType;
    }

    /**
     * Sets the type of difference.
     * 
     * @param diffType The diff state to set
     */
    public void setDiffType(DiffState diffType) {
        this.diffType = diffType;
    }

    /**
     * Gets the source collection configuration.
     * 
     * @return The source collection configuration
     */
    public CollectionConfig getSourceSide() {
        return sourceSide;
    }

    /**
     * Gets the target collection configuration.
     * 
     * @return The target collection configuration
     */
    public CollectionConfig getTargetSide() {
        return targetSide;
    }

    /**
     * Gets the value from the source side.
     * 
     * @return The source value
     */
    public Object getSourceValue() {
        return sourceValue;
    }

    /**
     * Gets the value from the target side.
     * 
     * @return The target value
     */
    public Object getTargetValue() {
        return targetValue;
    }

    /**
     * Sets the value from the source side.
     * 
     * @param sourceValue The source value to set
     */
    public void setSourceValue(Object sourceValue) {
        this.sourceValue = sourceValue;
    }

    /**
     * Sets the value from the target side.
     * 
     * @param targetValue The target value to set
     */
    public void setTargetValue(Object targetValue) {
        this.targetValue = targetValue;
    }

    /**
     * Gets a human-readable location string for the source side.
     * 
     * @return The source location string
     */
    public String sourceLocation() {
        // Format is database.collection/value. For example, database "shop", collection "users"
        // and value 42 give "shop.users/42". A null source value, as in target-only rows, is
        // printed as "null".
        return getSourceSide().getDatabaseName() + "." + getSourceSide().getCollectionName() + "/" + sourceValue;
    }

    /**
     * Gets a human-readable location string for the target side.
     * 
     * @return The target location string
     */
    public String targetLocation() {
        // Same format as sourceLocation() for the target side; a null target value, as in
        // source-only rows, is printed as "null".
        return getTargetSide().getDatabaseName() + "." + getTargetSide().getCollectionName() + "/" + targetValue;
    }
}
