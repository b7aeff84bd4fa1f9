/*
 * Labels task tree rows: the image comes from each task's getIcon through IconRegistry2, the text
 * is the task name, and the tooltip is the task description. A LocalResourcesNode row gets the
 * main dialog title font for the default display; other rows keep the inherited font.
 */
package app.task2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import org.eclipse.swt.widgets.Display;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;

class TaskImageLabelProvider extends ColumnLabelProvider
{
	/**
	 * These static icons are loaded when the class is first used; getImage looks up each task's
	 * icon in IconRegistry2 instead.
	 */
	private static final Image localFolderIcon = IconRegistry2.getIcon(GuiIcon.LocalFolder);
	private static final Image openConnectionsFolderIcon = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeFolder);
	private static final Image taskImportIcon = IconRegistry2.getIcon(GuiIcon.TaskImport);
	private static final Image taskExportIcon = IconRegistry2.getIcon(GuiIcon.TaskExport);
	private static final Image dataMaskingIcon = IconRegistry2.getIcon(GuiIcon.DataMasking);
	private static final Image intelliShellIcon = IconRegistry2.getIcon(GuiIcon.IntelliShell);
	private static final Image dcsIcon = IconRegistry2.getIcon(GuiIcon.DCS);
	private static final Image reschemaIcon = IconRegistry2.getIcon(GuiIcon.Reschema);
	private static final Image sqlMigrationIcon = IconRegistry2.getIcon(GuiIcon.SQLMigration);

	@Override
	public Image getImage(Object element)
	{
		// Casts the element to Task; a task whose getIcon is null shows no image.
		GuiIcon icon = ((Task) element).getIcon();
		if (icon == null)
		{
			return null;
		}
		return IconRegistry2.getIcon(icon);
	}

	@Override
	public String getText(Object element)
	{
		return ((Task) element).getName();
	}

	@Override
	public String getToolTipText(Object element)
	{
		return ((Task) element).getDescription();
	}

	@Override
	public Font getFont(Object element)
	{
		// The check uses the element's class alone; any other element falls through to the
		// inherited font.
		if (element instanceof LocalResourcesNode)
			return FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault());
		return super.getFont(element);
	}

}
