/*
 * Shows a one-column table of the given databases, each with a database icon, and lets the user
 * pick one. Selecting a row sets selectedName from the first selected row's text and enables OK.
 * Double-clicking a row confirms straight away. Callers read the choice through getSelectedName
 * after the dialog closes.
 */
package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class DatabaseSelectionDialog extends BaseDialog2
{
	/**
	 * Text of the first selected row; null until a row has been selected.
	 */
	private String selectedName;
	private List databases;
	private TableViewer tableViewer;
	
	protected DatabaseSelectionDialog(Shell parentShell, List databases)
	{
		super(parentShell);
		
		this.databases=databases;
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Select a Database");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container=new Composite(parent, SWT.NONE);

		container.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).margins(8, 8, 15, 0).build());
			
		Label label=new Label(container, SWT.NONE);
        label.setText("Please select a database:");
		label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1).grab(true, false).build());
		
		MappingTableComposite table=new MappingTableComposite(container, SWT.BORDER);
		table.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).hint(300, 200).build());
		tableViewer=table.getViewer();
		tableViewer.getTable().addSelectionListener(new DelegateSelectionListener(this));

		Image icon=IconRegistry2.getIcon(GuiIcon.Database);
		table.setLabelProvider(new ImageColumnLabelProvider(this, icon));
		// The selection is read first so that selectedName matches the clicked row. OK is pressed
		// only when a name was found.
		tableViewer.addDoubleClickListener((e) -> { updateOkButton(); if(selectedName!=null) { okPressed(); }});
		tableViewer.setInput(databases);
		tableViewer.getTable().setFocus();
		
		return container;
	}
	
	/**
	 * JFace creates the button bar after createDialogArea, so the OK button can only be reached
	 * from this later hook. With no selection, OK starts disabled.
	 */
	@Override
	protected void afterCreate()
	{
		updateOkButton();
	}
	
	/**
	 * An empty selection disables OK but leaves selectedName at its earlier value.
	 */
	protected void updateOkButton()
	{
		TableItem[] matches=tableViewer.getTable().getSelection();
		
		if(matches!=null && matches.length>0)
		{
			selectedName=matches[0].getText();
			
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
		else
		{
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
	
	/**
	 * Returns null if no row was ever selected.
	 */
	public String getSelectedName()
	{
		return(selectedName);
	}
}
