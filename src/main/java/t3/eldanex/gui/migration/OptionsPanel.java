/*
 * Dialog that edits a working copy of a field mapping: the field's name and type, the kind of
 * mapping, and its relationship to the parent. The constructor copies the original, so edits land
 * only in `mapping`, which getMapping returns, while the original is only read for its container,
 * spec and bound state. afterCreate fills the controls with the initialized flag off, so change
 * handlers ignore those programmatic updates. After that, name or type edits go through
 * onFieldChanged and updateMapping, which may replace `mapping`. The mapping-kind and relationship
 * combos and their stacked editor panels are then rebuilt from it, and updateValidation shows a
 * warning and enables or disables Apply.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.FieldType;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.sqlexport.mongomappings.AbstractColumnMapping;
import app.utils.sqlexport.mongomappings.ContainerMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Relationship;
import app.utils.sqlexport.mongomappings.LinkMapping;
import app.utils.sqlexport.mongomappings.MappingSource;
import app.utils.sqlexport.mongomappings.MappingVisitor;
import app.utils.sqlexport.mongomappings.MongoMappingType;
import app.utils.sqlexport.mongomappings.NamedMapping;
import app.utils.sqlexport.mongomappings.NumericNameMapping;
import app.utils.sqlexport.mongomappings.RelationshipType;
import app.utils.sqlexport.mongomappings.CompletionTransform;
import app.utils.sqlexport.mongomappings.ValidationResult;
import app.utils.sqlexport.mongomappings.MaskingUnit;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.sqlexport.schema.ObjectSchemaType;
import t3.utils.widgets.LayoutDataBuilder;

public class OptionsPanel extends BaseDialog2 {
    /**
     * False while afterCreate populates the controls; onFieldChanged, onMappingTypeChanged and
     * onRelationshipTypeChanged return at once while it is false, so setText and select calls
     * during population do not rebuild the mapping.
     */
    private boolean initialized;
    /**
     * The mapping passed in; this class reads its container, spec parent and bound state.
     */
    private FieldMapping originalMapping;
    /**
     * Working copy shown in the editors; it can be replaced by a new object on name, type or
     * mapping-kind changes, so callers must read it through getMapping after the dialog closes.
     */
    FieldMapping mapping;
    
    /**
     * Lists backing the three combos: combo index i always refers to element i of the matching
     * list, so a list and its combo items must be rebuilt together.
     */
    private List<MongoType> fieldTypes;
    private List<MongoMappingType> mappingTypes;
    private List<RelationshipType> relationshipTypes;

    /**
     * Resolver from the original's container; null when there is no container, and then
     * validateField reports VALID.
     */
    private final NamedMapping validator;
    /**
     * Bit flags set by updateMapping and cleared at its start; with a blank name and no type the
     * value is 1 | 2 = 3, and the name message wins because it is checked first.
     */
    private int validationFlags = 0;
    private final int NAME_MISSING_FLAG = 1;
    private final int TYPE_MISSING_FLAG = 2;

    /**
     * Both hidden until updateValidation finds an error message.
     */
    private Label warningIcon;
    private Label warningLabel;

    private Combo nameCombo;
    Combo typeCombo;
    /**
     * Records the type combo's selection after population or name-based detection.
     */
    int fieldTypeIndex = 0;
    int mappingTypeIndex = 0;
    int relationshipTypeIndex = 0;

    /**
     * When checked, a name that matches an existing field of the container selects that field's
     * type; it starts checked.
     */
    private Button autoTypeButton;
    /**
     * Its state is written into each new mapping built by updateMapping and changeMappingType.
     */
    Button warnMismatchButton;

    /**
     * Filled by detectField: the first container field whose name equals the trimmed name text,
     * and its entry in fieldTypes. Both are null when nothing matches, auto-typing is off, there
     * is no container, or the field's type has no entry in fieldTypes.
     */
    private FieldSpec detectedField;
    private MongoType detectedType;

    Combo mappingCombo;
    private Composite mappingComposite;
    private StackLayout mappingLayout;
    Combo relationshipCombo;
    private Composite relationshipComposite;
    private StackLayout relationshipLayout;
    /**
     * Raw maps from mapping kind and relationship kind to their editor panels; values are cast to
     * MappingDetailBase and OptionBase when shown.
     */
    private Map mappingEditors;
    private Map relationshipEditors;
    
    public OptionsPanel(Shell shell, FieldMapping original) {
        super(shell);

        // The title is worked out from the original before any field is set.
        setTitle(describeMapping(original));

        originalMapping = original;
        mapping = originalMapping.copyAsFieldMapping();
        
        // A temporary variable lets the final validator be assigned once, with or without a
        // container.
        NamedMapping tempValidator = null;
        if (originalMapping.getContainer() != null) {
                
            tempValidator = originalMapping.getContainer().createResolver();
        }
        validator = tempValidator;
   }
    
    /**
     * An unbound original gives "Add Mapping to" plus the container's name; the container is
     * dereferenced, so an unbound original must have one. A bound original gives "Edit Mapping"
     * plus its own field name.
     */
    private static String describeMapping(FieldMapping original) {
        ContainerMapping container = original.getContainer();
        if (!original.isBound()) {
            return "Add Mapping to \"" + container.getSpec().getName() + "\"";      
        }
        return "Edit Mapping \"" + original.getSpec().getName() + "\"";                    
    }
    
    public FieldMapping getMapping() {
        return mapping;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // Builds the Field, Mapping and Relationship sections in one form layout; combos are left
        // empty here and afterCreate fills them.
        Composite mainArea = (Composite)super.createDialogArea(parent);

        // *** Field name & type *********************************************
        
        Composite pane = new Composite(mainArea, SWT.NONE);
        FormLayouts.formLayout(pane);
        pane.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

        FormLayouts.createHeadingLabel(pane, "Field");
        
        ((Label)FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP))).setText("Name: ");
        // Editable drop-down listing existing field names; every text change calls
        // onFieldChanged(false), which allows name-based type detection.
        nameCombo = new Combo(pane, SWT.DROP_DOWN);
        FormLayouts.fillHorizontalLeft(nameCombo);
        nameCombo.addModifyListener(e -> onFieldChanged(false));

        FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP));
        autoTypeButton = new Button(pane, SWT.CHECK);
        FormLayouts.fillHorizontalLeft(autoTypeButton);
        autoTypeButton.setText("Automatically set type of known fields");
        autoTypeButton.setSelection(true);
        
        ((Label)FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP))).setText("Type: ");
        // Read-only, so a type can be chosen only from fieldTypes.
        typeCombo = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY);
        FormLayouts.fillHorizontalLeft(typeCombo);
        typeCombo.addSelectionListener(new FieldTypeSelectionListener(this));
                
        FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP));
        warnMismatchButton = new Button(pane, SWT.CHECK);
        FormLayouts.fillHorizontalLeft(warnMismatchButton);
        warnMismatchButton.setText("Warn when encountering a type mismatch");
        warnMismatchButton.addSelectionListener(new IncrementalToggleListener(this));
        
        FormLayouts.fillHorizontal(new Label(pane, SWT.NONE));
        // Two-column grid holding the warning icon and text that updateValidation shows or hides.
        Composite warningPanel = new Composite(pane, SWT.NONE);
        FormLayouts.fillHorizontalLeft(warningPanel);
        warningPanel.setLayout(FormLayouts.createGridLayout(2));
        warningIcon = new Label(warningPanel, SWT.NONE);
        warningIcon.setVisible(false);
        warningIcon.setImage(IconRegistry2.getIcon(GuiIcon.Warning));
        warningLabel = new Label(warningPanel, SWT.FILL);
        warningLabel.setVisible(false);
        warningLabel.setText("BLA");
        FormLayouts.fillHorizontalLeft(warningLabel);
        
        // *** Mapping *******************************************************
        
        FormLayouts.createHeadingLabel(pane, "Mapping");
        
        ((Label)FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP))).setText("Type: ");
        mappingCombo = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY);
        FormLayouts.fillHorizontalLeft(mappingCombo);
        // The combo has no items yet, so SWT ignores this select; updateMappingTypes later sets
        // the real selection.
        mappingCombo.select(0);
        mappingCombo.addSelectionListener(new ComboSelectionListener(this));
        
        FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP));
        // Stacked panels, one per mapping kind; showMappingEditor puts the one for the current
        // mapping's class on top.
        mappingComposite = new Composite(pane, SWT.NONE);
        FormLayouts.fillHorizontalLeft(mappingComposite);
        mappingLayout = new StackLayout();
        mappingComposite.setLayout(mappingLayout);
        createMappingEditors(mappingComposite);

        // *** Relations *****************************************************
        
        FormLayouts.createHeadingLabel(pane, "Relationship");
        
        ((Label)FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP))).setText("Type: ");
        relationshipCombo = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY);
        FormLayouts.fillHorizontalLeft(relationshipCombo);
        // Has no effect while the combo is empty; updateRelationshipTypes sets the selection
        // later.
        relationshipCombo.select(0);
        relationshipCombo.addSelectionListener(new TabSelectionListener(this));
        
        FormLayouts.fillHorizontal(new Label(pane, SWT.WRAP));
        // Stacked panels, one per relationship kind, switched by showRelationshipEditor.
        relationshipComposite = new Composite(pane, SWT.NONE);
        FormLayouts.fillHorizontalLeft(relationshipComposite);
        relationshipLayout = new StackLayout();
        relationshipComposite.setLayout(relationshipLayout);
        createRelationshipEditors(relationshipComposite);

        return mainArea;
    }
    
    /**
     * Sets the warning and the Apply button state. Missing-name and missing-type flags are checked
     * first, and the validator runs only when both are present. It returns early while the OK
     * button does not exist yet.
     */
    private void updateValidation() {
        boolean isValid = true;
        String errorMessage = null;

        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton == null) return;

        if ((validationFlags & NAME_MISSING_FLAG) != 0) {
            isValid = false;
            errorMessage = "Please enter a field name.";
        }
        else if ((validationFlags & TYPE_MISSING_FLAG) != 0) {
            isValid = false;
            errorMessage = "Please select a field type.";
        }
        else {
            ValidationResult result = validateField();
            // Results are compared by identity with shared constants.
            if (result != NamedMapping.VALID) {
                isValid = false;
                errorMessage = describeValidation(result);
            }
        }
        
        warningIcon.setVisible(errorMessage != null);
        warningLabel.setVisible(errorMessage != null);
        // trimToEmpty turns a null message into an empty label text.
        warningLabel.setText(StringUtils.trimToEmpty(errorMessage));
        
        okButton.setEnabled(isValid);
    }

    /**
     * Returns VALID when there is no validator, otherwise the validator's verdict on the working
     * copy.
     */
    private ValidationResult validateField() {
        ValidationResult result = NamedMapping.VALID;
        if (validator != null) {
            // A bound original mapping is passed so the check can leave it out
            FieldMapping ignoredMapping = null;
            // An unbound original is not passed, so null is given and nothing is left out.
            if (originalMapping.isBound()) {
                ignoredMapping = originalMapping;
            }
            result = validator.check(ignoredMapping, mapping);
        }
        return result;
    }

    /**
     * Maps known result constants from several mapping classes to messages. Any other result gives
     * null, so updateValidation hides the warning yet still disables Apply.
     */
    private static String describeValidation(ValidationResult result) {
        if (result == NamedMapping.INVALID) {
            return "The field name is invalid.";
        }
        if (result == NamedMapping.NAME_IN_USE) {
            return "The field name is already in use.";
        }
        if (result == NamedMapping.INVALID_TYPE) {
            return "The field type is invalid.";
        }
        if (result == CompletionTransform.TYPE_IN_USE) {
            return "The field type is already in use. Please select a free field type.";
        }
        if (result == NumericNameMapping.NON_NUMERIC_RESULT) {
            return "The field name is invalid. Please enter a non-negative index name.";
        }
        return null;
    }
    
    /**
     * isTypeChange is true for explicit type picks, which turns off name-based detection. The two
     * refresh calls also run when updateMapping found no selected type and skipped its own
     * refresh.
     */
    final void onFieldChanged(boolean isTypeChange) {
        if (!initialized) {
            return;
        }
        updateMapping(isTypeChange);
        refreshMappingControls();
        refreshRelationships();
    }
    
    /**
     * Rebuilds the working mapping from the name and type controls. Example: with auto-type on and
     * the name set to an existing field, detection changes, the type combo moves to that field's
     * type, the existing spec is reused and a default mapping is built for it. For a new name, a
     * fresh spec is made under the old spec's parent, and the current mapping kind is kept with
     * its settings copied if it still applies.
     */
    private void updateMapping(boolean isTypeChange) {
        validationFlags = 0;
        FieldSpec oldSpec = originalMapping.getSpec();
        
        String newName = StringUtils.trimToEmpty(nameCombo.getText());
        if (StringUtils.isBlank(newName)) {
            validationFlags |= NAME_MISSING_FLAG;
        }
        int newTypeIdx = typeCombo.getSelectionIndex(); 
        // detectField returns true only when the detected spec changed, so the type items (with
        // the DETECTED suffix) are rebuilt only then. setItems drops the selection, which is why
        // it is restored.
        if (!isTypeChange && detectField()) {
            String[] typeDescriptions = getFieldTypeNames();
            typeCombo.setItems(typeDescriptions);
            if (detectedType == null) {
                typeCombo.select(newTypeIdx);
            }
            else {
                // detectedType always comes from fieldTypes, so this index is never -1.
                newTypeIdx = fieldTypes.indexOf(detectedType);
                typeCombo.select(newTypeIdx);
            }
            fieldTypeIndex = typeCombo.getSelectionIndex();
        }
        
        // No selection gives -1; the flag blocks Apply, and the mapping is left unchanged.
        if (newTypeIdx < 0) {
            validationFlags |= TYPE_MISSING_FLAG;
        }
        if (newTypeIdx >= 0) {
            MongoType newType = fieldTypes.get(newTypeIdx);
            FieldSpec newSpec = null;
            
            // Identity test; when the chosen type is the detected one, the container's existing
            // spec is used instead of a new one.
            if (newType == detectedType) { 
                // reuse detected field
                newSpec = detectedField;
            }                
            // A new spec is still built when the name is blank; the name flag set earlier blocks
            // Apply.
            if (newSpec == null) { 
            	// create new field
                newSpec =  new FieldSpec(oldSpec.getParent(), newName, newType);
            }
            
            List applicableTypes = getApplicableMappingTypes(newSpec);
            MongoMappingType oldType = MongoMappingType.forClass(mapping.getClass());
            
            // The kind and settings carry over only for a fresh spec whose applicable kinds
            // include the current kind. A reused detected field always gets FieldMapping.forSpec's
            // default mapping.
            if (detectedType != newType &&  applicableTypes.contains(oldType)) {
                FieldMapping newMapping = oldType.createMongoMapping(newSpec);
                newMapping.setParent(mapping.getContainer());
                newMapping.copyFrom(mapping);
                mapping = newMapping;
            }
            else {
                FieldMapping defaultMapping = FieldMapping.forSpec(newSpec);
                defaultMapping.setParent(mapping.getContainer());
                mapping = defaultMapping;
            }

            // Set after any copyFrom, so the checkbox decides the mismatch warning.
            boolean warnOnMismatch = warnMismatchButton.getSelection();
            mapping.setWarnOnMismatch(warnOnMismatch);
            
            updateWarnButton();
            
            // Only explicit type changes reset a column mapping's child to null; name edits keep
            // it.
            if (isTypeChange && mapping instanceof AbstractColumnMapping) {
                ((AbstractColumnMapping)mapping).assignChild(null);
            }

            refreshMappingControls();
            refreshRelationships();            
        }
        
        // Runs even when no type is selected, so the missing-type message appears.
        updateValidation();
    }

    /**
     * Called once from afterCreate. fieldTypes must be set before detectField and
     * getFieldTypeNames, which both read it.
     */
    private void populateControls() {
        FieldSpec fieldSpec = mapping.getSpec();
                        
        String fieldName = fieldSpec.getName();
        String[] fieldNames = getFieldNames();
        nameCombo.setItems(fieldNames);
        // Fires the modify listener, which does nothing because initialized is still false.
        nameCombo.setText(fieldName);

        fieldTypes = getFieldTypes();
        detectField();
        String[] fieldTypeNames = getFieldTypeNames();
        typeCombo.setItems(fieldTypeNames);
        // If the spec's type is not in fieldTypes, indexOf gives -1, SWT ignores it and no type is
        // selected.
        typeCombo.select(fieldTypes.indexOf(fieldSpec.getType()));
        fieldTypeIndex = typeCombo.getSelectionIndex();

        warnMismatchButton.setSelection(mapping.isWarnOnMismatch());

        // Without a container, name, type and auto-type controls are disabled, so only the
        // mapping-kind and relationship editors stay in play.
        boolean haveContainer = mapping.getContainer() != null;
        nameCombo.setEnabled(haveContainer);
        typeCombo.setEnabled(haveContainer);
        autoTypeButton.setEnabled(haveContainer);

        updateWarnButton();
    }
    
    /**
     * Mismatch warnings can only be toggled with a container and a type other than MIXED.
     */
    final void updateWarnButton() {
        FieldSpec fieldSpec = mapping.getSpec();
        boolean haveContainer = mapping.getContainer() != null;
        boolean notMixed = fieldSpec.getType() != ScalarSchemaType.MIXED;
        warnMismatchButton.setEnabled(haveContainer && notMixed);
    }

    /**
     * Empty array when there is no container. Otherwise the container's field names in its own
     * order, duplicates kept.
     */
    private String[] getFieldNames() {
        String[] result = new String[0];
        ContainerMapping container = mapping.getContainer();
        if (container != null) {
            List names = container.getFieldSpecs().stream()
                    .map(FieldSpec::getName)
                    .collect(Collectors.toList());
                            
            result = (String[])names.toArray(new String[names.size()]);
        }
        return result;
    }
        
    /**
     * One label per fieldTypes entry in the same order, so combo and list indexes match. The
     * detected entry gets " [DETECTED]"; for example, a detected NUMBER_INT at index 3 changes
     * only label 3.
     */
    private String[] getFieldTypeNames() {
        String[] result = fieldTypes.stream()
                .map(MongoType::getType)
                .map(FieldType::toString)
                .collect(Collectors.toList())
                .toArray(new String[fieldTypes.size()]);
        int detectedType2 = fieldTypes.indexOf(detectedType);
        if (detectedType2 != -1) {
            result[detectedType2] += " [DETECTED]";
        }
        return result;
    }
                        
    /**
     * Looks up the first container field whose name equals the trimmed name text, but only while
     * auto-typing is checked. It then takes the first fieldTypes entry with the same FieldType. It
     * returns whether the detected spec object differs from the previous one: typing from no match
     * to a match gives true, typing on past it gives true again, and moving between names that do
     * not match gives false.
     */
    private boolean detectField() {
        String newName = StringUtils.trimToEmpty(nameCombo.getText());
        FieldSpec newSpec = null;
        
        ContainerMapping container = mapping.getContainer();
        if (container != null) {
            Optional found = container.getFieldSpecs().stream()
                .filter(field -> newName.equals(field.getName()))
                .findFirst();

            if (autoTypeButton.getSelection()) {
                newSpec = (FieldSpec)found.orElse(null);
            }
        }
        
        FieldSpec oldField = null;
        MongoType oldType = null;
        
        if (newSpec != null) {
            FieldType oldFieldType =  newSpec.getType().getType();
            // Matching is by FieldType, not by MongoType instance, so the detected type is always
            // an element of fieldTypes.
            Optional found = fieldTypes.stream()
                    .filter(field -> Objects.equals(field.getType(), oldFieldType))
                    .findFirst();
            if (found.isPresent()) {
                oldField = newSpec;
                oldType = (MongoType)found.get();
            }
        }
        
        FieldSpec previousField = detectedField;
        
        detectedField = oldField;
        detectedType = oldType;
        
        return oldField != previousField;
    }
    
    /**
     * Each panel is created once and reused; switching kinds only changes the stack's top control.
     */
    private void createMappingEditors(Composite pane) {
        mappingEditors = new HashMap();
        mappingEditors.put(MongoMappingType.PRIMITIVE, new ColumnMappingComposite(pane));
        mappingEditors.put(MongoMappingType.OBJECT, new EmbeddedObjectMapPanel(pane));
        mappingEditors.put(MongoMappingType.ARRAY_ELEMENTS_TO_ROWS, new IndexColumnEditor(pane));
        mappingEditors.put(MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS, new ArrayMappingPanel(pane));
        mappingEditors.put(MongoMappingType.SCHEMA, new CollectionMappingPanel(pane));
    }
    
    /**
     * The relationship list is refreshed as well, because applicable relationship kinds depend on
     * the mapping's class.
     */
    protected void onMappingTypeChanged() {
        if (!initialized) {
            return;
        }
        changeMappingType();
        showMappingEditor();
        refreshRelationships();
    }
    
    /**
     * Creates a fresh mapping of the chosen kind for the same spec. Settings of the previous
     * mapping are not carried over, except the mismatch warning, which follows the checkbox.
     */
    private void changeMappingType() {
        // -1 (no selection) leaves the mapping unchanged but still runs validation.
        int index = mappingCombo.getSelectionIndex();
        if (index >= 0) {
            MongoMappingType type = mappingTypes.get(index);
            FieldMapping newMapping = type.createMongoMapping(mapping.getSpec());    
            // The new mapping is parented to the original's container, not to that of the replaced
            // copy.
            newMapping.setParent(originalMapping.getContainer());
            newMapping.setWarnOnMismatch(warnMismatchButton.getSelection());
            
            mapping = newMapping;
            
            // Re-attaches the relationship chosen in the relationship combo, taken from its editor
            // panel, to the new mapping.
            applyRelationship();
        }
        updateValidation();
    }
        
    private void refreshMappingControls() {
        updateMappingTypes();
        showMappingEditor();
    }
    
    private void updateMappingTypes() {
        mappingTypes = getApplicableMappingTypes(mapping.getSpec());
        mappingCombo.setItems(mappingTypes.stream().map(MongoMappingType::getDisplayText).toArray(String[]::new));
        MongoMappingType currentType = MongoMappingType.forClass(mapping.getClass());
        int index = mappingTypes.indexOf(currentType);
        mappingCombo.select(index);
        mappingTypeIndex = index;
        mappingCombo.setEnabled(mapping.getContainer() != null);
    }

    /**
     * Shows the panel for the mapping's actual class and loads the mapping into it. If the class
     * has no mapping kind, the whole area is hidden. layout(true) is needed for the StackLayout to
     * show the new top control.
     */
    private void showMappingEditor() {
        MongoMappingType type = MongoMappingType.forClass(mapping.getClass());
        if (type != null) {
            MappingDetailBase editor = (MappingDetailBase)mappingEditors.get(type);
            mappingLayout.topControl = editor;
            editor.setValue(mapping);
            mappingComposite.setVisible(true);
            mappingComposite.layout(true);
        }
        else {
            mappingComposite.setVisible(false);
            mappingComposite.layout(true);
        }
    }
    
    private void createRelationshipEditors(Composite pane) {
        relationshipEditors = new HashMap();
        relationshipEditors.put(RelationshipType.EMBED, new ParentTableMappingEditor(pane));
        relationshipEditors.put(RelationshipType.LINK_ON_CHILD, new ForeignKeyPanel(pane));
        relationshipEditors.put(RelationshipType.LINK_ON_PARENT, new ForeignKeyNameEditor(pane));
        relationshipEditors.put(RelationshipType.DETACH, new NewTableOption(pane));
    }
    
    /**
     * Applies a fresh relationship of the chosen kind, then shows its editor.
     */
    protected void onRelationshipTypeChanged() {
        if (!initialized) {
            return;
        }
        changeRelationship();
        showRelationshipEditor();
    }
    
    /**
     * Uses the current value of the chosen kind's editor panel. A MaskingUnit takes it as a
     * LinkMapping and a MappingSource as a MappingVisitor, with the first case tried first. If
     * neither pairing applies, the mapping is left as is.
     */
    private void applyRelationship() {
        int index = relationshipCombo.getSelectionIndex();
        if (index >= 0) {
            RelationshipType type = relationshipTypes.get(index);
            Class relationshipClass = type.getRelationshipClass();            
            if (mapping instanceof MaskingUnit && LinkMapping.class.isAssignableFrom(relationshipClass)) {
                MaskingUnit visitable = (MaskingUnit)mapping;
                visitable.accept((LinkMapping)((OptionBase)relationshipEditors.get(type)).get());
            }       
            else if (mapping instanceof MappingSource && MappingVisitor.class.isAssignableFrom(relationshipClass)) {
                MappingSource mappingSource = (MappingSource)mapping;
                mappingSource.accept((MappingVisitor)((OptionBase)relationshipEditors.get(type)).get());
            }
        }
    }
    
    /**
     * Same dispatch as applyRelationship, but with a new relationship from createRelationship, so
     * earlier relationship settings are not kept.
     */
    private void changeRelationship() {
        int index = relationshipCombo.getSelectionIndex();
        if (index >= 0) {
            RelationshipType type = relationshipTypes.get(index);
            Class relationshipClass = type.getRelationshipClass();            
            if (mapping instanceof MaskingUnit && LinkMapping.class.isAssignableFrom(relationshipClass)) {
                Relationship relationship = type.createRelationship();
                MaskingUnit visitable = (MaskingUnit)mapping;
                visitable.accept((LinkMapping)relationship);
            }
            else if (mapping instanceof MappingSource && MappingVisitor.class.isAssignableFrom(relationshipClass)) {
                Relationship relationship = type.createRelationship();
                MappingSource mappingSource = (MappingSource)mapping;
                mappingSource.accept((MappingVisitor)relationship);
            }
        }
        updateValidation();
    }
    
    private void refreshRelationships() {
        updateRelationshipTypes();
        showRelationshipEditor();
    }
    
    /**
     * The mapping's class must have a MongoMappingType, since its mapping class is read without a
     * null check. The combo lists the relationship kinds applicable to that class and selects the
     * current relationship's kind. With no relationship, or an inapplicable one, the selection is
     * cleared. The combo is disabled when the list is empty or there is no container.
     */
    private void updateRelationshipTypes() {
        MongoMappingType mappingClass2 = MongoMappingType.forClass(mapping.getClass());
        Relationship relationship = mapping.getRelation();
        RelationshipType currentType = null;
        if (relationship != null) {
            currentType = RelationshipType.forClass(relationship.getClass());
        }
        relationshipTypes = getApplicableRelationshipTypes(mappingClass2.getMappingClass());
        relationshipCombo.setItems(relationshipTypes.stream().map(RelationshipType::getDisplayText).toArray(String[]::new));
        int index = relationshipTypes.indexOf(currentType);
        if (index < 0) {
            relationshipCombo.select(-1);
            showRelationshipEditor();
        }
        else {
            relationshipTypeIndex = index;
            relationshipCombo.select(index);
        }
        relationshipCombo.setEnabled(!relationshipTypes.isEmpty() && mapping.getContainer() != null);
    }
    
    /**
     * Follows the mapping's actual relationship rather than the combo, hiding the area when there
     * is none.
     */
    private void showRelationshipEditor() {
        Relationship relationship = mapping.getRelation();
        RelationshipType type = null;
        if (relationship != null) {
            type = RelationshipType.forClass(relationship.getClass());
        }
        if (type != null) {
            OptionBase editor = (OptionBase)relationshipEditors.get(type);
            relationshipLayout.topControl = editor;
            editor.setValue(mapping.getRelation());
            relationshipComposite.setVisible(true);
            relationshipComposite.layout(true);
        }
        else {
            relationshipComposite.setVisible(false);
            relationshipComposite.layout(true);
        }
    }
    
    /**
     * Fixed order that defines the type combo's indexes: MIXED first, then 17 more scalar types,
     * then the array and object types, which are created anew on each call, 20 entries in all.
     */
    private static List<MongoType> getFieldTypes() {
        List<MongoType> items = new ArrayList<>();
                
        items.add(ScalarSchemaType.MIXED);
        items.add(ScalarSchemaType.STRING);
        items.add(ScalarSchemaType.NUMBER);
        items.add(ScalarSchemaType.NUMBER_INT);
        items.add(ScalarSchemaType.NUMBER_LONG);
        items.add(ScalarSchemaType.NUMBER_DECIMAL);
        items.add(ScalarSchemaType.BOOLEAN);
        items.add(ScalarSchemaType.DATE);
        items.add(ScalarSchemaType.TIMESTAMP);
        items.add(ScalarSchemaType.BINARY);
        items.add(ScalarSchemaType.OBJECT_ID);
        items.add(ScalarSchemaType.REGEX);
        items.add(ScalarSchemaType.DBREF);
        items.add(ScalarSchemaType.CODE);
        items.add(ScalarSchemaType.CODE_WITH_SCOPE);
        items.add(ScalarSchemaType.MIN_KEY);
        items.add(ScalarSchemaType.MAX_KEY);
        items.add(ScalarSchemaType.SYMBOL);

        items.add(ArraySchemaType.create());
        items.add(ObjectSchemaType.create());
      
        return items;
    }
    
    /**
     * Keeps the enum's declaration order, so combo order is stable.
     */
    private static List<MongoMappingType> getApplicableMappingTypes(FieldSpec spec) {
        return Arrays.stream(MongoMappingType.values())
                .filter(type -> type.isApplicableFor(spec))
                .collect(Collectors.toList());
    }
        
    private static List<RelationshipType> getApplicableRelationshipTypes(Class mappingClass) {
        return Arrays.stream(RelationshipType.values())
                .filter(type -> type.isApplicableFor(mappingClass))
                .collect(Collectors.toList());
    }

    /**
     * Order matters: populateControls sets fieldTypes and the name and type combos before the
     * mapping and relationship combos are filled. initialized becomes true last, so only later
     * user edits reach the handlers.
     */
    @Override
    protected void afterCreate() {
        initialized = false;
        validationFlags = 0;
        populateControls();
        refreshMappingControls();
        refreshRelationships();
        updateValidation();
        initialized = true;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The default OK button is labelled Apply; updateValidation enables or disables it.
        createButton(parent, IDialogConstants.OK_ID, "Apply", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }
}
