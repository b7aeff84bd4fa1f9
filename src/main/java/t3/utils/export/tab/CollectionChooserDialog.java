/*
 * Modal dialog that lets the user pick a collection from a connection tree as the source or target
 * of an export. createDialogArea builds a header that describes the current source, a tree picker
 * chosen by the role, and a status panel. Selection events from the picker flow into
 * onSelectionChanged, which rejects the current source collection, builds an ExportTarget from the
 * first acceptable node and enables OK. OK starts disabled and only an accepted selection turns it
 * on; callers read the choice through getTarget once the dialog has closed. setTitle only takes
 * effect if it is called before create, which is where the shell text is set.
 */
package t3.utils.export.tab;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreePanel;
import app.utils.Platform2;
import app.utils.export.StatusPanel;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.model.ExportTarget;
import t3.utils.export.model.ExportTargetCollection;
import t3.utils.export.model.ExportTargetDatabase;
import app.utils.gui.Closeable2;
import app.utils.gui.ConnectionView;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class CollectionChooserDialog extends TrayDialog
{
	private final ExportRole side;
	/**
	 * Only the SOURCE picker receives this value; the five-argument constructor replaces the
	 * default of 6.
	 */
	private int batchSize = 6;
	private String title = "Export target";
	protected ExportSource currentSource;
	/**
	 * Starts as the caller's current target, whose connection id picks the connection the tree
	 * opens with; each accepted selection replaces it with a new ExportTarget.
	 */
	protected ExportTarget target;
	private Closeable2 collectionPicker;
	private StatusPanel statusPanel;

	public CollectionChooserDialog(Shell parentShell, ExportSource currentSource, ExportTarget currentTarget, ExportRole side)
	{
		super(parentShell);
		this.currentSource = currentSource;
		this.target = currentTarget;
		this.side = side;
	}

	public CollectionChooserDialog(Shell parentShell, ExportSource currentSource, ExportTarget currentTarget, ExportRole side, int batchSize)
	{
		this(parentShell, currentSource, currentTarget, side);
		this.batchSize = batchSize;
	}

	@Override
	public void create()
	{
		super.create();
		getShell().setText(title);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Control contents = super.createContents(parent);
		// Runs after super.createContents so the button bar exists; OK stays disabled until
		// onSelectionChanged accepts a node.
		getButton(Window.OK).setEnabled(false);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = createDialogAreaComposite(parent);
		composite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 0).build());

		// With no current source the description stays blank, so addHeader leaves out the
		// description row.
		StyledString description = new StyledString("");
		if (currentSource != null)
		{
			// Both roles show the source's styled label, or a placeholder when the source has no
			// collection name; only the prefix differs.
			description = switch (side)
			{
				case TARGET ->
						new StyledString("Selected source: ")
								.append(currentSource.getCollectionName() == null ? new StyledString("no source selected") : currentSource.getStyledLabel());
				case SOURCE ->
						new StyledString("Current source: ").append(currentSource.getCollectionName() == null ? new StyledString("no source selected") : currentSource.getStyledLabel());
			};
		}

		addHeader(composite, "Choose " + side.getDescription() + " collection", description);

		Composite collectionComposite = new Composite(composite, SWT.NONE);
		collectionComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).spacing(0, 0).marginSize(5, 5).build());
		collectionComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());


		createCollectionPicker(collectionComposite);

		statusPanel = new StatusPanel(collectionComposite, SWT.NONE);
		SwtUtils.createSeparator(composite);

		return composite;
	}

	protected Composite createDialogAreaComposite(Composite parent)
	{
		return (Composite) super.createDialogArea(parent);
	}

	@Override
	protected Point getInitialSize()
	{
		// Unscaled widths are 800 for TARGET and 700 for SOURCE on Windows, and 1000 and 900
		// elsewhere; the height is 550 in every case, and both values go through SwtUtils.scaleX
		// and scaleY.
		var hSize = Platform2.isWindows()
				? side == ExportRole.TARGET ? 800 : 700
				: side == ExportRole.TARGET ? 1000 : 900;
		return new Point(SwtUtils.scaleX(hSize), SwtUtils.scaleY(550));
	}

	@Override
	protected Point getInitialLocation(Point initialSize)
	{
		Shell parentShell = getParentShell();
		Rectangle parentBounds = parentShell.getBounds();
		// Centres the dialog on the parent shell. For example, a parent at x=100 with width 1200
		// and a dialog width of 800 gives 100 + (1200 - 800) / 2 = 300. A dialog larger than its
		// parent gets an origin to the left of or above the parent.
		int x = parentBounds.x + (parentBounds.width - initialSize.x) / 2;
		int y = parentBounds.y + (parentBounds.height - initialSize.y) / 2;
		return new Point(x, y);
	}

	protected void addHeader(Composite container, String title, StyledString description)
	{
		Composite headerComposite = new Composite(container, SWT.NONE);
		headerComposite.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0, 0).spacing(0, 0).build());
		headerComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		Composite headerInfo = new Composite(headerComposite, SWT.NONE);
		headerInfo.setLayout(GridLayoutBuilder.create().columns(1).margins(14, 14, 16, 15).spacing(0, 3).build());
		headerInfo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		Label titleLabel = new Label(headerInfo, SWT.LEFT);
		titleLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		titleLabel.setText(title);
		titleLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		// The description row is created only for non-blank text, so the header is just the title
		// and a separator when there is no source.
		if (!StringUtils.isBlank(description.getString()))
		{
			GridTable descriptionLabel = new GridTable(headerInfo, SWT.NONE);
			descriptionLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
			descriptionLabel.setStyledText(description);
			descriptionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		}

		SwtUtils.createSeparator(headerComposite);
	}

	protected void createCollectionPicker(Composite container)
	{
		Composite treeContainer = new Composite(container, SWT.NONE);
		treeContainer.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
		treeContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

		// TARGET uses a ConnectionView and SOURCE uses a ConnectionTreePanel with batchSize. Both
		// report selections to onSelectionChanged and start at the connection of the current
		// target.
		collectionPicker = switch (side)
		{
			case TARGET ->
					new ConnectionView(treeContainer, false, selection -> onSelectionChanged((IStructuredSelection) selection),
							AppWindow.getInstance().getConnectionManager().findConnection(target.getConnectionId()));
			case SOURCE ->
					new ConnectionTreePanel(treeContainer, false, batchSize, selection -> onSelectionChanged((IStructuredSelection) selection),
							AppWindow.getInstance().getConnectionManager().findConnection(target.getConnectionId()));
		};
		collectionPicker.close();
	}

	private void onSelectionChanged(IStructuredSelection selection)
	{
		// The status panel is created after createCollectionPicker, so a selection event fired
		// while the picker is being built can arrive before it exists.
		if (statusPanel != null && statusPanel.isShowing())
		{
			statusPanel.hide();
		}
		List<Object> objects = selection.toList();

		// Walks the selection in order and accepts the first DatabaseObjectNode that is not the
		// current source. A node matching the source only posts a message to the status panel and
		// is skipped.
		for (Object obj : objects)
		{
			if (!(obj instanceof TreeNode)) continue;
			// Only nodes that are both TreeNode and DatabaseObjectNode are considered; anything else,
			// such as connection or database rows, is skipped.
			if (!(obj instanceof DatabaseObjectNode)) continue;

			DatabaseObjectNode node = (DatabaseObjectNode) obj;

			if (isCurrentSource(node))
			{
				if (side == ExportRole.SOURCE)
				{
					statusPanel.showMessage("Selected collection is the current source collection");
				}
				if (side == ExportRole.TARGET)
				{
					statusPanel.showMessage("The target collection cannot be the same as the source collection");
				}
				continue;
			}

			// A CollectionNode3 yields an ExportTargetDatabase and any other node yields an
			// ExportTargetCollection, both built from the node's connection id, database name and
			// node name.
			if (node instanceof CollectionNode3)
			{
				target = new ExportTargetDatabase(node.getConnection().getConnectionId(), node.getDatabase().getDatabaseName(), node.getName());
			}
			else
			{
				target = new ExportTargetCollection(node.getConnection().getConnectionId(), node.getDatabase().getDatabaseName(), node.getName());
			}
			getButton(Dialog.OK).setEnabled(true);
			// Returning here keeps OK enabled, and any later objects in a multi-selection are
			// ignored.
			return;
		}
		// Reached when no object qualified: target keeps its previous value but OK is disabled.
		// The null check covers events that arrive before the button bar exists, since JFace
		// builds it after the dialog area.
		if (getButton(Window.OK) != null)
		{
			getButton(Window.OK).setEnabled(false);
		}
	}

	/**
	 * Returns the last accepted selection, or the constructor's target if none was accepted; a
	 * cancel does not reset it.
	 */
	public ExportTarget getTarget()
	{
		return target;
	}

	/**
	 * Only a WholeCollectionSource can match a node; any other source type is never treated as the
	 * same collection.
	 */
	private boolean isCurrentSource(DatabaseObjectNode node)
	{
		return currentSource instanceof WholeCollectionSource && ((WholeCollectionSource) currentSource).matches(node.getConnection().getConnectionId(), node.getDatabase().getDatabaseName(), node.getName());
	}

	/**
	 * Returns this so it can be chained straight after the constructor.
	 */
	public CollectionChooserDialog setTitle(String title)
	{
		this.title = title;
		return this;
	}
}
