package app.utils.export;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Validation for the name input: the ok button is only enabled while the validator reports no error.
 */
class TextEmptyListener implements ModifyListener {

	final NameInputPanel owner;

	TextEmptyListener( NameInputPanel owner ) {
		this.owner = owner;
	}

	/**
	 * Runs on every edit of the name text; an empty Optional from the validator means the name is
	 * acceptable.
	 */
	public void modifyText( ModifyEvent e ) {

		Optional<String> error = owner.nameValidator.apply( owner.nameText.getText() );

		/**
		 * disable ok button on validation error
		 */
		if( owner.okButton != null ) {
			// The ok button may not exist yet, so it is only updated when present.
			owner.okButton.setEnabled( error.isEmpty() );
		}

	}

}
