/*
 * Shows one collapsible section per source of a PromptContext, each with a bordered header naming
 * server, database and collection plus a toggle button, above a bordered area holding an
 * AiHelperFieldsPanel for that source. The sections sit in contentArea inside a vertically
 * scrolling scrollArea, and buildLayout must create both before buildSourceSections and
 * updateScrollArea use them. sectionToggles, keyed by each fields area, is the shared state that
 * showSection and scrollToFirstVisible walk. showSection leaves one area visible, and
 * refreshLayout then resizes the scroll content and scrolls to it. Header labels are rebuilt on
 * each resize, shortened with ellipses to fit.
 */
package t3.eldanex.gui.aihelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aihelper.model.ConnectionInfo;
import t3.eldanex.gui.aihelper.model.PromptContext;
import app.utils.Platform2;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class EditSourceFieldsDialog extends BaseDialog2 {
    /**
     * Joins the three connection parts in a header label; fitLabelText also subtracts its width
     * twice from the width budget, once per separator.
     */
    private static final String SEPARATOR = " > ";
    private List<AiHelperFieldsPanel> fieldPanels = new ArrayList<>();
    final PromptContext sources;
    final Consumer onApply;
    /**
     * Both are set in buildLayout and are null before createDialogArea runs, so updateScrollArea
     * and refreshLayout may only be called after it.
     */
    private ScrolledComposite scrollArea;
    private Composite contentArea;
    /**
     * Maps each section's fields area to its expand toggle; showSection updates both sides of
     * every entry, and the key set is what scrollToFirstVisible searches.
     */
    private final Map<Composite, ToolItem> sectionToggles = new HashMap<>();

    protected EditSourceFieldsDialog(Shell parentShell, PromptContext context, Consumer onApply) {
        super(parentShell);
        this.sources = context;
        this.onApply = onApply;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("AI Helper Edit Source Fields");
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .hint(436, 417).build());

        Label message = new Label(container, SWT.WRAP);
        message.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .span(2, 1)
                .build());
        message.setText("Select the specific fields to incorporate into your prompt. " +
                "The AI helper will generate queries based on the fields you choose.");

        buildLayout(container);
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Button order depends on the platform: on Windows Close comes before OK, elsewhere OK
        // comes first; in both cases OK is the default button and Close carries the cancel id.
        addSpacer(parent);
        if (Platform2.isWindows()) {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        } else {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
        }
    }

    private void buildLayout(Composite parent) {
        Composite layout = new Composite(parent, SWT.NONE);
        layout.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        layout.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .build());

        // Summary bar
        Composite summary = new Composite(layout, SWT.NONE);
        summary.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        summary.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .build());

        Label sourcesLabel = new Label(summary, SWT.NONE);
        sourcesLabel.setText("Source data");
        sourcesLabel.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .build());
        sourcesLabel.setFont(
                JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont")
        );

        Link review = new Link(summary, SWT.NONE);
        review.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .alignment(SWT.END, SWT.FILL)
                .build());
        review.setText("<a>Review prompt data</a>");
        review.addSelectionListener(new OwnerSelectionListener(this));

        // Create scrolled area
        scrollArea = new ScrolledComposite(layout, SWT.V_SCROLL);
        scrollArea.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.BEGINNING)
                .grab(true, true)
                .build());

        // Content area inside scrolled composite
        contentArea = new Composite(scrollArea, SWT.NONE);
        contentArea.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .spacing(0, 0)
                .marginSize(0, 0)
                .margins(0, 0, 0, 0)
                .build());
        contentArea.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.BEGINNING)
                .grab(true, false)
                .build());

        // Sections must exist before updateScrollArea measures the content, otherwise the scroll
        // range would be computed for an empty area.
        buildSourceSections(contentArea);
        updateScrollArea();
        layout.layout(true, true);
    }

    private void buildSourceSections(Composite parent) {
        for (int i = 0; i < sources.getSources().size(); i++) {
            // Only the first section starts expanded with the down arrow; every other one starts
            // collapsed with the right arrow.
            boolean isFirst = i == 0;

            Composite sectionComp = new Composite(parent, SWT.NONE);
            sectionComp.setLayout(GridLayoutBuilder.withPlatformSpacing()
                    .margins(0, 0, 0, 0)
                    .spacing(0, 0)
                    .marginSize(0, 0)
                    .build());
            sectionComp.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.BEGINNING)
                    .grab(true, false)
                    .build());

            // Header area with source info and tool bar
            Composite header = new Composite(sectionComp, SWT.BORDER);
            header.setLayout(GridLayoutBuilder.withPlatformSpacing()
                    .marginSize(5, 5)
                    .columns(2)
                    .build());
            header.setLayoutData(LayoutDataBuilder.create()
                    .grab(true, false)
                    .build());

            Label sourceLabel = new Label(header, SWT.NONE);
            sourceLabel.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.BEGINNING, SWT.CENTER)
                    .grab(true, false)
                    .build());
            sourceLabel.setFont(
                    JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont")
            );
            // Copy of the loop counter so the resize lambda can capture it. The label stays empty
            // until the header's first resize, because fitting needs the header's real width, and
            // it is refitted on every later resize.
            final int index = i;
            header.addListener(SWT.Resize, e -> { updateSourceLabel(index, sourceLabel); });

            ToolBar tb = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(header);
            ToolItem sourceToggle = new ToolItem(tb, SWT.PUSH);
            sourceToggle.setImage(IconRegistry2.getIcon(isFirst ? GuiIcon.ExpandDown : GuiIcon.ExpandRight));

            // Content area for fields
            Composite fieldsContent = new Composite(sectionComp, SWT.BORDER);
            fieldsContent.setLayout(GridLayoutBuilder.withPlatformSpacing()
                    .marginSize(5, 5)
                    .build());
            fieldsContent.setLayoutData(LayoutDataBuilder.create()
                    .grab(true, false)
                    .span(2, 1)
                    .build());
            // Hiding alone would still reserve grid space for a collapsed section; exclude removes
            // it from the layout as well. The cast requires LayoutDataBuilder to have produced
            // GridData.
            fieldsContent.setVisible(isFirst);
            if (!isFirst) {
                ((GridData)fieldsContent.getLayoutData()).exclude = true;
            }

            // The key is the fields area, not the whole section, so the header stays shown while
            // only the area below it collapses.
            sectionToggles.put(fieldsContent, sourceToggle);

            AiHelperFieldsPanel fieldsPanel = new AiHelperFieldsPanel(fieldsContent, sources.getSources().get(i));
            fieldPanels.add(fieldsPanel);
            // The listener gets this dialog and this section's fields area, the same object used
            // as the key in sectionToggles.
            sourceToggle.addSelectionListener(new RefreshSelectionListener(this,fieldsContent));
        }
    }

    /**
     * Builds a prefix such as "Source 1: " for index 0, followed by server, database and
     * collection joined by SEPARATOR. Null parts become empty strings so joining and measuring
     * never meet null.
     */
    private void updateSourceLabel(int index, Label sourceLabel) {
        ConnectionInfo cinfo = sources.getSources().get(index).getCollectionInfo();
        String head = String.format("Source %d: ", index+1);
        String[] labels = new String[] {
                nullToEmpty(cinfo.getServer()),
                nullToEmpty(cinfo.getDatabase()),
                nullToEmpty(cinfo.getCollection())
        };

        // The label shows the shortened parts, the tooltip the full ones
        String[] fittedLabels = fitLabelText(sourceLabel, labels, head);

        sourceLabel.setText(head + String.join(SEPARATOR, fittedLabels));
        sourceLabel.setToolTipText(head + String.join(SEPARATOR, labels));
        // Lays out the header again so the label takes the size of its new text.
        sourceLabel.getParent().layout(true, true);
    }

    /**
     * Expands only the given fields area and collapses every other one; if selected is not a key,
     * all areas end up collapsed. This changes only visibility, layout data and icons, so
     * refreshLayout is needed afterwards.
     */
    final void showSection(Composite selected) {
        // Update visibility of all sections
        sectionToggles.forEach((Composite comp, ToolItem btn) -> {
            boolean visible = comp == selected;
            comp.setVisible(visible);
            ((GridData)comp.getLayoutData()).exclude = !visible;
            btn.setImage(IconRegistry2.getIcon(visible ? GuiIcon.ExpandDown : GuiIcon.ExpandRight));
        });
    }

    /**
     * Recomputes the scroll range and position, then lays out the section's parent again so the
     * visibility change takes effect.
     */
    final void refreshLayout(Composite section) {
        updateScrollArea();
        section.getParent().layout(true, true);
    }

    private void updateScrollArea() {
        scrollArea.setContent(contentArea);
        scrollArea.setExpandHorizontal(true);
        scrollArea.setExpandVertical(true);
        // Collapsed sections are excluded, so the minimum size is that of the headers plus the
        // expanded area, and the scroll bar appears only when that exceeds the viewport.
        scrollArea.setMinSize(contentArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Force layout update
        scrollArea.layout(true, true);

        // Auto-scroll to first visible element
        scrollToFirstVisible();
    }

    /**
     * sectionToggles is a HashMap with no order, but the code here keeps at most one area visible,
     * so findFirst yields that one. Control.isVisible also requires every ancestor to be visible;
     * otherwise the view goes to the top.
     */
    private void scrollToFirstVisible() {
        sectionToggles.keySet().stream()
                .filter(Control::isVisible)
                .findFirst()
                .ifPresentOrElse(
                        this::scrollToControl,
                        () -> scrollArea.setOrigin(0, 0) // Scroll to top if none found
                );
    }

    /**
     * Both points are in display coordinates, so their difference is the control's offset inside
     * contentArea. Example: a control at display y 500 with contentArea at 200 gives y 300, and
     * the 40 pixel padding puts the origin at 260; an offset of 30 clamps to 0.
     */
    private void scrollToControl(Control control) {
        // Convert control location to content area coordinates
        Point location = control.toDisplay(0, 0);
        Point scrollLocation = contentArea.toDisplay(0, 0);

        int x = location.x - scrollLocation.x;
        int y = location.y - scrollLocation.y;

        // Add some padding above the element
        y = Math.max(0, y - 40);

        // Scroll to position
        scrollArea.setOrigin(x, y);
    }

    private String[] fitLabelText(Label label, String[] texts, String prefix) {
        // The GC measures text in the label's font and is disposed before returning because it
        // holds a native resource.
        GC gc = new GC(label);
        gc.setFont(label.getFont());

        // 40 –estimated width of all paddings.
        int maxWidth = label.getParent().getSize().x - 40 -
                gc.stringExtent(prefix).x -
                2 * gc.stringExtent(SEPARATOR).x ;

        int[] widths = measureWidths(gc, texts);
        String[] result = truncateWidths(gc, texts, widths, maxWidth);

        gc.dispose();
        return result;
    }

    private String nullToEmpty(String s) {
        return s != null ? s : "";
    }

    private int[] measureWidths(GC gc, String[] texts) {
        int[] widths = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            widths[i] = gc.stringExtent(texts[i]).x;
        }
        return widths;
    }

    /**
     * Parts are kept whole in order while each fits what is left after the earlier kept parts,
     * whose widths are summed in totalOverflowWidth; the skipped parts share the rest in
     * proportion to their full widths. Example: a budget of 270 with widths 100, 200 and 50 keeps
     * the first, skips the second (200 > 170), keeps the third, and gives all 120 remaining pixels
     * to the second.
     */
    private String[] truncateWidths(GC gc, String[] texts, int[] widths, int maxWidth) {
        String[] result = new String[texts.length];
        int remainingWidth = maxWidth;
        List<Integer> overflowIndices = new ArrayList<>();
        int totalOverflowWidth = 0;

        // First pass - handle texts that fit
        for (int i = 0; i < texts.length; i++) {
            if (widths[i] <= remainingWidth - totalOverflowWidth) {
                result[i] = texts[i];
                totalOverflowWidth += widths[i];
            } else {
                overflowIndices.add(i);
            }
        }

        // Calculate proportional widths for overflow texts
        int totalRemainingWidth = overflowIndices.stream()
                .mapToInt(i -> widths[i])
                .sum();

        remainingWidth = remainingWidth - totalOverflowWidth;

        // Distribute remaining width proportionally
        for (int i : overflowIndices) {
            // The cast truncates toward zero; when every skipped part has zero width the division
            // gives NaN and the allocation becomes 0.
            double proportion = widths[i] / (double) totalRemainingWidth;
            int allocatedWidth = (int)(remainingWidth * proportion);
            result[i] = truncateText(gc, texts[i], allocatedWidth);
        }

        return result;
    }

    /**
     * Returns the text unchanged when it fits; otherwise returns the longest prefix that fits in
     * maxWidth minus the ellipsis width, with the ellipsis appended. Prefixes are measured from
     * full length downward, so the cost grows with the text length.
     */
    private String truncateText(GC gc, String text, int maxWidth) {
        if (gc.stringExtent(text).x <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = gc.stringExtent(ellipsis).x;

        // Reserve space for ellipsis
        maxWidth -= ellipsisWidth;

        // Try to fit as much text as possible
        for (int len = text.length(); len >= 0; len--) {
            String truncated = text.substring(0, len);
            if (gc.stringExtent(truncated).x <= maxWidth) {
                return truncated + ellipsis;
            }
        }

        // Reached only when even the empty prefix does not fit, that is when maxWidth is smaller
        // than the ellipsis width.
        return ellipsis;
    }

}
