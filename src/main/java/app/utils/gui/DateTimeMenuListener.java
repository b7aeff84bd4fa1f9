/*
 * Menu listener that inserts the date-and-time placeholder token into the owning
 * TokenizedTextField, which decides where the token goes.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.PlaceholderToken;

class DateTimeMenuListener extends SelectionAdapter {

    final TokenizedTextField owner;

    DateTimeMenuListener(TokenizedTextField owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.insertToken(PlaceholderToken.DATETIME);
    }

}
