package app.utils.docsview;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.export.gui.wizard.SingleSourceWizard;
import t3.utils.export.source.ExportFeatureFactory;
import t3.utils.export.source.ExportFeatures;
import t3.utils.export.source2.CursorSource;
import t3.utils.gui.wizard.DialogHelper;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.document.DocumentField2;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import t3.utils.ad.enums.ViewMode;
import t3.utils.findquery.ToolContext;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A documents view over a fixed list of documents handed in by its owner (shell output, job
 * results, previews). All documents are held in the page buffer, so paging never queries the
 * database.
 */
public class StaticDocumentsView extends DocumentViewBase implements DocsChangeListener {

	protected String title;
	private boolean exportEnabled = false;

	/**
	 * Index of a document (from 0); choosing one shows the page that holds it.
	 */
	Spinner pageSpinner;

	/**
	 * The documents shown, in the order they were handed in.
	 */
	private final List<DocumentField2> documents = new ArrayList<>();

	public StaticDocumentsView(Composite parent, QueryKind queryKind, ToolContext toolContext, ViewMode viewMode,
			int pageSize) {
		super(parent, SWT.NONE, toolContext);
		// This is set before any widget is built; refreshDocuments uses it as the spinner's page
		// increment and as the page length.
		this.pageSize = pageSize;

		setLayout(GridLayoutBuilder.withoutSpacing().build());
		createTopBar(this);
		// spacerLeft must already exist, so createTopBar has to run first.
		pageSpinner = new Spinner(spacerLeft, SWT.BORDER);
		pageSpinner.setToolTipText("Go to the page that holds the document with this index");
		pageSpinner.addSelectionListener(new PageNavListener(this));
		resultsView = new ViewSwitcher(this, queryKind, this, valueHandler);
		resultsView.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		resultsView.initWithFormat(true, true, false, viewMode, AppProperties.getInstance().getJsonExportFormat());
		resultsView.setFocusListener(ownerFocusListener);
		bindViewTypeListener(this);
		// The header pane is only created when the view does not start in tree mode.
		if (viewMode != ViewMode.TREE_VIEW) {
			createHeaderPane(this);
		}
		selectViewType(viewMode);
		bindResultsListeners();
		createFooter(this);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	public boolean isExportEnabled() {
		return exportEnabled;
	}

	/**
	 * Shows the given documents: DocumentField2 trees, or driver documents that are converted.
	 * The first page is shown at once.
	 */
	public void setDocumentList(List list) {
		documents.clear();
		// A null list shows an empty view. Items that are neither DocumentField2 nor Document are
		// silently skipped.
		if (list != null) {
			for (Object item : list) {
				if (item instanceof DocumentField2) {
					documents.add((DocumentField2) item);
				} else if (item instanceof Document) {
					documents.add(DocumentConverter.toFieldTree((Document) item));
				}
			}
		}
		refreshDocuments();
	}

	public void setDocuments(List list) {
		setDocumentList(list);
	}

	public List<DocumentField2> getDocumentList() {
		return documents;
	}

	/**
	 * Puts the held documents back into the page buffer and shows the first page.
	 */
	public void refreshDocuments() {
		clearResults();
		// The buffer is handed a copy, never the view's own list.
		pageBuffer.loadPages(new ArrayList<>(documents), 0);
		// The range is 0 to the last document index, e.g. 25 documents give 0..24. Math.max keeps
		// the maximum at 0 for an empty list instead of -1.
		pageSpinner.setValues(0, 0, Math.max(0, documents.size() - 1), 0, 1, pageSize);
		showPage(0, pageSize);
		setNavigationEnabled(true);
	}

	/**
	 * Every range lies in the page buffer; a range past the end shows what is left of it.
	 */
	@Override
	public void requestPage(int offset, int count) {
		// An offset past the end is clamped to the last index, e.g. 10 documents and offset 50
		// show from 9; an empty list shows from 0.
		showPage(Math.min(offset, Math.max(0, documents.size() - 1)), count);
	}

	@Override
	protected boolean isLastPage() {
		// E.g. offset 0, page size 50 and 50 documents: 50 >= 50, so this is the last page.
		return pageOffset + pageSize >= documents.size();
	}

	/**
	 * Creates the "find" tool item of the toolbar; subclasses may relabel it.
	 */
	public ToolItem createToolItem(ToolBar toolBar) {
		ToolItem item = createFindItem(toolBar);
		item.setImage(IconRegistry2.getIcon(GuiIcon.InTableSearch));
		return item;
	}

	/**
	 * Opens the export wizard over the documents held by the view; the export starts when the
	 * wizard finishes.
	 */
	@Override
	public void onChange() {
		ExportFeatures features = ExportFeatureFactory.forCurrentCursor();
		// The export reads a copy of the held documents, not the database.
		features.resultsView = new CursorSource("", new ArrayList<>(documents), null, getConnectionId(), dbName,
				collectionName);
		features.currentCursorAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);

		SingleSourceWizard wizard = new SingleSourceWizard(features);
		// Only a return of 0 starts the export; any other result exports nothing.
		if (new DialogHelper(getShell(), wizard).open() == 0) {
			AppWindow.getInstance().startExport(wizard.getSelectedSources(), wizard.getExportFormat(), "T3WizardDialog");
		}
	}

	@Override
	public AppState captureState() {
		return new StaticDocumentsViewType(this);
	}
}
