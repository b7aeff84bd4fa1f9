package app.eldanex.gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.index.util.CaseFirst;
import app.eldanex.gui.index.util.CollationAlternate2;
import app.eldanex.gui.index.util.CollationValidator;
import app.eldanex.gui.index.util.MaxVariable;
import app.eldanex.gui.index.util.StrengthLevel;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The {@link CollationOptionsComposite} is a GUI component for creating MongoDB
 * collation options. It provides various combo-box options to choose from.
 * 
 * <em>Note:</em> user must add a {@link #addDocumentListener(Consumer)} to receive
 * the notification when the user has made a change to the combo boxes.
 *
 */
public final class CollationOptionsComposite extends Composite implements StatefulObject {

   /** The check-box that toggles use of a collation document. */
   final Button customCollationCheckbox;

   /** Stores current state on whether to use custom collation. */
   boolean useCustomCollation = false;

   /** The Document that represents the state of the combo boxes. */
   final Document collationDocument = new Document();

   /** Set of listeners to notify when the collation document changes. */
   private final Set<Consumer<Optional<Document>>> documentListeners = new HashSet<>();

   /** Set of listeners to notify when the state is refreshed by setCollationDocument(). */
   final Set<Runnable> refreshListeners = new HashSet<>();

   /** A flag set to true if user modifies a combo box in the GUI. */
   private boolean userEdited;

   /**
    * Composite which holds combo boxes. It is separated so that it can be
    * enabled or disabled by the checkbox.
    */
   private final Composite optionsArea;

   /** Runnable to fire when giving overall focus to this Composite. */
   private final Runnable overallFocus;

   /** A List of ComboField Java classes that wrap a combo box with a label into a row. */
   private final List<ComboField> fieldRows;

   /** Name of the component used for state management. */
   private static final String COMPONENT_NAME = "CollationOptionsComposite";

   /**
    * Create the composite, restoring it from saved state when available.
    * @param parent The parent composite.
    * @param style The style to apply.
    * @param overallFocus Runnable to fire when focus shifts to this overall composite.
    * @return The composite.
    */
   public static CollationOptionsComposite create(Composite parent, int style, Runnable overallFocus) {
      // Pass the constructor arguments by name so a saved state can be restored through the
      // private state constructor.
      KeyValues initVals = new KeyValues("parent", parent, "style", style, "overallFocus", overallFocus);
      CollationOptionsComposite rv = (CollationOptionsComposite) StatefulObject.instantiateByKey(CollationOptionsComposite.class, initVals);
      // A null result means there was no saved state to restore, so a fresh composite is built and
      // activated instead.
      if (rv == null) {
         rv = new CollationOptionsComposite(parent, style, overallFocus);
         rv.activate();
      }
      return rv;
   }
   
   /**
    * Without an overall-focus runnable, fireOverallFocus does nothing.
    */
   public CollationOptionsComposite(Composite parent, int style) {
      this(parent, style, null);
   }

   /**
    * Construct a {@link CollationOptionsComposite}.
    * @param parent The parent composite.
    * @param style The style to apply.
    * @param overallFocus Runnable to fire when focus shifts to this overall composite.
    */
   private CollationOptionsComposite(Composite parent, int style, Runnable overallFocus) {
      super(parent, style);
      this.overallFocus = overallFocus;
      this.setLayout(GridLayoutBuilder.create().marginSize(0, 8).columns(2).build());

      // The checkbox must exist before optionsArea is created, because the two-column layout
      // places children in creation order.
      this.customCollationCheckbox = SwtUtils.createButton(this);
      customCollationCheckbox.setText("Use custom collation");
      customCollationCheckbox.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
      customCollationCheckbox.addFocusListener(new FocusGainedListener(this));
      customCollationCheckbox.addSelectionListener(new ApplySelectionListener(this));

      this.optionsArea = new Composite(this, SWT.NONE);
      customCollationCheckbox.addSelectionListener(new SelectionRefreshListener(this));
      
      // Runs after setCollationDocument changes useCustomCollation, keeping the checkbox and field
      // enablement in step with it.
      refreshListeners.add(() -> {
         customCollationCheckbox.setSelection(useCustomCollation);
         updateFieldsEnabled();
      });

      optionsArea.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
      optionsArea.setLayout(GridLayoutBuilder.create().marginSize(20, 5).columns(2).build());

      // The ComboFields add their label and combo to optionsArea in construction order, so the
      // order below is the on-screen row order.
      this.fieldRows = new LinkedList<>();
      ComboField locale = new ComboField(this, optionsArea, "Locale:", "locale", CollationValidator.LOCALES,
            "locale");
      ComboField strength = new ComboField(this, optionsArea, "Strength:", "strength",
            StrengthLevel.getStrengthMapForDropDownOptions(), "strength");
      ComboField caseLevel = new ComboField(this, optionsArea, "Use Case-Level:", "caseLevel", tristateOptions(),
            "caseLevel");
      ComboField caseFirst = new ComboField(this, optionsArea, "Case-First:", "caseFirst",
            CaseFirst.getCaseFirstMapForDropdown(), "caseFirst");

      ComboField numericOrdering = new ComboField(this, optionsArea,
            "Numeric Ordering:", "numericOrdering", tristateOptions(), "numericOrdering");
      
      ComboField alternate = new ComboField(this, optionsArea, "Alternate:", "alternate",
            CollationAlternate2.getAlternateMapForDropdown(), "alternate");
      
      ComboField maxVariable = new ComboField(this, optionsArea, "Max-Variable:", "maxVariable",
            MaxVariable.getMaxVariableMapForDropDown(), "maxVariable");

      ComboField backwards = new ComboField(this, optionsArea, "Backwards:", "backwards", tristateOptions(),
            "backwards");

      ComboField normalization = new ComboField(this, optionsArea, "Normalization:", "normalization",
            tristateOptions(), "normalization");
      
      // This list order is the order that enabling, loading and getCollationParams walk the rows.
      fieldRows.add(locale);
      fieldRows.add(strength);
      fieldRows.add(caseLevel);
      fieldRows.add(caseFirst);
      fieldRows.add(numericOrdering);
      fieldRows.add(alternate);
      fieldRows.add(maxVariable);
      fieldRows.add(backwards);
      fieldRows.add(normalization);
      
      // The fields start disabled, because useCustomCollation is false until a state or document
      // sets it.
      updateFieldsEnabled();
   }
   
   /**
    * Set whether the fields are enabled according to whether a custom collation is in use.
    */
   final void updateFieldsEnabled() {
      // Only the combo rows are toggled; the checkbox stays enabled so the user can turn custom
      // collation back on.
      for (ComboField fieldRow: fieldRows) {
         fieldRow.setEnabled(useCustomCollation);
      }      
   }
   
   /**
    * Create a {@link CollationOptionsComposite} from a {@link CollationState}.
    * @param state The state to apply.
    * @param initVals Key-values with settings.
    */
   private CollationOptionsComposite(CollationState state, KeyValues initVals) {
      this((Composite) initVals.get("parent"), (Integer) initVals.get("style"),
            (Runnable) initVals.get("overallFocus"));
      
      // A missing flag leaves the default false, so older saved states with no flag open without a
      // custom collation.
      if (state.get("useCustomCollation") != null) {
         this.useCustomCollation = (Boolean) state.get("useCustomCollation");
      }
      
      // Version 1 states store the control values themselves, so the combos are registered and
      // captured instead of selected by index.
      if (state.getVersion() == 1) {
         // Legacy version
         this.fieldRows.forEach(r -> bindControl(r.combo, r.settingName));
         // Capturing must follow registration, since only registered controls are captured.
         captureControls();
      } else {
         // Newer version stores the combo selection indexes
         loadCollationParams(state);   // <= note that this notifies the combo selection listeners
      }
      
      // This is set after loading so the checkbox and enablement reflect the restored flag, not
      // whatever the listeners left.
      customCollationCheckbox.setSelection(this.useCustomCollation);
      this.updateFieldsEnabled();
   }
   
   /**
    * Set the user edited flag.
    */
   final void markUserEdited() {
      userEdited = true;
   }
      
   /**
    * Load new-style collation parameters into combo boxes and fire the
    * selection listeners of each combo box.
    * @param collationState The collation state to load.
    */
   void loadCollationParams(CollationState collationState) {
      // A null map leaves every combo at its current selection; a setting missing from a present
      // map selects index 0.
      Map collationParams = (Map)collationState.get("collationParams");
      if (collationParams != null) {
         fieldRows.stream()
            .forEach(r -> {
               // Index 0 is the first dropdown entry; for the tri-state rows that is "(not set)".
               r.combo.select((collationParams.get(r.settingName) != null) ? (Integer)collationParams.get(r.settingName) : 0);
               r.combo.notifyListeners(SWT.Selection, null);
            });         
      }
   }
   
   /**
    * Fire the overall focus Runnable.
    */
   final void fireOverallFocus() {
      if (overallFocus != null) {
         overallFocus.run();
      }
   }

   /**
    * Make a map for the tri-state options of false, true and not set.
    * 
    * @return The tri-state options map to populate the control.
    */
   private Map tristateOptions() {
      // A LinkedHashMap keeps insertion order, so "(not set)" stays first and is index 0, the
      // default chosen on load.
      Map rv = new LinkedHashMap<>(); 
      // The "(not set)" option maps to an empty string instead of a Boolean.
      rv.put("(not set)", "");
      rv.put("false", Boolean.FALSE);
      rv.put("true", Boolean.TRUE);
      return rv;
   }

   /**
    * Get the {@link Document} which holds fields corresponding to the current
    * combo box settings.
    * 
    * @return The collation {@link Document}. If an optional is returned, then
    *         it can only hold a {@link Document}, but if an empty optional is
    *         returned then it means that no collation has been chosen because
    *         the checkbox hasn't been set, or the integrity test failed.
    */
   public Optional<Document> getCollationDocument() {
      // The document is rebuilt from its own JSON so the caller gets a separate copy, not the live
      // field.
      if (useCustomCollation) {
         // Integrity test for the serialization: the document must survive sanitizing unchanged.
         Document originalDocument = Document.parse(collationDocument.toJson());
         // If sanitizing would drop or change any field, no collation is returned at all, rather
         // than one the combos do not match.
         if (!originalDocument.equals(Document.parse(sanitizeDocument(originalDocument).toJson()))) {
            Logger.error("Integrity test for collation document serialization failed.");
            return Optional.empty();
         }
         return Optional.of(originalDocument);
      } else {
         return Optional.empty();
      }
   }
   
   /**
    * Notify all refresh listeners that the document changed.
    */
   private void notifyRefreshListeners() {
      refreshListeners.forEach(r -> r.run());
   }

   /**
    * Notify document listeners that an event occurred.
    */
   final void notifyDocumentListeners() {
      Optional<Document> optionalDocument = getCollationDocument();
      documentListeners.forEach(l -> l.accept(optionalDocument));
   }
      
   /**
    * @return True if the user edited the GUI directly to set values.
    */
   public boolean isUserEdited() {
      return userEdited;
   }

   /**
    * Add a listener to be notified when the collation document changes.
    * 
    * The {@link Optional} passed to the consumer will be empty if no
    * collation should be used.
    * 
    * @param changeListener The listener to notify.
    */
   public void addDocumentListener(Consumer<Optional<Document>> changeListener) {
      this.documentListeners.add(changeListener);
   }

   /**
    * Sets the state of the collation options Composite to correspond with the
    * given JSON Document.
    * 
    * @param document The {@link Document} with fields that should correspond to
    *           options in the collation state. If present, document keys will be
    *           validated and sanitized to only include valid ones. If null, no
    *           custom collation is used.
    */
   public void setCollationDocument(Document document) {
      // Cleared first so keys from an earlier document never survive into the new one.
      this.collationDocument.clear();
      if (document != null) {
         this.useCustomCollation = true;
         // Only fields that pass sanitizeDocument are kept; unknown or invalid keys are dropped
         // without notice.
         this.collationDocument.putAll(sanitizeDocument(document));
      } else {
         this.useCustomCollation = false;
      }
      // State is saved before listeners run, so a listener reading saved state sees the new
      // document.
      saveOwnState();
      notifyRefreshListeners();
      notifyDocumentListeners();
   }
   
   /**
    * Utility method to strip String values of quotes.
    * @param s The input String
    * @return The same string with quotes stripped.
    */
   public static String stripQuotes(String s) {
      // Quote characters are removed from both ends only; for example "'en'" becomes "en" and a
      // quote inside the text is kept.
      return StringUtils.strip(s, "'\"");
   }
   
   /**
    * Sanitizes the input {@link Document} to only include valid fields.
    * 
    * @param document The {@link Document} to sanitize, eliminating any invalid
    *           fields.
    * @return The sanitized {@link Document}, which includes the fields with values 
    *           from the original document that are found to be valid.
    */
   private Document sanitizeDocument(Document document) {
      // Fields are copied one by one into a new document, so the input document is never modified.
      Document updated = new Document();
      Optional.ofNullable(document.getString("locale")).ifPresent(l -> {
         // Can come in quoted, or not. Solve this by stripping the quotes, then we can store it in the Document
         // without the quotes!
         String strippedLocale = stripQuotes(l);
         if (CollationValidator.LOCALES.containsValue(strippedLocale)) {
            updated.put("locale", strippedLocale);
         }
      });
      // An out-of-range strength is dropped instead of clamped.
      Optional.ofNullable(document.getInteger("strength")).ifPresent(s -> {
         if (StrengthLevel.hasStrength(s)) {
            updated.put("strength", s);
         }
      });
      Optional.ofNullable(document.getString("caseFirst")).ifPresent(c -> {
         // Can come in quoted, or not. Solve this by stripping the quotes, then we can store it in the Document
         // without the quotes!
         String strippedCaseFirst = stripQuotes(c);
         if (CaseFirst.hasCaseFirst(strippedCaseFirst)) {
            updated.put("caseFirst", strippedCaseFirst);
         }
      });
      // Boolean fields need no value check, since any Boolean is valid for them.
      Optional.ofNullable(document.getBoolean("caseLevel")).ifPresent(c -> {
            updated.put("caseLevel", c);
      });
      Optional.ofNullable(document.getBoolean("numericOrdering")).ifPresent(numericOrdering -> {
         updated.put("numericOrdering", numericOrdering);
      });
      Optional.ofNullable(document.getString("alternate")).ifPresent(a -> {
         String strippedAlternate = stripQuotes(a);
         if (CollationAlternate2.hasAlternate(strippedAlternate)) {
            updated.put("alternate", strippedAlternate);
         }
      });
      Optional.ofNullable(document.getString("maxVariable")).ifPresent(m -> {
         String strippedMaxVariable = stripQuotes(m);
         if (MaxVariable.hasMaxVariable(strippedMaxVariable)) {
            updated.put("maxVariable", strippedMaxVariable);
         }
      });
      Optional.ofNullable(document.getBoolean("backwards")).ifPresent(b -> {
         updated.put("backwards", b);
      });
      Optional.ofNullable(document.getBoolean("normalization")).ifPresent(n -> {
         updated.put("normalization", n);
      });

      return updated;
   }

   /**
    * Get the column widths of the options composite.
    * @return Array of column widths
    */
   public int[] getColumnWidths() {
      // Index 0 holds the widest label and index 1 holds the widest combo among the option rows.
      int[] rv = new int[] {0, 0};
      for (Control child: optionsArea.getChildren()) {
         if (child instanceof Label) {
            // A hint of -1 in both directions asks for the control's preferred size.
            rv[0] = Math.max(rv[0], child.computeSize(-1, -1).x);
         } else if (child instanceof Combo) {
            rv[1] = Math.max(rv[1], child.computeSize(-1, -1).x);
         }
      }
      return rv;
   }
   
   /**
    * Set the column widths of the options composite.
    * @param widths Array of column widths
    */
   public void setColumnWidths(int[] widths) {
      // The array needs at least two entries: index 0 for labels and index 1 for combos.
      for (Control child: optionsArea.getChildren()) {
         if (child instanceof Label) {
            child.setLayoutData(LayoutDataBuilder.create().hint(widths[0], -1).build());
         } else if (child instanceof Combo) {
            child.setLayoutData(LayoutDataBuilder.create().grab(true, false).hint(widths[1], -1).build());
         }
      }
   }
   
   /**
    * Set the width of all combo boxes.
    * @param width The new width
    */
   public void setComboWidth(int width) {
      for (Control child: optionsArea.getChildren()) {
         if (child instanceof Combo) {
            child.setLayoutData(LayoutDataBuilder.create().grab(true, false).hint(width, -1).build());
         }
      }
   }
   
   /**
    * Disables (grays out) all combo box fields.
    */
   public void disableAll() {
      // Unlike setAllEnabled(true), re-enabling after this must also take useCustomCollation into
      // account.
      customCollationCheckbox.setEnabled(false);
      for (ComboField fieldRow: fieldRows) {
         fieldRow.setEnabled(false);
      }
   }
   
   /**
    * Sets all combo box fields to be enabled or disabled as specified.
    * @param enabled True if enabled, otherwise false.
    */
   public void setAllEnabled(boolean enabled) {
      customCollationCheckbox.setEnabled(enabled);
      for (ComboField fieldRow: fieldRows) {
         fieldRow.setEnabled(enabled);
      }
   }

   /**
    * @return The key under which the state of this composite is stored.
    */
   public static String getSubordinateStateKey() {
      return "collationOptionsComposite";
   }
   
   /**
    * Retrieve the collation parameters stored as selection indexes of the
    * dropdown controls, keyed by setting name.
    * 
    * @return Map of field name to index position of the control for the settings.
    */
   public Map getCollationParams() {
      // The map holds indexes, not values; loadCollationParams reads it back by those same
      // indexes.
      Map rv = new HashMap<>();
      fieldRows.stream()
         .forEach(r -> {
            rv.put(r.settingName, r.getSelectedIndex());
         });
      return rv;
   }

   /**
    * Capture current state of the collation options composite.
    * @return CollationState object from current settings.
    */
   public final CollationState toState() {
      // The flag and the combo indexes together are enough for the newer-version branch of the
      // state constructor to rebuild this composite.
      CollationState rv = new CollationState();
      rv.put2("useCustomCollation", useCustomCollation);
      rv.put2("collationParams", getCollationParams());
      return rv;
   }

   @Override
   public AppState captureState() {
      return toState();
   }

   /** Builds a panel from its saved state. */
   static CollationOptionsComposite fromState(CollationState state, KeyValues initVals) {
      return new CollationOptionsComposite(state, initVals);
   }
}
