package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.MongoType;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogQueue;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs;

/**
 * Static helpers that apply data masking rules to document fields.
 */
public class MaskingEngine
{ 
	// Private constructor. This is a functional class.
	private MaskingEngine(){}
	
	// Static declarations
	
    static final Set<ScalarSchemaType> singleFieldTypes = new HashSet<>(Collections.singletonList(ScalarSchemaType.STRING));
    
    static final Set<ScalarSchemaType> multiFieldTypes = new HashSet<>(Arrays.asList(
    		ScalarSchemaType.NUMBER_INT, ScalarSchemaType.NUMBER_DECIMAL, ScalarSchemaType.NUMBER_LONG, ScalarSchemaType.NUMBER));

    // Contains all the field types supported by the masking engine.
    static final Set<ScalarSchemaType> allTypes = new HashSet<>(DataMaskingUtils.getSupportedFieldTypes());
    
    // Contains all field types that hold date values.
    static final Set<ScalarSchemaType> dateTypes = new HashSet<>(Collections.singletonList(ScalarSchemaType.DATE));

    /**
     * Shuffling caches, one per masking session.
     */
    private static final Map<SessionLogs, ShufflingCache> shufflingCaches = new HashMap<>();
    
    /**
     * Returns those masking types that support the given type of field.
     * 
     * @param fieldType the field's type.
     * @return a list of all {@code MaskingMethod} objects that support the given type.
     */
    public static List<MaskingMethod> getMaskingTypesFor(MongoType fieldType)
    {
        return EnumSet.allOf(MaskingMethod.class).stream()
                .filter(m -> m.getSupportedTypes().contains(fieldType))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Returns the masking type whose description equals the given text.
     * 
     * @param pattern the value returned by the {@code getDescription()} method of the target type.
     * @return the requested type as an {@code Optional}, or an empty {@code Optional} if none were found.
     */
    public static Optional<MaskingMethod> fromString(String pattern)
    {
        return EnumSet.allOf(MaskingMethod.class).stream()
                .filter(dmt -> dmt.getDescription().equals(pattern))
                .findFirst();
    }

    /**
     * Logs a record every time a field value has not been modified post-data masking.
     *
     * @param enclosingDoc original document holding the field.
     * @param newField data-masked field.
     * @param oldValue the field's value before masking.
     * @param newValue the field's final value.
     * @param warnWhenNotMasked whether the mapping mandates an unmodified field to be reported.
     * @param log the {@code mainLog} instance that will receive the notification info.
     */
    static void reportIfUnchanged(DocumentField2 enclosingDoc, DocumentField newField, Object oldValue,
                                  Object newValue, boolean warnWhenNotMasked, LogQueue log)
    {
        // Both values null counts as unmasked; when only oldValue is null nothing is reported.
        if (oldValue == null && newValue == null && warnWhenNotMasked)
        {
            reportUnchanged(enclosingDoc, newField, log);
        }
        else if (oldValue == null) return; // Fail-safe
        else if (oldValue.equals(newValue) && warnWhenNotMasked)
        {
            reportUnchanged(enclosingDoc, newField, log);
        }
    }
    private static void reportUnchanged(DocumentField2 enclosingDoc, DocumentField newField, LogQueue log)
    {
        final Optional<DocumentField> idField = findIdField(enclosingDoc);

        // Documents without an _id are not reported, because the log entry is keyed by _id.
        if (idField.isEmpty()) return;
        
        Object idFieldVal = idField.get().getValue();
        String _id = idFieldVal == null ? "null" : idFieldVal.toString();

        log.addLog(DMLogMessage.forDocument("Original value of field '"
                        + newField.getName() + "' has not been modified.", _id));
    }

    private static Optional<DocumentField> findIdField(DocumentField2 enclosingDoc)
    {
        return Optional.ofNullable(enclosingDoc.getChild("_id"));
    }

    /**
     * Performs bulk data masking.
     *
     * @param enclosingDoc the document to which the {@code root} node belongs.
     * @param root the masking node corresponding to the field to mask.
     * @param log the session logs.
     */
    public static void applyMasking(DocumentField2 enclosingDoc, MaskingNode root, SessionLogs log)
    {
        maskField(enclosingDoc, root, log);
    }  
    
    /**
     * Masks an enclosingDoc field with the given data mapping. Mutates the targeted field.
     * 
     * @param enclosingDoc the document holding the subject field.
     * @param node the mapping node corresponding to the field to mask.
     * @param log the session logs.
     */
    private static void maskField(DocumentField2 enclosingDoc, MaskingNode node, SessionLogs log)
    {
        // Find this node's corresponding field. Required for anything else to work.
        Optional<DocumentField> docField = DataMaskingUtils.findPathValue(enclosingDoc, node);

        if (docField.isEmpty()) return;
        
        DocumentField fieldToMask = docField.get();

        // This may be null.
        Object oldVal = fieldToMask.getValue();

        // Get the mapping entity that corresponds to the current field type, otherwise skip.
        Optional<MaskedField> f = node.findMappingByType(fieldToMask.getMongoType());

        // No rule for this field's actual type: logs per document and leaves the field untouched.
        if(f.isEmpty())
        {
            Optional<DocumentField> idField = findIdField(enclosingDoc);
            if(idField.isEmpty())
            {
                Logger.warn("Document does not have an _id field");
                return;
            }

            Object idFieldVal = idField.get().getValue();

            log.getMainLog().addLog(DMLogMessage.forDocument("Field '" + fieldToMask.getName()
                            + "' is of type '" + fieldToMask.getMongoType().getDescription()
                            + "'. No masking rule set for this type.",
                    idFieldVal == null ? "null" : idFieldVal.toString()));

            return;
        }

        MaskedField mapping = f.get();

        // Look up the data masking method specified for this node only.
        MaskingMethod method = mapping.getMaskingMethod();

        // Shuffling needs to collect all values first and then shuffle them, so outsource elsewhere.
        if (method == MaskingMethod.SHUFFLING)
            shufflingCaches.get(log).put(fieldToMask, fieldToMask.getValue());
        else
        {
            // Apply data masking to the field with the method specified in the mapping entity.
            method.apply(enclosingDoc, fieldToMask, mapping);
            reportIfUnchanged(enclosingDoc, fieldToMask, oldVal, fieldToMask.getValue(),
                    mapping.isWarnWhenNotMasked(), log.getMainLog());
        }
    }

    /**
     * Initialises a cache for shuffling the values collected during the given session.
     */
    public static void registerShuffling(SessionLogs log)
    {
        // Replaces any earlier cache for the same session; its listener writes each shuffled value
        // back into its field.
        shufflingCaches.put(log, new ShufflingCache());
        shufflingCaches.get(log).addListener(DocumentField::setValue);
    }

    /**
     * Removes and clears the shuffling cache of the given session.
     *
     * @param log the session the cache belongs to.
     */
    public static void unregisterShuffling(SessionLogs log)
    {
        // Throws NullPointerException if the session was never registered.
        shufflingCaches.remove(log).clear();
    }

    /**
     * Initiates a batch shuffling of all data that has been collected in the cache.
     *
     * @param log the session the cache belongs to.
     */
    public static void shuffleRegistered(SessionLogs log)
    {
        shufflingCaches.get(log).shuffleAll(log);
    }

    /**
     * Find the document object enclosing the current field by walking up its parents.
     * Returns null if no document is found.
     *
     * @param currentField may represent a document or a normal field
     *                     whose parent will be looked for.
     * @return the enclosingDoc object holding the current field or a null reference.
     */
    static DocumentField2 findContainingDocument(DocumentField currentField)
    {
        DocumentField2 enclosingDoc;

        // Climbs parents until some ancestor reports an enclosing document.
        while(currentField != null )
        {     
            // See if we can get the enclosingDoc object. If not, get the parent.
            enclosingDoc = currentField.getEnclosingDocument();
            
            if(enclosingDoc != null)
                return enclosingDoc;
            
            currentField = currentField.getParent();
        }

        // If none of the above worked, we have failed to locate a source document having this field.
        return null;
    }
    
    /**
     * Converts to the destination's numeric type; intValue and longValue truncate fractions, e.g.
     * 3.7 becomes 3, and other types are left unchanged.
     */
    private static void setNumericValue(DocumentField destination, Number newVal, FieldType t)
    {
        if (t == FieldType.NUMBER_INT) destination.setValue(newVal.intValue());
        else if (t == FieldType.NUMBER_LONG) destination.setValue(newVal.longValue());
        else if (t == FieldType.NUMBER) destination.setValue(newVal.doubleValue());
        else if (t == FieldType.NUMBER_DECIMAL) destination.setValue(Decimal128.parse(newVal.toString()));        
    }
}
