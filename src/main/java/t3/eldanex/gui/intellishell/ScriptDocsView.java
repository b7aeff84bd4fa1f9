/*
 * Static documents view for script results whose header area is built by a result tab and whose
 * export hook refreshes the main window's tree.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.QueryKind;
import app.utils.docsview.StaticDocumentsView;
import app.utils.export.ExportScope;
import t3.utils.findquery.ToolContext;
import t3.utils.ad.enums.ViewMode;

class ScriptDocsView
	extends StaticDocumentsView
{
	final AppWindow owner;
	final DocumentResultTab builder;

	ScriptDocsView(DocumentResultTab builder_, Composite parent_, QueryKind kind_, ToolContext ctx_, ViewMode idFormats_, int maxLen_, AppWindow owner_)
	{
		// Assigned before the super constructor, which already builds the header
		builder = builder_;
		owner = owner_;
		super(parent_, kind_, ctx_, idFormats_, maxLen_);
	}

	@Override
	public void onExport(ExportScope request_)
	{
		// The request argument is not read; this override only refreshes the owner's tree.
		owner.refreshTree();
	}

	@Override
	protected void createRelatedControls(Composite parent_)
	{
		// Hands the related-controls area to the result tab, which builds its header into the
		// given parent.
		builder.buildHeader(parent_);
	}
}
