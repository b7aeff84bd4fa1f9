/*
 * An editor for one typed query value, made of a type button that opens a popup menu of supported
 * types and a field editor built by an EditorFactory for the chosen type. setValue replaces both
 * the DocumentField and the editor widget. It also wires listeners that copy input into value,
 * save state and notify the refresh target. changeType converts the current value to the new type
 * and falls back to that type's default. hasSubEditors reports whether the last text validation
 * found an error.
 */
package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.uuid.BsonUtils;
import app.utils.docsview.ColumnImageProvider;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import t3.utils.docsview.fieldeditor.BoundTextField;
import t3.utils.docsview.fieldeditor.ValueSelectorField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class TypedValueEditor extends AbstractValueEditor {

	protected AbstractDropPanel parentNode;
	/**
	 * These are the types offered in the menu, sorted once by description at class load; setValue
	 * edits any other type as a string.
	 */
	static final ArrayList SUPPORTED_TYPES = new ArrayList();

	static {
		SUPPORTED_TYPES.add(FieldType.STRING);
		SUPPORTED_TYPES.add(FieldType.SYMBOL);
		SUPPORTED_TYPES.add(FieldType.NUMBER);
		SUPPORTED_TYPES.add(FieldType.NUMBER_INT);
		SUPPORTED_TYPES.add(FieldType.NUMBER_LONG);
		SUPPORTED_TYPES.add(FieldType.NUMBER_DECIMAL);
		SUPPORTED_TYPES.add(FieldType.DATE);
		SUPPORTED_TYPES.add(FieldType.TIMESTAMP);
		SUPPORTED_TYPES.add(FieldType.OBJECT_ID);	
		SUPPORTED_TYPES.add(FieldType.BOOLEAN);
		SUPPORTED_TYPES.add(FieldType.REGEX);
		SUPPORTED_TYPES.add(FieldType.BINARY);
		SUPPORTED_TYPES.add(FieldType.DBREF);
		SUPPORTED_TYPES.sort(Comparator.comparing(FieldType::getDescription));
	}
	protected Button typeButton;
	protected BaseFieldComposite editor;

	protected DocumentField value;
	protected BsonUtils defaultValues = new BsonUtils(); 
	protected RefreshTarget callbacks; 

	// Whether the field editor currently contains an invalid value
	private boolean hasError;
	/**
	 * When no factory is passed, CellEditorFactory.createFieldEditor is used.
	 */
	private final EditorFactory editorFactory; 

	protected TypedValueEditor(Composite parent, AbstractDropPanel parentNode, FieldType type, Object initialValue, RefreshTarget callbacks) {
		this(parent, parentNode, type, initialValue, callbacks, null);
	}

	protected TypedValueEditor(Composite parent, AbstractDropPanel parentNode, FieldType type, Object initialValue, RefreshTarget callbacks, EditorFactory editorFactory) {
		super(parent, SWT.NONE);
		this.callbacks = callbacks; 
		this.editorFactory = editorFactory==null?CellEditorFactory::createFieldEditor:editorFactory;
		this.parentNode = parentNode;

		setupLayout(); 
		// A null initial value is replaced with the type's default before the field is built.
		if (initialValue==null) {
			initialValue = defaultValues.createValue(type);
		}
		value = new DocumentField("",type, initialValue);

		typeButton = new Button(this, SWT.FLAT); 
		typeButton.setSelection(true);
		typeButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
		typeButton.setToolTipText("Select the data type to enter here");

		
		var typeMenu = new Menu(getShell(), SWT.POP_UP);
		SwtUtils.attachMenuToComposite(this, typeMenu);

		// Each supported type gets one radio item labelled with its toString, which
		// TypeMenuListener compares against the current type.
		for (var t: (ArrayList<FieldType>)SUPPORTED_TYPES) {
			var item = new MenuItem(typeMenu, SWT.RADIO);

			item.setText(t.toString()); 
			item.addSelectionListener(new TypeSelectionListener(this, t, callbacks)); 

		}

		// The push item after the separator gets its text from TypeMenuListener each time the menu
		// is shown, and its selection goes to a CursorContext.
		new MenuItem(typeMenu, SWT.SEPARATOR);
		var quickInsert = new MenuItem(typeMenu, SWT.PUSH);
		quickInsert.addSelectionListener(new CursorContext(this, parentNode)); 
		 
		typeMenu.addMenuListener(new TypeMenuListener(this, typeMenu, quickInsert)); 

		typeButton.addSelectionListener(new MenuShowListener(this, typeMenu));


		
		
		// setValue creates the editor, so commitValue, which uses the editor, must come after it.
		setValue(type, initialValue); 
		commitValue();

	}
	
	protected void setupLayout() {
		setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(5, 5).marginSize(0, 0).build());
	}

	

	protected void setValue(FieldType type, Object jsonEncoded) {
	
		// An unsupported type becomes STRING, so a value of 42 becomes "42" and null becomes "".
		// NULL, OBJECT and ARRAY pass isSupportedType but are still mapped to STRING here.
		if (!SUPPORTED_TYPES.contains(type)) { 
			// Unsupported types are edited as plain strings
			type = FieldType.STRING; 
			jsonEncoded = jsonEncoded==null?"":jsonEncoded.toString();
		}
		value = new DocumentField("",type, jsonEncoded);
		// The old editor is disposed before the new one is created, so only one editor child
		// exists at a time.
		if (editor!=null) {
			editor.dispose();
			editor = null;
		}
		 
		editor = editorFactory.getEditor(type,this);
		editor.setValue(jsonEncoded);
		// This background is captured on each call and restored whenever the input becomes valid
		// again.
		Color defaultBg = Theme.resolveColorFrom("primary-background",editor.getText().getBackground()); 


		if (editor instanceof BoundTextField) {
			var e = ((BoundTextField)editor);
			// An error message marks the text with the no-match background, sets hasError and
			// leaves value unchanged. Valid input is stored in value instead. Either way the state
			// is saved and the projection callback fires.
			e.executeLater(()->{
				if (e.currentValue().getErrorMessage()!=null) {
					e.getText().setBackground(ColorUtil.searchNoMatchBackground());
					hasError = true;
				} else {
					e.getText().setBackground(defaultBg);
					value.setValue(e.currentValue().getValue());
					hasError = false;
				}
				saveOwnState(); 	

				callbacks.projectionChanged();
			}); 
			var sst = new ShortcutTable();
			// A key bound through the plain-key matcher calls commit on the refresh target.
			sst.newBuilder(ShortcutBinder.plainKeyMatcher()).bind(callbacks::commit);
			e.getText().addKeyListener(ShortcutListeners.keyListener(sst));


		}
		else if (editor instanceof ValueSelectorField) {
			var e = ((ValueSelectorField)editor);
			// Selector editors have no error branch, so every modification copies the value.
			e.addModifyListener(event->{		
				value.setValue(e.currentValue().getValue());
				saveOwnState(); 	
				callbacks.projectionChanged();
			});
		}

		editor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
			typeButton.setImage(ColumnImageProvider.imageFor(type));
		
		// The editor's text becomes a drop target for the owning rule editor.
		DropTargets.install(editor.getText(), (FieldRuleEditor)parentNode);
		updateTypeButton();
	}

	private void updateTypeButton() {
		// A disposed or null button is skipped. The type name appears only while the global
		// type-label setting is on.
		if (SwtUtils.isWidgetDisposedOrNull(typeButton)) return;
		if (VisualQueryBuilder.isShowTypeLabel()) {
			typeButton.setText(value==null?"":value.getType().toString()); 
		}
		else {
			typeButton.setText("");
		}
	}

	@Override
	public DocumentField getValue3() {
		return value;
	}

	protected abstract void refreshEditor();

	public static boolean isSupportedType(FieldType type) {
		return type==FieldType.NULL || type==FieldType.OBJECT || type==FieldType.ARRAY || SUPPORTED_TYPES.contains(type); 
	}

	protected void changeType(FieldType type) { 
		// Choosing the current type does nothing.
		if (type==value.getType()) return;
		
		// This local value shadows the field; this.value still holds the old type and value. A
		// null conversion result falls back to the new type's default.
		Object value = defaultValues.convertValue(this.value.getType(), this.value.getValue(), type); 
		if (value==null) {
			value = defaultValues.createValue(type);
		}
		setValue(type,value);
		commitValue();
		layout(true, true);
	}


	@Override
	void commitValue() {
		// The editor and this composite take on the parent's background.
		setBackground(getParent().getBackground());
		editor.setBackground(getBackground());



	}
	@Override
	void onEditEnd() {
		// The button text is updated before the editor refresh and relayout, and commitValue runs
		// last.
		updateTypeButton();
		refreshEditor();
		layout(true, true);
		commitValue();
	}
	@Override
	void requestFocus() {
		// Text editors focus their text widget if it is still alive; other editors use the
		// inherited focus handling.
		if (editor instanceof BoundTextField) {
			var te = ((BoundTextField)editor).getText();
			if (!SwtUtils.isWidgetDisposedOrNull(te)) {
				te.setFocus();
			}
		}
		else {
			super.requestFocus();
		}
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disposed or null child widgets are skipped so that enabling never touches them.
		if (!SwtUtils.isWidgetDisposedOrNull(editor)) {
			editor.setEnabled(enabled);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(typeButton)) {
			typeButton.setEnabled(enabled);
		}
	}
	@Override
	public boolean hasSubEditors() { 
		// This returns true while the last text validation reported an error.
		return hasError;
	}
}
