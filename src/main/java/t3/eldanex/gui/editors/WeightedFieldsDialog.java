package t3.eldanex.gui.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.KeymapPanelBase;

/**
 * Field-chooser dialog that reuses the keymap panel and only changes its title and prompt text.
 */
public class WeightedFieldsDialog extends KeymapPanelBase
{
	public WeightedFieldsDialog(Shell parentShell, DocumentField2 docTree) {
		super(parentShell, docTree);
		setTitle("Choose Weighted Field(s)");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The label text is set after the superclass has built the area, since chooseFieldsLabel is
		// created there.
		Control control = super.createDialogArea(parent);
		chooseFieldsLabel.setText("Or choose fields for which you want to set a weight");
		return control;
	}
	
}
