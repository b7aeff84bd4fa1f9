package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.banner.NotificationBanner;
import t3.eldanex.gui.banner.NotificationSink;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Composite with an optional toolbar and filter header, a notification banner, and subclass-built
 * content. buildContent must assign table and viewer.
 */
public abstract class FilterableTablePanel extends Composite
{
	protected Table table;
	protected CheckboxTableViewer viewer;

	private LegacyLabel filterBox;
	Label countLabel;

	private final String filterHint;

	private NotificationSink model;
	protected List items = new ArrayList<>();

	private ToolBar toolBar;
	private boolean showFilter;
	private boolean showToolbar;

	/**
	 * Creates a filterable table view panel. The header with the optional toolbar and filter box is located above the content.
	 * 
	 * @param parent parent composite.
	 * @param useCheckbox passed on to {@link #buildContent(Composite, boolean)}.
	 * @param filterHint sets the hint text to the filter box.
	 * @param enableFilter whether the filter box is shown.
	 * @param enableToolbar whether the toolbar is shown.
	 */
	public FilterableTablePanel(Composite parent, boolean useCheckbox, String filterHint, boolean enableFilter, boolean enableToolbar)
	{
		super(parent, SWT.NONE);
		this.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).build());

		this.filterHint = filterHint;
		this.showFilter = enableFilter;
		this.showToolbar = enableToolbar;

		buildHeader(this);

		// create notification model
		model = new NotificationBanner(this, SWT.NONE);

		Composite contentsPanel = new Composite(this, SWT.NONE);
		contentsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

		// Called from the constructor, so subclass fields are not yet initialized when
		// buildContent runs.
		buildContent(contentsPanel, useCheckbox);

		// Runs after buildContent because the viewer's content provider is wrapped here; the
		// viewer must already have one.
		if (!SwtUtils.isWidgetDisposedOrNull(filterBox))
		{
			// Connect the filter box and the viewer.
			viewer.setContentProvider(new CountingContentProvider(this, filterBox, (IStructuredContentProvider) viewer.getContentProvider()));
			filterBox.addChangeListener((FilterChangeListener) this::refreshViewer);
		}

		// Escape clears the filter
		getShell().addTraverseListener(event -> {
			if (event.character == SWT.ESC)
			{
				// intercept only if filter text is not empty
				if (!SwtUtils.isWidgetDisposedOrNull(filterBox) && filterBox.getOptionalText().isPresent())
				{
					filterBox.clearValue();
					table.setFocus();
					event.doit = false;
				}
			}
		});

		// the find shortcut on the table focuses the filter box
		ShortcutTable keyEvents = new ShortcutTable();
		keyEvents.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).execute(() -> {
			if (!SwtUtils.isWidgetDisposedOrNull(filterBox))
			{
				filterBox.setFocus();
			}
		});
		// Throws if buildContent left table null.
		ShortcutListeners.attachKeyListeners(table, keyEvents);
	}

	protected void refreshViewer()
	{
		viewer.refresh();
	}

	public FilterableTablePanel(Composite parent, boolean useCheckbox, boolean enableFilter, boolean enableToolbar)
	{
		this(parent, useCheckbox, "Click here to filter connections", enableFilter, enableToolbar);
	}

	/**
	 * Creates a filterable table view panel with a filter box and no toolbar.
	 * 
	 * @param parent parent composite. Any content may be added by overriding {@link #buildContent(Composite, boolean)}.
	 */
	public FilterableTablePanel(Composite parent)
	{
		this(parent, false);
	}

	public FilterableTablePanel(Composite parent, boolean useCheckbox)
	{
		this(parent, useCheckbox, true, false);
	}

	/**
	 * Returns the filter box for this view panel. Returns null if the filter is not shown.
	 * 
	 * @return table panel filter box.
	 */
	public final LegacyLabel getFilterBox()
	{
		return filterBox;
	}

	/**
	 * Adds a header.
	 * 
	 * @param parent header parent
	 */
	private void buildHeader(Composite parent)
	{
		// One column for the toolbar and two for the filter box and count label. With neither
		// shown, the grid has zero columns.
		int filters = 0;
		if (showToolbar)
		{
			filters++;
		}
		if (showFilter)
		{
			filters += 2;
		}

		Composite header = new Composite(parent, SWT.NONE);
		header.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5, 8, 4).columns(filters).build());
		header.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		if (showToolbar)
		{
			toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(header);
		}

		if (showFilter)
		{
			filterBox = new LegacyLabel(header, this.filterHint);
			filterBox.setToolTipText("Filter connections by name or by server.");

			ShortcutTable keyEvents = new ShortcutTable();
			// The find shortcut in the filter box moves focus back to the table, so the shortcut
			// toggles between the two.
			keyEvents.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).handle(() -> table.setFocus());
			ShortcutListeners.attachKeyListeners(filterBox, keyEvents);

			filterBox.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

			// The count label exists only when the filter is shown.
			countLabel = new Label(header, SWT.NONE);
			countLabel.setText("Showing 0 of 0");
		}
	}

	/**
	 * Adds the content panel.
	 * 
	 * @param contentPanel - can be decorated inside
	 * @param useCheckbox - enables checkbox support for creation
	 */
	protected abstract void buildContent(Composite contentPanel, boolean useCheckbox);

	/**
	 * Binds the select-all shortcut to the table.
	 */
	protected void bindSelectAll()
	{
		ShortcutTable shortcutTable = new ShortcutTable();
		shortcutTable.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).execute(table::selectAll);

		ShortcutListeners.attachKeyListeners(getTable(), shortcutTable);
	}

	/**
	 * Clears the filter box.
	 */
	public void clearFilter()
	{
		LegacyLabel filterBox = getFilterBox();
		// Checks the field; the local copy refers to the same box.
		if (!SwtUtils.isWidgetDisposedOrNull(this.filterBox))
		{
			filterBox.clearValue();
		}
	}

	/**
	 * Returns the table.
	 */
	public final Table getTable()
	{
		return table;
	}

	/**
	 * Returns the table check box viewer.
	 */
	public final CheckboxTableViewer getViewer()
	{
		return viewer;
	}

	/**
	 * Returns the notification model.
	 * 
	 * @return notification model.
	 */
	public final NotificationSink getModel()
	{
		return model;
	}

	/**
	 * Returns ToolBar, or {@code null} if {@code showToolbar} flag wasn't set to {@code true} on object creation
	 */
	public ToolBar getToolBar()
	{
		return toolBar;
	}
}
