/*
 * Maps a document FieldType to one of three editing forms: an inline table CellEditor, an embedded
 * BaseFieldComposite, or a modal AbstractDocumentDialog. Each method switches on the type and
 * returns null for types it has no case for, so callers must check for null. Every editor gets its
 * own new BsonUtils. Only createCellEditor records telemetry.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.docsview.bson.ObjectIdView;
import t3.utils.docsview.bson.SymbolView;
import t3.utils.docsview.bson.TimestampView;
import t3.utils.docsview.editors2.BooleanValueEditor;
import t3.utils.docsview.editors2.DateValueEditor;
import t3.utils.docsview.editors2.NumberValueEditor;
import t3.utils.docsview.editors2.RawStringEditor;
import t3.utils.docsview.editors2.StringValueEditor;
import t3.utils.docsview.editors3.ArrayEditorDialog;
import t3.utils.docsview.editors3.BinaryCellEditor;
import t3.utils.docsview.editors3.BinaryEditorDialog;
import t3.utils.docsview.editors3.CodeEditorCell;
import t3.utils.docsview.editors3.CodeEditorDialog;
import t3.utils.docsview.editors3.CodeValueCell;
import t3.utils.docsview.editors3.CodeWithScopeEditorDialog;
import t3.utils.docsview.editors3.DBRefCellEditor;
import t3.utils.docsview.editors3.DBRefEditorDialog;
import t3.utils.docsview.editors3.ObjectEditorDialog;
import t3.utils.docsview.editors3.ValueCellFactory;
import t3.utils.docsview.editors3.CodeCellFactory;
import t3.utils.docsview.editors3.GenericValueEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import t3.utils.docsview.fieldeditor.BoundTextField;
import t3.utils.docsview.fieldeditor.ButtonTextField;
import t3.utils.docsview.fieldeditor.ValueSelectorField;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.uuid.BsonUtils;

public class CellEditorFactory
{
   public static CellEditor createCellEditor(FieldType type, Composite parent) {
      // Logged before the switch, so a type with no inline editor, such as ARRAY, is still counted
      // as an edit start.
      TelemetryLogger.INSTANCE.logInlineEditStarted();
      switch (type) {
         case STRING:
            return new StringCellEditor(parent);

         case CODE:
            return new CodeEditorCell(parent, new BsonUtils());

         case BOOLEAN:
            return new ValueEditorPanel(parent);

         case DATE:
            // DATE cells use DateCellEditor, and BOOLEAN cells use ValueEditorPanel.
            return new DateCellEditor(parent);

         // All four numeric types share one ObjectCellEditor; e.g. NUMBER_LONG falls through to
         // the same return as NUMBER.
         case NUMBER:
         case NUMBER_INT:
         case NUMBER_DECIMAL:
         case NUMBER_LONG:
            return new ObjectCellEditor(parent);

         case TIMESTAMP:
            return new GenericValueEditorFactory(parent);

         case CODE_WITH_SCOPE:
            return new CodeValueCell(parent, new BsonUtils());

         case OBJECT_ID:
            return new ValueCellFactory(parent);

         case REGEX:
            return new RegexCellEditor(parent);

         case DBREF:
            return new DBRefCellEditor(parent, new BsonUtils());

         case BINARY:
            return new BinaryCellEditor(parent, new BsonUtils());

         case SYMBOL:
            return new CodeCellFactory(parent);

         // Types with no inline editor, such as ARRAY and OBJECT, end here and yield null; those
         // are reached through createEditorDialog instead.
         default:
         break;
      }
      return null;
   }

   /**
    * Structured types get a ValueSelectorField told its own FieldType; scalar types get a
    * BoundTextField paired with a per-type value view; STRING alone gets a ButtonTextField. Unlike
    * createCellEditor, this logs no telemetry.
    */
   public static BaseFieldComposite createFieldEditor(FieldType type, Composite parent) {

      switch (type) {
         case ARRAY:
            return new ValueSelectorField(parent, FieldType.ARRAY, new BsonUtils());
         case OBJECT:
            return new ValueSelectorField(parent, FieldType.OBJECT, new BsonUtils());

         case DBREF:
            return new ValueSelectorField(parent, FieldType.DBREF, new BsonUtils());

         case BINARY:
            return new ValueSelectorField(parent, FieldType.BINARY, new BsonUtils());

         case REGEX:
            return new ValueSelectorField(parent, FieldType.REGEX, new BsonUtils());

         case CODE_WITH_SCOPE:
            return new ValueSelectorField(parent, FieldType.CODE_WITH_SCOPE, new BsonUtils());

         case CODE:
            return new ValueSelectorField(parent, FieldType.CODE, new BsonUtils());

         case OBJECT_ID:
            return new BoundTextField(parent, new ObjectIdView(), new BsonUtils());

         case BOOLEAN:
            return new BoundTextField(parent, new BooleanValueEditor(), new BsonUtils());

         // STRING is the only scalar type given a ButtonTextField, and the only one whose
         // FieldType is passed along.
         case STRING:
            return new ButtonTextField(parent, new StringValueEditor(), FieldType.STRING, new BsonUtils());

         case NUMBER:
         case NUMBER_LONG:
         case NUMBER_DECIMAL:
         case NUMBER_INT:
            return new BoundTextField(parent, new NumberValueEditor(), new BsonUtils());

         case DATE:
            return new BoundTextField(parent, new DateValueEditor(), new BsonUtils());

         case SYMBOL:
            return new BoundTextField(parent, new SymbolView(), new BsonUtils());

         case TIMESTAMP:
            return new BoundTextField(parent, new TimestampView(), new BsonUtils());

         default:
         break;
      }
      return null;
   }

   /**
    * Only eight types have a dialog; e.g. NUMBER or DATE returns null. The history options are
    * handed to every dialog so it can offer history capture.
    */
   public static AbstractDocumentDialog createEditorDialog(FieldType type, final Shell parentShell, CaptureFlags historyOptions) {

      switch (type) {
         case ARRAY:
         return new ArrayEditorDialog(parentShell, new BsonUtils(), historyOptions);

         case OBJECT:
         return new ObjectEditorDialog(parentShell, new BsonUtils(), historyOptions);

         case DBREF:
            return new DBRefEditorDialog(parentShell, new BsonUtils(), historyOptions);

         case BINARY:
            return new BinaryEditorDialog(parentShell, new BsonUtils(), historyOptions);

         case REGEX:
            return new RegexEditorDialog(parentShell, new BsonUtils(), historyOptions);

         case CODE: {
            return new CodeEditorDialog(parentShell, new BsonUtils(), historyOptions);
         }

         case CODE_WITH_SCOPE:
            return new CodeWithScopeEditorDialog(parentShell, new BsonUtils(), historyOptions);

         // The string dialog takes no BsonUtils; its edited value is the plain text from the
         // multi-line editor.
         case STRING:
         return new MultilineEditorDialog(parentShell, historyOptions);

         default:
         break;
      }
      return null;
   }

   /**
    * Differs from createFieldEditor(STRING): a BoundTextField with no button, so no dialog can be
    * opened from it.
    */
   public static BaseFieldComposite createStringFieldEditor(Composite fieldContainer) {
      return new BoundTextField(fieldContainer, new StringValueEditor(), new BsonUtils());
   }

   /**
    * Edits a regex as a raw string in a BoundTextField, whereas createFieldEditor(REGEX) returns a
    * ValueSelectorField.
    */
   public static BaseFieldComposite createRegexFieldEditor(Composite fieldContainer) {
      return new BoundTextField(fieldContainer, new RawStringEditor(), new BsonUtils());
   }
}
