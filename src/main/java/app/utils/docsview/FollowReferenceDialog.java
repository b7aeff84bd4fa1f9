/*
 * Asks the user which database and collection a reference id belongs to, and stores the chosen
 * pair for getTargetDatabase and getTargetCollection. The collection combo is filled in the
 * background after the dialog area is built and again on each database selection. loadGeneration
 * makes sure only the most recent load fills the list. The Go to button stays enabled only while
 * both combos hold text, and okPressed copies their text into the target fields before the dialog
 * closes.
 */
package app.utils.docsview;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import org.eclipse.swt.events.SelectionListener;

public class FollowReferenceDialog extends BaseDialog2 {

    protected String referenceId;

    /**
     * Holds the initial database until OK is pressed, and the combo text after that.
     */
    protected String targetDatabase;

    protected String targetCollection;

    protected Connection3 connection;

    private Combo databaseCombo;

    private Combo collectionCombo;

    private Label statusLabel;

    /**
     * Incremented on every load and captured by its callback. If database A is selected and then
     * B, A's result carries generation 1 while the counter is already 2, so A's result is
     * discarded.
     */
    private int loadGeneration;

    public FollowReferenceDialog(final Shell shell, final Connection3 connection, final String referenceId, final String database,
            final String collection) {
        super(shell);

        this.connection = connection;
        this.referenceId = referenceId;
        this.targetDatabase = database;
        this.targetCollection = collection;

        setTitle("Follow Reference");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        // A width hint of 450 with -1 (SWT.DEFAULT) for height gives a fixed width and a computed
        // height.
        container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).size(450, -1).grab(true, true).build());
        new Label(container, SWT.NONE).setText("Reference ID:");
        new Label(container, SWT.NONE).setText(referenceId);

        new Label(container, SWT.NONE).setText("Select target database:");
        databaseCombo = (Combo) WidgetFactory2.comboFactory.createWidget(container);
        databaseCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // The initial value is shown as text even when it is not among the listed names.
        databaseCombo.setText(targetDatabase);
        for (String database : (List<String>) connection.getDatabaseNames()) {
            databaseCombo.add(database);
        }
        // Picking a database reloads its collections, and typing in either combo re-evaluates the
        // OK button.
        databaseCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> loadCollections()));
        databaseCombo.addModifyListener(ev -> updateOkButtonState());

        new Label(container, SWT.NONE).setText("Select target collection where the ID is defined:");
        collectionCombo = (Combo) WidgetFactory2.comboFactory.createWidget(container);
        collectionCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        collectionCombo.setText(targetCollection);
        collectionCombo.addModifyListener(ev -> updateOkButtonState());

        statusLabel = new Label(container, SWT.NONE);
        statusLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        // Deferred to the UI event loop, so the first load runs after this method has returned.
        Display.getCurrent().asyncExec(this::loadCollections);

        return container;
    }

    private void updateOkButtonState() {
        // The button can be null here because the setText calls above fire modify events before
        // the button bar exists.
        Button button = getButton(IDialogConstants.OK_ID);
        if (SwtUtils.isWidgetDisposedOrNull(button)) {
            return;
        }
        button.setEnabled(!databaseCombo.getText().isEmpty() && !collectionCombo.getText().isEmpty());
    }

    /**
     * Clears the collection list, keeps the typed collection text, and starts a background fetch
     * of the selected database. The fetch callback lists the collection names and posts them to
     * the UI thread.
     */
    final void loadCollections() {
        String current = databaseCombo.getText();
        String preselect = collectionCombo.getText();
        final int generation = ++loadGeneration;
        // Used only for status text. A 40-character name becomes its first 14 and last 14
        // characters joined by "..", which is 30 characters.
        String db = StringUtils.abbreviateMiddle(current, "..", 30);
        try {
            // SWT's removeAll also clears the combo text, so the text is restored right
            // afterwards.
            collectionCombo.removeAll();
            collectionCombo.setText(preselect);

            statusLabel.setText("Fetching collections for " + db + " ...");

            Consumer<List<String>> setter = collections -> {
                // Skipped if the combo has been disposed, and ignored if a newer load has started
                // since.
                SwtUtils.asyncExecIfAlive(collectionCombo, (Runnable) () -> {
                    if (generation != loadGeneration) {
                        return;
                    }
                    statusLabel.setText("");
                    for (String collection : collections) {
                        collectionCombo.add(collection);
                    }
                });
            };
            final Consumer<Throwable> errorConsumer = throwable -> {
                SwtUtils.asyncExecIfAlive(collectionCombo, (Runnable) () -> {
                    statusLabel.setText("Failed to retrieve collections for " + db);
                    Logger.error(throwable);
                    MessageDialogs.showError(getShell(), "Error Occurred", throwable);
                });
            };
            // A null throwable means the fetch succeeded; the names are then listed before setter
            // hands them to the UI thread.
            Consumer<Throwable> fetchConsumer = throwable -> {
                if (throwable != null) {
                    errorConsumer.accept(throwable);
                } else {
                    List<String> collList = connection.listCollectionNames2(current, false, true);
                    setter.accept(collList);
                }
            };
            connection.fetchDatabaseInBackground(current, fetchConsumer);
        } catch (Exception e1) {
            statusLabel.setText("Failed to retrieve collections for " + db);
            Logger.error(e1);
        }
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Go to", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected void okPressed() {
        // Reads the combos before super.okPressed closes the dialog, so the getters still return
        // values after the widgets are gone.
        targetDatabase = databaseCombo.getText();
        targetCollection = collectionCombo.getText();
        super.okPressed();
    }

    /**
     * After Cancel this returns the value the dialog was constructed with.
     */
    public String getTargetDatabase() {
        return targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }
}
