package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.ExportFormatPage;

/**
 * Terminal format page of {@link MultiSourceWizard}.
 *
 * <p>{@link #getNextPage()} always returns {@code null}. The previous page depends on the
 * wizard's current source type: connection tree items navigate back to the connection page,
 * aggregate and find queries to the query page.
 */
class FinalPage extends ExportFormatPage
{
	final MultiSourceWizard wizard2;

	public FinalPage(MultiSourceWizard aqtWizard)
	{
		super(aqtWizard.wizardState);
		this.wizard2=aqtWizard;
	}

	@Override public IWizardPage getNextPage()
	{
		return null;
	}

	@Override public IWizardPage getPreviousPage()
	{
		// Any source type other than the three listed has no previous page.
		switch (wizard2.wizardState.sourceType)
		{
			case CONNECTION_TREE_ITEM:
				return wizard2.connectionPage;
			case AGGREGATE_QUERY:
			case FIND_QUERY:
				return wizard2.queryPage;
			default:return null;
		}
	}
}
