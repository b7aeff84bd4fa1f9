package t3.utils.gui.proxy;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * One choice of a group of options on a preference page: a radio button with a title, and an
 * explanation below it. Clicking anywhere on the row selects the button and runs the row's action;
 * the page deselects the other rows in that action.
 */
public class OptionRow extends Composite {

    final Button button;

    private final String title;

    private final String description;

    public OptionRow(final Composite parent, final String title, final String description, final Runnable action) {
        super(parent, SWT.NONE);
        this.title = title;
        this.description = description;

        setLayout(GridLayoutBuilder.withoutSpacing().spacing(0, 2).build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // Not a real radio group: the rows of a page live in different composites, so each row
        // is a radio button of its own and the page clears the others.
        button = new Button(this, SWT.RADIO);
        button.setText(title);
        button.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        button.addSelectionListener(new RunOnSelect(this, action));

        Label descriptionLabel = new Label(this, SWT.WRAP);
        descriptionLabel.setText(description);
        // Indented 20 px to sit under the button's text. The 300 px width hint makes the text wrap
        // instead of widening the page.
        descriptionLabel.setLayoutData(LayoutDataBuilder.createHorizontal().grab(true, false).indent(20, 0).hint(300, -1).build());
        // The label covers most of the row and gets its own listener, because SWT delivers mouse
        // events to the control under the pointer, not to its parent.
        descriptionLabel.addMouseListener(new OptionPressListener(this, action));

        addMouseListener(new OptionClickListener(this, action));
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    /**
     * Changes only this button. SWT sends no selection event for setSelection, so the row's action
     * does not run.
     */
    public void setSelected(final boolean selected) {
        button.setSelection(selected);
    }

    /**
     * @return The row's text, for searching the preferences, with the row itself.
     */
    public Pair toPair() {
        // Title and description are joined by one space, e.g. "Direct" and "No proxy" give "Direct
        // No proxy".
        return new Pair(title + " " + description, this);
    }
}
