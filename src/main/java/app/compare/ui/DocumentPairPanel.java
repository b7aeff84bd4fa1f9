/*
 * Shows one source document against one target document, each chosen from the keys of a
 * FieldMapping. loadDocuments copies up to 100 keys per side into sourceItems and targetItems,
 * populateCombos lists them escaped and selects the first entry of each, and compareSelected turns
 * the two selected keys into one DiffItem that becomes the container's only pair and is loaded as
 * a one-item page. showPage then hands both document lists to their views and expands the first
 * document on each side. compareSelected reads the source and target configs through
 * getComparison(), and setComparisonResult stores the comparison and passes its field lists to the
 * container's filter setters.
 */
package app.compare.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.compare.ComparisonConfig;
import app.compare.FieldMapping;
import app.compare.treeview.DiffItem;
import t3.utils.datefilter.StringEscaper.TextEscaper;
import app.utils.docsview.QueryKind;
import app.utils.document.DiffState;
import app.utils.gui.FormLayouts;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Compares one source document with one target document, each picked from the matched keys.
 */
public class DocumentPairPanel extends SyncViewContainer {

	/**
	 * Entries are added in the same order as sourceItems, so a combo index is also an index into
	 * that list.
	 */
	private Combo sourceCombo;
	/**
	 * Raw source keys; the combo shows only their escaped text, while compareSelected passes these
	 * objects to the DiffItem.
	 */
	private List sourceItems;
	private Label matchValueLabel;
	/**
	 * Raw target keys, index-aligned with the targetCombo entries in the same way as sourceItems.
	 */
	private List targetItems;
	private Label matchKeyLabel;
	private Combo targetCombo;

	public DocumentPairPanel(Composite parent) {
		super(parent, QueryKind.DEFAULT, false, true);
	}

	@Override
	protected void createSyncBar(Composite parent) {

		Composite matchKeyEntry = new Composite(parent, SWT.NONE);
		matchKeyEntry.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(3, 1).indent(0, 5).build());
		matchKeyEntry.setLayout(FormLayouts.createGridLayout(2));

		Label label = new Label(matchKeyEntry, SWT.NONE);
		label.setText("Match Key(s):");
		matchKeyLabel = new Label(matchKeyEntry, SWT.NONE);
		matchKeyLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		label = new Label(matchKeyEntry, SWT.NONE);
		label.setText("Match Value(s):");
		this.matchValueLabel = new Label(matchKeyEntry, SWT.NONE);
		this.matchValueLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		Composite sourceCombos = new Composite(parent, SWT.NONE);
		sourceCombos.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(0, 5).build());
		sourceCombos.setLayout(FormLayouts.createGridLayout(2));

		label = new Label(sourceCombos, SWT.NONE);
		label.setText("Source Document:");
		sourceCombo = (Combo) WidgetFactory2.comboFactory.createWidget(sourceCombos);
		sourceCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		sourceCombo.addSelectionListener(new RefreshPanelListener(this));

		// Empty label that fills the cell between the source and target combo composites.
		label = new Label(parent, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.create().indent(0, 5).build());

		Composite targetCombos = new Composite(parent, SWT.NONE);
		targetCombos.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(0, 5).build());
		targetCombos.setLayout(FormLayouts.createGridLayout(2));

		label = new Label(targetCombos, SWT.NONE);
		label.setText("Target Document:");
		label.setLayoutData(LayoutDataBuilder.create().build());

		targetCombo = (Combo) WidgetFactory2.comboFactory.createWidget(targetCombos);
		targetCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		targetCombo.addSelectionListener(new ResetListener(this));
	}

	@Override
	protected void createButtonPanels(Composite parent) {

		Composite sourceButtons = new Composite(parent, SWT.NONE);
		sourceButtons.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(0, 5).build());
		sourceButtons.setLayout(FormLayouts.createGridLayout(2));

		this.sourceLabel = new CLabel(sourceButtons, SWT.NONE);
		this.sourceLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		this.copySelectedToTargetButton = new Button(sourceButtons, SWT.PUSH);

		this.copySelectedToTargetButton.setText("Sync Selected \u27f6");
		this.copySelectedToTargetButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		this.copySelectedToTargetButton.setToolTipText("Synchronizes selected items to the target collection");
		this.copySelectedToTargetButton.setEnabled(false);
		copySelectedToTargetButton.addSelectionListener(new SourceActionListener(this));

		// Same spacer as in createSyncBar, placed between the source and target button rows.
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.create().indent(0, 5).build());

		Composite targetButtons = new Composite(parent, SWT.NONE);
		targetButtons.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(0, 5).build());
		targetButtons.setLayout(FormLayouts.createGridLayout(2));

		this.copySelectedToSourceButton = new Button(targetButtons, SWT.PUSH);
		this.copySelectedToSourceButton.setText("\u27f5 Sync selected");
		this.copySelectedToSourceButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		this.copySelectedToSourceButton.setToolTipText("Synchronizes selected items to the target collection");
		this.copySelectedToSourceButton.setEnabled(false);
		copySelectedToSourceButton.addSelectionListener(new SelectTargetListener(this));

		this.targetLabel = new CLabel(targetButtons, SWT.NONE);
		this.targetLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		this.targetLabel.setAlignment(SWT.RIGHT);
	}

	@Override
	protected void showPage(int appliedPage) {

		sourceView.setDocuments(sourceDocs);
		targetView.setDocuments(targetDocs);

		// The empty check keeps getDocument(0) from being called on an empty list; only the first
		// document on each side is expanded.
		if (!sourceDocs.isEmpty()) {
			sourceView.getTreeView().getViewer().setExpandedState(sourceDocs.getDocument(0), true);
		}

		if (!targetDocs.isEmpty()) {
			targetView.getTreeView().getViewer().setExpandedState(targetDocs.getDocument(0), true);
		}

		// Redrawn after both views get new documents so linesComposite reflects the new tree
		// contents.
		this.linesComposite.redraw();
	}

	public void setMatchKey(String text) {
		this.matchKeyLabel.setText(text);
	}

	public void setMatchValue(String text) {
		this.matchValueLabel.setText(text);
	}

	public void loadDocuments(FieldMapping mappings) {

		// at most 100 keys per side are offered in the combos
		int counter = 0;
		sourceItems = new ArrayList<>();
		targetItems = new ArrayList<>();

		// The counter is incremented before the test, so the 101st key breaks the loop: with 250
		// keys, keys 1 to 100 are kept and the rest are ignored.
		for (Object key : mappings.getSourceKeys()) {
			if (++counter > 100) {
				break;
			}
			sourceItems.add(key);
		}

		// Reset so the target side gets its own limit instead of sharing what the source loop used
		// up.
		counter = 0;
		for (Object key : mappings.getTargetKeys()) {
			if (++counter > 100) {
				break;
			}
			targetItems.add(key);
		}

		// Rebuilding the combos also selects the first keys and runs compareSelected, so a load
		// shows the first pair straight away.
		populateCombos();
	}

	@Override
	public void setComparisonResult(ComparisonConfig comparison) {

		// The setters receive the effective match fields as filter root, the compare mode as
		// status filter, the compared fields as expanded root and the ignored fields as collapsed
		// root.
		this.comparison = comparison;
		setFilterRoot(comparison.getEffectiveMatchFields());
		setStatusFilter(comparison.getCompareMode());
		setExpandedRoot(comparison.getComparisonFields());
		setCollapsedRoot(comparison.getIgnoredFields());
	}

	void populateCombos() {

		// Cleared first so a second load replaces the entries rather than appending to them.
		sourceCombo.removeAll();
		targetCombo.removeAll();

		for (Object item : sourceItems) {
			// Only the displayed text is escaped; the raw key stays in the list at the same index.
			sourceCombo.add(TextEscaper.escape(item.toString()));
		}

		for (Object item : targetItems) {
			targetCombo.add(TextEscaper.escape(item.toString()));
		}

		// SWT ignores select(0) on an empty combo, which leaves the selection index at -1 so
		// compareSelected returns early.
		sourceCombo.select(0);
		targetCombo.select(0);

		compareSelected();
	}

	final void compareSelected() {

		int sourceIndex = sourceCombo.getSelectionIndex();
		int targetIndex = targetCombo.getSelectionIndex();

		// Returns without changing the pairs when either combo has no selection, as after loading
		// a mapping with no keys on one side.
		if (sourceIndex < 0 || targetIndex < 0 || sourceIndex > sourceItems.size() || targetIndex > targetItems.size()) {
			return;
		}

		// The pair is always marked DIFFERING and carries the raw keys at the selected indices,
		// not the escaped combo text.
		DiffItem pair = new DiffItem(DiffState.DIFFERING, getComparison().getSourceConfig(), //
				getComparison().getTargetConfig(), sourceItems.get(sourceIndex), targetItems.get(targetIndex));

		ArrayList pairs = new ArrayList<>();
		pairs.add(pair);
		// The single pair replaces the container's pairs, and loadPage(0, 1) shows it as a page of
		// size one starting at offset 0.
		setPairs(pairs);
		loadPage(0, 1);
	}
}
