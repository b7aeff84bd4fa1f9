/*
 * An auto-completing combo for field names whose typed input may hold letters, digits and a fixed
 * set of punctuation characters.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Combo;

import app.utils.gui.AutoCompleteCombo;
import org.eclipse.jface.fieldassist.ComboContentAdapter;

public class FieldNameCombo extends AutoCompleteCombo {
			
			/**
			 * This constructor behaves like the three-argument one with acceptTextInput set to
			 * true.
			 */
			public FieldNameCombo(Combo combo, String[] items) {
				super(combo, new ComboContentAdapter(), items, false,true);
			} 
			public FieldNameCombo(Combo combo, String[] items, boolean acceptTextInput) {
				super(combo, new ComboContentAdapter(), items, false,acceptTextInput);
			} 
			 
			
			@Override
			protected boolean isValidChar(char ch) {
				// Any character in this list passes, and anything else must be a letter or digit,
				// so a space is rejected.
				if ("_-!#.,+()[]%&/\\´`;'^<>".indexOf(ch)>=0) return true;
				return Character.isLetterOrDigit(ch);
			}
			
		}
