/*
 * Static helpers shared by the data masking screens, tasks and export/import jobs. They build
 * confirmation text and trial-limit dialogs from lists of DataMaskingUnit, ExportItem or
 * ImportUnit. They create the command controllers that the masking editor's undoable actions are
 * registered in, and translate those actions back into labels through a class-keyed map. The
 * remaining helpers handle document paths, "_id" insertion, run summaries, field (de)serialisation
 * and small SWT widget updates. The only shared state is documentLimit, which every limit dialog
 * reads at the time it is shown.
 */
package app.task2;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license2.DebugSettings;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CommandController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingNode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingFieldAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskInPlaceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypesAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.NewConfigAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMappingsAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.SourceChangeAction;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionInfo;
import t3.eldanex.gui.migration.FormLayouts;
import t3.eldanex.gui.migration.UnitLoader;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.export.task.ExportItem;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.sqlexport.schema.ObjectSchemaType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class DataMaskingUtils {
	/**
	 * Looked up by the exact runtime class of an action, so subclasses get no label. Ten pairs is
	 * the most Map.of accepts; more need Map.ofEntries.
	 */
	private static final Map<Class<?>, String> commandLabels = Map.of(
		NewConfigAction.class, "Reset Configuration",
		MaskTypesAction.class, "Edit Masking",
		MoveUpAction.class, "Move Up Masking",
		MoveDownAction.class, "Move Down Masking",
		RemoveMappingsAction.class, "Remove Masking",
		SourceChangeAction.class, "Change Source",
		ChangeTargetAction.class, "Change Target",
		AddChildAction.class, "Add Child",
		AddSiblingFieldAction.class, "Add Sibling",
		MaskInPlaceAction.class, "In-Place Masking"
	);


	/**
	 * Mutable and read on every dialog call, so a change is seen by the next dialog; formatted
	 * with US grouping, e.g. 1000 becomes "1,000".
	 */
	public static int documentLimit = 1000;

	public static boolean isLicensed() {
		return AppInfo.isLicensed();
	}

	public static void showMaskingLimitDialog(Shell shell) {
		DebugSettings.showTrialMessage(shell, 
				"This data masking is limited to " + NumberFormat.getNumberInstance(Locale.US).format(documentLimit) + " documents per collection/view", 
				edition -> "Your " + edition + " grants you access to all Ultimate features, including Data Masking with a limit of " + NumberFormat.getNumberInstance(Locale.US).format(documentLimit) + " documents per collection/view.\n\nTo mask collections of unlimited size or to learn more about our Ultimate license, get in touch with our Sales team at " 
					+ DocLinks.INSTANCE.getSalesEmail() + ".", "data_masking_documents_limit");
	}
		
	/**
	 * The dialog only appears when the license is present and an Ultimate feature is enabled, at
	 * least one item has a mapping with a masked field, and at least one item is a collection
	 * item.
	 */
	public static void showExportLimitDialog(Shell shell, List<ExportItem> exportItems) {
		showJobLimitDialog(shell, isLicensed() && isUltimateFeatureEnabled(), 
				exportItems.stream().anyMatch(e -> {
					ConfigNode mapping = e.getDataMasking().getMapping();
					return mapping != null && mapping.getMaskedFieldCount() > 0;
				}),
				exportItems.stream().anyMatch(ExportItem::isCollectionItem),
				"Export is limited to ",
				"To export masked collections of unlimited size or to learn more about our Ultimate license",
				"export_job_documents_limit"
			); 
	}
	
	/**
	 * Same as the export check, except the collection-item condition is always true.
	 */
	public static void showImportLimitDialog(Shell shell, List<ImportUnit> importItems) {
		showJobLimitDialog(shell, isUltimateFeatureEnabled()
						&& isLicensed(), 
				importItems.stream().anyMatch(e -> {
					ConfigNode mapping = e.getTarget().getMaskingUnit().getMapping();
					return mapping != null && mapping.getMaskedFieldCount() > 0;
				}),
				true,
				"Import is limited to ",
				"To import masked collections of unlimited size or to learn more about our Ultimate license",
				"import_job_documents_limit"
			); 
	}
	
	/**
	 * All three flags must be true; otherwise nothing is shown.
	 */
	private static void showJobLimitDialog(Shell shell, boolean hasUltimate, boolean hasExportMaskedUnit, boolean hasExportColUnit, String message, String upgradeMessage, String featureName) {
		if(hasExportMaskedUnit && hasUltimate && hasExportColUnit) {
			DebugSettings.showTrialMessage(shell, 
					message + NumberFormat.getNumberInstance(Locale.US).format(documentLimit) + " documents per collection/view", 
					edition -> 
					"Your "+ edition
					+" grants you access to all Ultimate features, including exporting masked collections with a limit of " 
					+ NumberFormat.getNumberInstance(Locale.US).format(documentLimit)
					+ " documents per collection/view.\n\n"
					+ upgradeMessage
					+ ", get in touch with our Sales team at " 
					+ DocLinks.INSTANCE.getSalesEmail() 
					+ ".",
					featureName); }
	}
	
	/**
	 * Keeps the units whose isSameEndpoint is true; buildRunConfirmation reports these as
	 * overwriting their original source.
	 */
	public static List<DataMaskingUnit> filterMaskedUnits(Collection<DataMaskingUnit> units) {
		return units.stream().filter(DataMaskingUnit::isSameEndpoint).collect(Collectors.toUnmodifiableList());
	}
	
	/**
	 * Returns the dialog text paired with a message type id: WARNING when any unit masks in place,
	 * otherwise INFORMATION. For example, 3 units with 1 in place and taskJob true produce text
	 * mentioning the task execution and "1 of which is set to overwrite", plus a warning id.
	 */
	public static Pair buildRunConfirmation(List<DataMaskingUnit> units, boolean taskJob) {
		var text = new StringBuilder();
		List<DataMaskingUnit> maskedUnits = filterMaskedUnits(units);

		var nrUnits = units.size();
		text.append("In total, " + TextUtils2.formatCount(nrUnits, "data masking unit") + " will be run");
		if (taskJob) {
			text.append(" when this task is executed");
		}
		
		if (maskedUnits.size() > 0) {
			// Chooses "is" for exactly one in-place unit and "are" for more.
			text.append(String.format(", %d of which %s set to overwrite their original source. This operation could be destructive", maskedUnits.size(), maskedUnits.size() > 1 ? "are" : "is"));
		}
		text.append(". Would you like to continue?")
		.append(Strings.repeat(System.lineSeparator(), 2))
		.append("Available units can be managed from the Overview tab.");
		
		return Pair.create(text.toString(), maskedUnits.size() > 0 ? MessageType.WARNING.id : MessageType.INFORMATION.id);
	}
	
	/**
	 * Builds a new mutable list on each call: all scalar types first, then one array and one
	 * object type.
	 */
	public static List getSupportedFieldTypes() {
		List supportedTypes = new ArrayList();
		supportedTypes.add(ScalarSchemaType.MIXED);
		supportedTypes.add(ScalarSchemaType.UNDEFINED);
		supportedTypes.add(ScalarSchemaType.OBJECT_ID);
		supportedTypes.add(ScalarSchemaType.DBREF);
		supportedTypes.add(ScalarSchemaType.STRING);
		supportedTypes.add(ScalarSchemaType.NUMBER);
		supportedTypes.add(ScalarSchemaType.NUMBER_INT);
		supportedTypes.add(ScalarSchemaType.NUMBER_LONG);
		supportedTypes.add(ScalarSchemaType.NUMBER_DECIMAL);
		supportedTypes.add(ScalarSchemaType.BOOLEAN);
		supportedTypes.add(ScalarSchemaType.DATE);
		supportedTypes.add(ScalarSchemaType.TIMESTAMP);
		supportedTypes.add(ScalarSchemaType.CODE);
		supportedTypes.add(ScalarSchemaType.CODE_WITH_SCOPE);
		supportedTypes.add(ScalarSchemaType.REGEX);
		supportedTypes.add(ScalarSchemaType.BINARY);
		supportedTypes.add(ScalarSchemaType.SYMBOL);
		supportedTypes.add(ScalarSchemaType.MIN_KEY);
		supportedTypes.add(ScalarSchemaType.MAX_KEY);
		supportedTypes.add(ScalarSchemaType.NULL);
		supportedTypes.add(ArraySchemaType.create());
		supportedTypes.add(ObjectSchemaType.create());

		return supportedTypes;
	}
	
	public static List getAllMaskingMethods() {
		// EnumSet iterates in declaration order, so the list follows the order of the
		// MaskingMethod constants and cannot be modified.
		return EnumSet.allOf(MaskingMethod.class).stream().collect(Collectors.toUnmodifiableList());
	}
	
	/**
	 * Scans with a sample size of 50.
	 */
	public static void openMaskingDialog(Composite parent, Connection3 cd, String db, String col, BiConsumer callback) {
		openMaskingDialogWithSize(50, parent, cd, db, col, callback);
	}
	
	/**
	 * The size is passed as the scan size for the collection; the callback is handed to
	 * UnitLoader.scanCollection unchanged.
	 */
	public static void openMaskingDialogWithSize(int size, Composite parent, Connection3 cd, String db, String col, BiConsumer callback) {
		new UnitLoader(parent)
			.enableArrays()
			.enableNested()
			.scanCollection(cd, db, col, size, callback);
	}
	
	/**
	 * Registers the six editing actions, as in createPartialCommandMap, plus reset, source change,
	 * target change and in-place masking. Each is registered under its class's id constant as
	 * named there.
	 */
	public static CommandController createFullCommandMap(Composite parent) {
		var map = new CommandController();
		map.register(MaskTypesAction.create(parent), MaskTypesAction.uniqueId);
		map.register(MoveUpAction.create(parent), MoveUpAction.instanceId);
		map.register(MoveDownAction.create(parent), MoveDownAction.instanceId);
		map.register(RemoveMappingsAction.create(parent), RemoveMappingsAction.instanceId);
		map.register(AddChildAction.create(parent), AddChildAction.instanceId);
		map.register(AddSiblingFieldAction.create(parent), AddSiblingFieldAction.ID);

		map.register(NewConfigAction.create(parent), NewConfigAction.instanceId);
		
		map.register(SourceChangeAction.create(parent), SourceChangeAction.uniqueId);
		map.register(ChangeTargetAction.create(parent), ChangeTargetAction.instanceId);
		
		map.register(MaskInPlaceAction.create(parent), MaskInPlaceAction.instanceId);
		
		return map;
	}
	
	/**
	 * Registers only the six field-editing actions, without reset, endpoint change or in-place
	 * masking.
	 */
	public static CommandController createPartialCommandMap(Composite parent) {
		var map = new CommandController();
		map.register(MaskTypesAction.create(parent), MaskTypesAction.uniqueId);
		map.register(MoveUpAction.create(parent), MoveUpAction.instanceId);
		map.register(MoveDownAction.create(parent), MoveDownAction.instanceId);
		map.register(RemoveMappingsAction.create(parent), RemoveMappingsAction.instanceId);
		map.register(AddChildAction.create(parent), AddChildAction.instanceId);
		map.register(AddSiblingFieldAction.create(parent), AddSiblingFieldAction.ID);
		
		return map;
	}

	/**
	 * Gets the element with the greatest frequency in a sequence. If several
	 * elements share the highest frequency, the one met first while iterating
	 * the counts wins.
	 *
	 * <p>
	 * Example:
	 * <ul>
	 * <li>sequence 1 1 2 3 would return 1 with highest frequency (2)
	 * <li>sequence 1 2 3 4 would return nothing since no element repeats.
	 * </ul>
	 * </p>
	 *
	 * @return the most frequent element
	 */
	public static <T> Optional<T> getMostCommon(List<T> list) {
		// Counts occurrences; for [a, b, b] the counts become {a=1, b=2}.
		Map<T, Integer> counts = new HashMap<>();
		for (var t : list) {
			counts.put(t, counts.get(t) == null ? 1 : (int) counts.get(t) + 1);
		}

		// Equal sizes mean no element repeats; this also returns empty for an empty list. In the
		// [a, b, b] example the sizes are 2 and 3, so the search continues.
		if (counts.size() == list.size()) {
			return Optional.empty();
		}

		Map.Entry<T, Integer> max = null;
		for (Map.Entry<T, Integer> e : counts.entrySet()) {
			// Strict comparison keeps the earlier entry on a tie. HashMap iteration order is not
			// defined, so which element that is can vary.
			if (max == null || e.getValue() > max.getValue()) {
				max = e;
			}
		}
		return max == null ? Optional.empty() : Optional.of(max.getKey());
	}

	/**
	 * Walks up the getRootNode links and collects field names up to, but not including, the
	 * topmost node, then reverses them. For top R, child a and grandchild b, starting at b gives
	 * [a, b]. The result cannot be modified.
	 */
	public static List getPathNames(MaskingNode mapping) {
		var fields = new ArrayList();
		MaskingNode ancestor = mapping;
		while (ancestor.getRootNode() != null) {
			fields.add(ancestor.getMongoField().getName());
			ancestor = ancestor.getRootNode();
		}

		Collections.reverse(fields);
		return Collections.unmodifiableList(fields);
	}

	/**
	 * Empty when the document has no value at the node's path.
	 */
	public static Optional findPathValue(DocumentField2 doc, MaskingNode current) {
		Objects.requireNonNull(doc);
		Objects.requireNonNull(current);

		return Optional.ofNullable(doc.getByPath(getPathNames(current)));
	}

	/**
	 * Displays a warning to the user about overwriting the original source
	 * collection
	 *
	 * @return true if the user wishes to proceed
	 */
	public static boolean confirmInPlaceOverwrite(Shell shell) {
		// "Yes" is index 0 and counts as proceeding; the default button is "No".
		String title = "Warning: Overwriting Source Collection";
		String message = "Overwriting the source collection can be destructive. When proceeding, Data Masking will be done in place and the original documents will be overwritten. Masking the \"_id\" field will also be disabled.\n\nWould you like to continue?";
		String[] buttons = { "Yes", "No" };
		int defaultIndex = 1;

		// The string key identifies this dialog to showRememberedMessage.
		int response = MessageDialogs.showRememberedMessage(shell, title, message, 4, "DataMaskingUnitTab_inPlaceWarningDialog" , buttons, 0, defaultIndex);
		return response == 0;
	}

	/**
	 * Asks for confirmation when the target is the same as the other endpoint,
	 * i.e. when masking would be done in place.
	 *
	 * @return true if both are equal and the user declined to overwrite the
	 *         source
	 */
	public static boolean confirmCommandChange(Shell shell, CollectionInfo target, CollectionInfo otherInfo) {
		// When the endpoints differ no dialog appears and the change goes ahead; a true result
		// means the caller should stop the change.
		if (target.equals(otherInfo)) {
			return !confirmInPlaceOverwrite(shell);
		}

		return false;
	}

	/**
	 * The consumer runs only when the requirement returns false; any null argument throws
	 * NullPointerException with the given message.
	 */
	public static void enforceRequirement(DocumentField2 doc, Function<DocumentField2, Boolean> requirementFunction,
			Consumer<DocumentField2> consumeFunction) {
		Objects.requireNonNull(doc, "document cannot be null");
		Objects.requireNonNull(requirementFunction, "requirement cannot be null");
		Objects.requireNonNull(consumeFunction, "enforcer cannot be null");
		if (!requirementFunction.apply(doc)) {
			consumeFunction.accept(doc);
		}
	}

	/**
	 * When no "_id" child exists, one with a fresh ObjectId is inserted as the first child; an
	 * existing "_id" is left as is.
	 */
	public static void ensureObjectId(DocumentField2 doc) {
		enforceRequirement(doc, document -> {
			return (document.getChild("_id") != null);
		}, document -> {
			document.insertChild(0, new DocumentField("_id", FieldType.OBJECT_ID, new ObjectId()));
		});
	}
	
	/**
	 * The three per-unit lists line up by index with the order of the units. With two units, one
	 * masking in place, nrUnitsExecuted is 2 and nrUnitsMaskedInPlaceExecuted is 1; the second is
	 * a long, since it comes from Stream.count.
	 */
	public static org.bson.Document buildSummaryDocument(List<DataMaskingUnit> units) {
		var summary = new org.bson.Document();
		summary.put("nrUnitsExecuted", units.size());
		summary.put("nrUnitsMaskedInPlaceExecuted", units.stream().filter(DataMaskingUnit::isSameEndpoint).count());
		summary.put("nrOfFieldsMaskedPerUnit", units.stream()
				.map(DataMaskingUnit::getMapping)
				.map(ConfigNode::getMaskedFieldCount)
				.collect(Collectors.toUnmodifiableList()));
		summary.put("mostCommonMaskedTypePerUnit", units.stream()
				.map(DataMaskingUnit::getMapping)
				.map(ConfigNode::getMostCommonType)
				.map(MongoType::getType)
				.map(FieldType::getDescription)
				.collect(Collectors.toUnmodifiableList()));
		summary.put("mostCommonMaskedMethodPerUnit", units.stream()
				.map(DataMaskingUnit::getMapping)
				.map(ConfigNode::getMostCommonMethod)
				.map(MaskingMethod::getDescription)
				.collect(Collectors.toUnmodifiableList()));
		return summary;
	}

	/**
	 * Builds a two-column row: the left cell is a stack panel holding a name label and a value
	 * label showing masker, and the right cell holds the editor made by controlFn.
	 */
	public static Composite createTechniqueSelector(Composite parent, String masker, Function<Composite, ? extends Control> controlFn) {
		Objects.requireNonNull(controlFn);

		var technique = new Composite(parent, SWT.NONE);
		technique.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0)
				.spacing(10, 10).build());
		technique.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		var stack = new StackLayout();
		var stackPanel = new Composite(technique, SWT.NONE);
		stackPanel.setLayout(stack);

		var labelName = new Label(stackPanel, SWT.LEFT);
		labelName.setText("Data Masking Technique:");
		FormLayouts.fillHorizontal(labelName);
		var labelValue = new Label(stackPanel, SWT.NONE);
		labelValue.setText(masker);
		FormLayouts.fillHorizontal(labelValue);

		var maskerEditor = controlFn.apply(technique);
		FormLayouts.fillHorizontalLeft(maskerEditor);

		// StackLayout shows only its top control, so only the masker value is visible and the
		// "Data Masking Technique:" label stays hidden.
		stack.topControl = labelValue;
		return technique;
	}

	/**
	 * Null or empty text and text within the limit are returned unchanged. Longer text keeps
	 * maxChars - 1 characters plus an ellipsis, so the result is exactly maxChars long: "abcdef"
	 * with 4 gives "abc…". A limit of 0 gives the ellipsis alone.
	 */
	public static String truncate(String text, int maxChars) {
		if (!Strings.isNullOrEmpty(text) && Strings.nullToEmpty(text).length() > maxChars) {
			if (maxChars == 0) {
				return "\u2026";
			}

			return text.substring(0, maxChars - 1) + "\u2026"; // ellipsis
		}

		return text;
	}

	/**
	 * An action without a registered label logs a warning and yields an empty string.
	 */
	public static String translateCommand(UndoableAction command) {
		Objects.requireNonNull(command, "command to be translated cannot be null");

		String labelCommand = commandLabels.get(command.getClass());
		if (labelCommand == null) {
			Logger.warn("No string translation for the requested command was registered.");
			return "";
		}

		return labelCommand;
	}

	/**
	 * Stores the name, the type's string form and isMultiple under "fieldVirtual"; mapToField
	 * reads the same three keys back.
	 */
	public static Map fieldToMap(FieldSpec field) {
		Map map = new HashMap();
		map.put("fieldName", field.getName());
		map.put("fieldType", field.getType().getType().toString());
		map.put("fieldVirtual", field.isMultiple());
		return map;
	}

	/**
	 * Any failure, such as a missing "fieldVirtual" value being unboxed, is logged and returns
	 * null, so callers must handle null. The rebuilt FieldSpec has no parent.
	 */
	public static FieldSpec mapToField(Map map) {
		try {
			var fName = (String) map.get("fieldName");
			var fType = FieldType.fromString((String) map.get("fieldType"));
			boolean fVirtual = (Boolean) map.get("fieldVirtual");
			var temp = FieldSpec.resolveRootType(new DocumentField(fName, fType), false, true);
			return new FieldSpec(null, fName, temp, fVirtual);
		} catch (Exception ex) {
			Logger.error("MongoField could not be deserialized, returning null", ex);
			return null;
		}
	}

	/**
	 * A null or disposed label is ignored. For example, 3 gives "3" plus the pluralized word
	 * "field" and " masked".
	 */
	public static void updateMaskedFieldLabel(Label label, int numMasked) {
		if (SwtUtils.isWidgetDisposedOrNull(label)) {
			return;
		}

		if (numMasked == 0) {
			label.setText("There are currently no masked fields");
		} else {
			label.setText(numMasked + " " + TextUtils2.pluralize("field", numMasked) + " masked");

			// notify listeners that the text changed
			label.notifyListeners(SWT.Modify, null);
		}
	}
	
	/**
	 * True for trial-only or enterprise licenses.
	 */
	public static boolean isUltimateFeatureEnabled() {
		License license = AppInfo.getLicense();
		return (AppInfo.getLicense().isTrialOnly() || license.isEnterprise());
	}
	
	/**
	 * True when some unit has a mapping with at least one masked field; false for an empty list or
	 * when every mapping is null or has none.
	 */
	public static boolean hasAnyMaskedUnit(List<DataMaskingUnit> units) {
		Predicate<DataMaskingUnit> hasMask = unit -> {
			ConfigNode mapping = unit.getMapping();
			return mapping != null && mapping.getMaskedFieldCount() > 0;
		};
		return units.stream().anyMatch(hasMask);
	}
	
	/**
	 * Same test as hasAnyMaskedUnit, for a single unit.
	 */
	public static boolean isMasked(DataMaskingUnit dmu) {
		ConfigNode mapping = dmu.getMapping();
		
		return mapping != null && mapping.getMaskedFieldCount() > 0;
	}

}
