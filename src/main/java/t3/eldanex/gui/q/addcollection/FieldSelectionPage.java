/*
 * Shows the document's fields with check states and keeps the user's choices in the shared model.
 * The selector widget reports each change through a callback. The callback replaces the model's
 * map and asks the wizard container to recheck its buttons, so Next and Finish react at once.
 */
package t3.eldanex.gui.q.addcollection;

import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.q.fieldchange.DialogOwner;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.gui.wizard.BaseWizardPage;

public class FieldSelectionPage extends BaseWizardPage {

    private ForeignKeyModel model;

    private DialogOwner fieldSelector;

    protected FieldSelectionPage(ForeignKeyModel model) {
        super("Add target collection");

        setTitle("Select fields to add");
        setDescription("The chosen fields will be available for editing in the Reschema target. Missing fields can be added at a later stage.");
        this.model = model;
        setRefreshOnShow(true);
    }

    @Override
    protected void addContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // set shell layout

        final Composite root = parent;
        root.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build()); // remove root margins

        createHeader(root, getTitle(), getDescription());

        Composite area = new Composite(root, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
        area.setLayoutData(LayoutDataBuilder.create().hint(4, 4).fill(true, true).build()); // expand in both directions

        fieldSelector = new DialogOwner(area, model.getDocument(), fieldChecks -> {
            // The whole map is replaced, not merged. Updating the buttons afterwards makes the
            // container re-read isPageComplete and the wizard's canFinish with the new checks.
            model.setFieldChecks((Map<String, CheckState>) fieldChecks);
            getWizard().getContainer().updateButtons();
        });
    }

    @Override
    public void refresh() {
        // Reloads the selector's input; refresh on show, enabled in the constructor, covers
        // returning to this page.
        fieldSelector.populateInput();
    }

    @Override
    public boolean isPageComplete() {
        // Complete only when at least one field is not UNCHECKED. An empty map also counts as
        // incomplete, because allMatch on an empty stream is true.
        return ! model.getFieldChecks().values()
                .stream()
                .allMatch(state -> state.equals(CheckState.UNCHECKED));
    }
}
