/*
 * Preference section for the maximum number of background operations allowed to run at once.
 * createContent loads the stored value into limitValue and into a spinner bounded 1 to 25. The
 * spinner's modify listener keeps limitValue in range, onShow writes it back, and needsRestart
 * compares it with the stored value. refresh and resetToDefaults both reload the stored value,
 * discarding edits.
 */
package t3.utils.gui.settings;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ParallelOperationsPanel extends PreferenceSection {
    /**
     * Upper bound of the spinner; the modify listener also clamps typed values to it.
     */
    private static final int MAX_PARALLEL_LIMIT = 25;

    private Spinner limitSpinner;
    /**
     * The edited limit that onShow stores; the spinner's modify listener keeps it matched to the
     * spinner text.
     */
    private int limitValue;

    public ParallelOperationsPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContent(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().spacing(-1, 5).marginSize(25, 0).build());
        content.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

        Composite titleContainer = new Composite(content, SWT.NONE);
        titleContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5,5).build());
        titleContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());
        addItem(() -> {
            Label titleLabel = new Label(titleContainer, SWT.NONE);
            titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String title = "Parallel background operations limit";
            titleLabel.setText(title);

            return new Pair<>(title, titleLabel);
        });

        Composite setSizeContainer = new Composite(content, SWT.NONE);
        setSizeContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5,5).columns(3).build());
        setSizeContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        limitValue = AppProperties.getInstance().getMaxNumberBackOps();
        new Label(setSizeContainer, SWT.NONE).setText("Maximum number that can be running at any given time:");
        limitSpinner = new Spinner(setSizeContainer, SWT.BORDER);
        limitSpinner.setMinimum(1);
        limitSpinner.setMaximum(MAX_PARALLEL_LIMIT);
        limitSpinner.setSelection(limitValue);

        // Runs on every text change. Unparseable text, such as an empty field mid-edit, reverts to
        // the stored value. Numbers outside the bounds are clamped, so typing 40 gives 25 and
        // typing 0 gives 1.
        limitSpinner.addModifyListener(e -> {
            try {
                limitValue = Integer.parseInt(limitSpinner.getText());
            } catch (NumberFormatException ex) {
                limitValue = AppProperties.getInstance().getMaxNumberBackOps();
                limitSpinner.setSelection(limitValue);
            }
            if (limitValue > limitSpinner.getMaximum()) {
                limitValue = limitSpinner.getMaximum();
                limitSpinner.setSelection(limitValue);
            } else if (limitValue < limitSpinner.getMinimum()) {
                limitValue = limitSpinner.getMinimum();
                limitSpinner.setSelection(limitValue);
            }
        });

        addRestartNotice(setSizeContainer);

        String noticeText = "If you specify 5 here and you export 10 collections at once, " +
                "the first 5 exports will start in parallel (provided no other previous operations are running), " +
                "and the other 5 are queued and will wait for the next available slot.";
        Composite exampleContainer = new Composite(content, SWT.NONE);
        exampleContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        exampleContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        Label exampleLabel = new Label(exampleContainer, SWT.WRAP);
        exampleLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        exampleLabel.setText(noticeText);
        FontData[] currentFont = exampleLabel.getFont().getFontData();
        // Builds an italic variant of the label's current face and height for the worked-example
        // text.
        Font noticeFont = new Font(Display.getDefault(), currentFont[0].getName(), currentFont[0].getHeight(), SWT.ITALIC);
        exampleLabel.setFont(noticeFont);
    }

    @Override
    protected void onShow() {
        // Writes the edited limit into AppProperties. After this, needsRestart sees equal values,
        // so the restart check has to happen before onShow.
        AppProperties.getInstance().setMaxNumberBackOps(limitValue);
    }

    @Override
    protected boolean needsRestart() {
        // True when the edited limit differs from the stored one; with 4 stored and 6 in the
        // spinner, it returns true.
        return AppProperties.getInstance().getMaxNumberBackOps() != limitValue;
    }

    @Override
    protected void refresh() {
        // Discards edits: limitValue and the spinner both go back to the stored value.
        limitValue = AppProperties.getInstance().getMaxNumberBackOps();
        limitSpinner.setSelection(limitValue);
    }

    @Override
    public void resetToDefaults() {
        refresh();
    }
}
