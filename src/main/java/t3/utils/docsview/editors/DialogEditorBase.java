/*
 * Base for dialog cell editors that hold a CaptureFlags binding and open their editor through the
 * abstract openEditor. On mac, the default contents are replaced by a read-only Text: space fires
 * the dialog button, escape cancels, and return traversal has its own listener. Elsewhere the
 * default contents stay and the button gets a traverse listener. One lazily made FocusForwarder is
 * attached to the text after it takes focus. It is detached while the dialog is open and on
 * deactivate, so focus moving to the dialog does not end the edit.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.Platform2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.SwtUtils;

/**
 * A dialog cell editor that, on mac, shows a read-only Text
 * widget with space and escape shortcuts; other platforms
 * use the default contents.
 */
public abstract class DialogEditorBase extends DialogCellEditor
implements BindingAware
{
	protected Text textField;
	protected Button dialogButton;
	protected CaptureFlags binding;

	
	private FocusListener focusListener;
	
	public DialogEditorBase( Composite parent )
	{
		super( parent );
	}
	
	@Override
	public void setBinding( CaptureFlags binding_ ) {
		binding = binding_;
	}
	
	@Override
	public CaptureFlags getBinding() {
		return binding;
	}
	
	/**
	 * Removes the focus listener from the text field while
	 * the editor is open and adds it back afterwards.
	 */
	protected final Object openDialogBox( Control cellEditorWindow ) {
		// textField is created only on mac, so on other platforms it stays null and no listener is
		// moved.
		if( null != textField ) {
			// focusListenerLazy always hands back the same instance, so this removal and the later
			// add act on one listener.
			textField.removeFocusListener( focusListenerLazy() );
		}
		
		Object value = openEditor(cellEditorWindow);
		
		if( null != textField ) {
			textField.addFocusListener( focusListenerLazy() );
		}
		return value;
	}
	
	protected abstract Object openEditor( Control parent );

	@Override
	protected Button createButton( Composite parent ) 
	{
		dialogButton = super.createButton( parent );
		// On mac the button keeps its default key handling; other platforms attach
		// ModifiedTraverseListener.
		if( Platform2.isMac() ) return dialogButton;
		dialogButton.addTraverseListener( new ModifiedTraverseListener(this) );
		return dialogButton;
	}
	
	@Override
	protected Control createContents( Composite parent )
	{
		if( !Platform2.isMac() ) {
			return super.createContents( parent );
		}
		
		textField = new Text( parent, SWT.NONE );
		textField.setFont( parent.getFont() );
		textField.setBackground( parent.getBackground() );
		textField.setEditable( false );
		textField.setDoubleClickEnabled( false );
		textField.addTraverseListener( new ReturnKeyTraverseListener(this) );
		ShortcutTable sbar = new ShortcutTable();		
		sbar.forKey( SWT.SPACE ).onPress( ()-> SwtUtils.fireSelectionEvent(dialogButton) );
		sbar.forKey( SWT.ESC ).onPress( ()-> fireCancelEditor() );
		textField.addKeyListener( ShortcutListeners.keyListener(sbar) );
		return textField;
	}
	
	@Override
	protected void updateContents( Object val )
	{
		if( Platform2.isMac() ) {
			// A null value is shown as empty text rather than the string "null".
			if( null == val ) {
				textField.setText( "" );
			}
			else textField.setText( val.toString() );
		}
		else super.updateContents(val);
	}
	
	@Override
	protected void doSetFocus()
	{
		if( Platform2.isMac() ) {
			textField.setFocus();
			textField.addFocusListener( focusListenerLazy() );
		}
		else super.doSetFocus();
	}

	/**
	 * Redeclared here so FocusForwarder (same package) can end the edit when the text loses focus.
	 */
	@Override
	protected void focusLost() {
		super.focusLost();
	}

	private FocusListener focusListenerLazy() {
		// Created on first use and then reused, so every add and remove in this class refers to
		// the same listener object.
		if( focusListener == null ) {
			focusListener = new FocusForwarder(this);			
		}
		return focusListener;
	}
	
	@Override
	public void deactivate()
	{
		// The text field is null on non-mac platforms and may already be disposed when the editor
		// is deactivated.
		if( textField != null && !textField.isDisposed() ) {
			textField.removeFocusListener( focusListenerLazy() );
		}
		
		super.deactivate();
	}
}
