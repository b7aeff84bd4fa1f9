/*
 * Resizable read-only dialog that shows the parameters and statistics of one map-reduce job held
 * by a JobResultsTab. createDialogArea builds a tab folder whose first tab summarizes status,
 * timing, counts and the input and output options. It is followed by one JSON editor tab for each
 * of map, reduce, finalize and scope found in the job's options. Text fields start with a long
 * placeholder, and each real value is queued in pendingUpdates for afterCreate to apply. The only
 * button is OK, which closes the dialog.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.TextUtils2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

public class JobInfoDialog extends BaseDialog2 {
    /**
     * Long text placed in fields before layout so they size to fit it; afterCreate() then sets
     * the real values.
     */
    protected static final String PLACEHOLDER_TEXT = "1234567890123456789012324567890";

    /**
     * Folder holding the Information tab and the function tabs; it is also the control returned by
     * createDialogArea.
     */
    protected TabFolder2 infoPanel;
    /**
     * Id of the single button made in createButtonsForButtonBar; buttonPressed closes the dialog
     * only for this id and ignores any other.
     */
    int okButtonId = 1;

    /**
     * Deferred setters, run in order when afterCreate() is called.
     */
    protected List pendingUpdates = new ArrayList();
    final JobResultsTab job;

    public JobInfoDialog(JobResultsTab jobResultsTab, Shell shell) {
        super(shell);
        job = jobResultsTab;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The final true makes OK the default button of the dialog.
        createButton(parent, okButtonId, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == okButtonId) {
            close();
        }
    }

    @Override
    public void create() {
        // setTitle is called only after super.create() has built the dialog.
        super.create();
        setTitle("Parameters");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        composite.setLayoutData(LayoutDataBuilder.create().indent(5, 5).grab(true, true).build());

        new Label(composite, SWT.NONE).setText("Parameters submitted to this job");

        infoPanel = new TabFolder2(composite, true);
        infoPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        infoPanel.addTab("Information", createInfoPanel(infoPanel));

        // Each function tab appears only when its key is present in job.options, always in the
        // order map, reduce, finalize, scope.
        if (job.options.containsKey("map")) {
            Composite ce = addJsonEditor(infoPanel, "map");
            infoPanel.addTab("map()", "The map() function used", ce);
        }
        if (job.options.containsKey("reduce")) {
            Composite ce = addJsonEditor(infoPanel, "reduce");
            infoPanel.addTab("reduce()", "The reduce() function used", ce);
        }
        if (job.options.containsKey("finalize")) {
            Composite ce = addJsonEditor(infoPanel, "finalize");
            infoPanel.addTab("finalize()", "The finalize() function used", ce);
        }
        if (job.options.containsKey("scope")) {
            Composite ce = addJsonEditor(infoPanel, "scope");
            infoPanel.addTab("Global scope", "Global scope for all functions", ce);
        }

        // The folder, not the wrapping composite from the base class, is returned as the dialog
        // area.
        return infoPanel;
    }

    protected Composite createInfoPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        composite.setLayoutData(LayoutDataBuilder.create().build());

        Composite firstRow = new Composite(composite, SWT.NONE);
        firstRow.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(true).columns(2).build());
        firstRow.setLayoutData(LayoutDataBuilder.create().build());

        Composite firstColumn = new Composite(firstRow, SWT.NONE);
        firstColumn.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        firstColumn.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(5, 5).build());

        Composite secondColumn = new Composite(firstRow, SWT.NONE);
        secondColumn.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        secondColumn.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(5, 5).build());

        // Status reads "In progress" while job.running is true and "Finished" otherwise; a missing
        // start or end time shows "-".
        addInfoRow(firstColumn, "Status:", job.running ? "In progress" : "Finished");
        addInfoRow(firstColumn, "Started:", job.startTime == null ? "-" : job.startTime.toString());
        addInfoRow(firstColumn, "Finished:", job.endTime == null ? "-" : job.endTime.toString());

        Duration elapsed = job.elapsedTime();
        // A null elapsed time is shown as "-".
        String elapsedTxt = elapsed != null ? TextUtils2.formatDuration(elapsed, true) : "-";
        addInfoRow(firstColumn, "Duration:", elapsedTxt);

        // Counts of zero or below show "-": an inputCount of 0 reads "-", while 120 reads "120".
        addInfoRow(secondColumn, "Input count:", job.inputCount > 0 ? job.inputCount + "" : "-");
        addInfoRow(secondColumn, "Emit count:", job.emitCount > 0 ? job.emitCount + "" : "-");
        addInfoRow(secondColumn, "Output count:", job.outputCount > 0 ? job.outputCount + "" : "-");

        // first becomes true as soon as any of the ten listed keys is in job.options, and the loop
        // stops at that first match.
        boolean first = false;
        for (String key :
                Arrays.asList("out", "outAction", "db", "query", "sort", "limit", "nonAtomic", "sharded", "inputDB", "mapReduce")) {
            if (job.options.containsKey(key)) {
                first = true;
                break;
            }
        }

        // The third row is built only when at least one such key exists. Each parameter fills
        // three columns: label, value, and help tool bar.
        if (first) {
            Composite thirdRow = new Composite(composite, SWT.NONE);
            thirdRow.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
            thirdRow.setLayoutData(LayoutDataBuilder.create().indent(5, 5).grab(true, false).build());

            // A call adds nothing when its option is absent or blank, so only parameters actually
            // set appear. They appear in this order, not in the order of the check list above.
            addParameterRow(thirdRow, "inputDB", "Input database:",
                    "The database containing the input collection");
            addParameterRow(thirdRow, "mapReduce", "Input collection:",
                    "The collection with the input documents");
            addParameterRow(thirdRow, "query", "Input filter query:",
                    "The query filtering input documents before map()");
            addParameterRow(thirdRow, "sort", "Input sort:",
                    "The query sorting input documents before map()");
            addParameterRow(thirdRow, "limit", "Input limit:",
                    "The max number of input documents used");
            addParameterRow(thirdRow, "outAction", "Output:",
                    "How the output is produced");
            addParameterRow(thirdRow, "db", "Output database:",
                    "The database for the output collection");
            addParameterRow(thirdRow, "out", "Output collection:",
                    "The output collection for the results");
            addParameterRow(thirdRow, "sharded", "Sharded output:",
                    "Whether the output collection is sharded (if option is already supported)");
            addParameterRow(thirdRow, "nonAtomic", "Non-atomic output:",
                    "Whether the output database is locked during post-processing");
        }

        // Two blank labels leave empty space below the rows.
        new Label(composite, SWT.NONE).setText("    ");
        new Label(composite, SWT.NONE).setText("    ");

        return composite;
    }

    protected void addInfoRow(Composite parent, String txt, String value) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.createLabel().build());
        label.setText(txt);

        // Read-only single-line field: the value can be selected and scrolled horizontally but not
        // edited.
        Text text = new Text(parent, SWT.READ_ONLY | SWT.SINGLE | SWT.H_SCROLL);
        text.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
        text.setText(PLACEHOLDER_TEXT); // placeholder, replaced with the real value in afterCreate()

        // The lambda keeps the field and the value for afterCreate; a null value is shown as an
        // empty string, and surrounding whitespace is trimmed.
        pendingUpdates.add((Runnable) () -> {
            text.setText(Strings.nullToEmpty(value).trim());
        });
    }

    protected void addParameterRow(Composite parent, String key, String txt, String tip) {
        // The option is converted to a string and trimmed; an absent or empty value skips the
        // whole row, label included.
        String str = TextUtils2.toStringOrEmpty(job.options.get(key)).trim();
        if (!str.isEmpty()) {
            Label label = new Label(parent, SWT.NONE);
            label.setText(txt);
            label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());

            int teStyle = SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL;
            Text text;
            // A value containing a newline, such as a sort document spread over several lines,
            // gets a multi-line field with vertical scrolling; any other value gets a single-line
            // field.
            if (!str.contains("\n")) {
                teStyle |= SWT.SINGLE;
                text = new Text(parent, teStyle);
            } else {
                teStyle |= SWT.MULTI | SWT.V_SCROLL;
                text = new Text(parent, teStyle);
            }

            text.setText(PLACEHOLDER_TEXT); // placeholder, replaced with the real value in afterCreate()
            pendingUpdates.add((Runnable) () -> {
                text.setText(str);
            });

            text.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
            // With an empty tip, a blank label fills the third column so the next parameter still
            // starts in column one.
            if (tip.isEmpty()) {
                new Label(parent, SWT.NONE);
            } else {
                SwtUtils.createToolBar(parent, tip);
            }
        }
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // Queued setters run in the order they were added, after the base afterCreate, replacing
        // every placeholder with its real text.
        pendingUpdates.forEach((Consumer<Runnable>) Runnable::run);
    }

    protected Composite addJsonEditor(Composite parent, String key) {
        ContentAssistHelper editor = new ContentAssistHelper(parent, SWT.BORDER, LogLanguage.JAVA_JSON, 5);
        // Only called for keys already checked with containsKey; the option's toString, trimmed,
        // becomes the editor text.
        editor.setText(job.options.get(key).toString().trim());
        editor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        return editor;
    }
}
