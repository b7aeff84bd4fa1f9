/*
 * Wizard page with two radio options, each of which writes its ReschemaAction into the shared
 * ReschemaContext when selected. The merge option is enabled only when the context passes a chain
 * of checks on source and target connection, database, collection and source document. The first
 * check that fails replaces or extends the option's description with its reason. Change source
 * starts selected, which matches the action a new ReschemaContext starts with.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.source.OptionGroup;
import t3.utils.export.source.RadioOption;
import t3.utils.export.source.RadioOptionModel;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Lets the user choose between changing the source and merging another collection.
 */
public class SourceSelectionPage extends BaseWizardPage {
	/**
	 * The state of reschema.
	 */
    private ReschemaContext reschemaState;

	/**
	 * @param context the state of reschema.
	 */
    public SourceSelectionPage(ReschemaContext context) {
		super("selectionPage");

		setTitle("Select new source");
		setDescription("Choose a new collection or an existing collection to be merged");
		reschemaState = context;
	}

	@Override
	public void addContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

		createHeader(parent, getTitle(), getDescription());

		OptionGroup optionGroup = new OptionGroup(parent, SWT.NONE);
		optionGroup.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
		optionGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
				.grab(true, false).size(600, 400).build());

		RadioOption changeSource2 = new RadioOption(optionGroup, new RadioOptionModel("Change source",
				"Replace the current source with the selected collection"));
		changeSource2.addSelectionListener((v) -> {
			// Later pages decide their navigation from this action, so whichever option was
			// selected last decides the flow.
			reschemaState.setAction(ReschemaAction.CHANGE_SOURCE);
		});
		// The checks run in order and stop at the first failure, so the description carries at
		// most one reason.
		boolean mergeCollectionEnabled = true;
		String mergeDescription = "Merges the current source with the selected collection";
		// Without a source connection the description is replaced rather than extended.
		if (reschemaState.getSourceConnection() == null) {
			mergeDescription = "There is no source connection, merge is therefore not available.";
			mergeCollectionEnabled = false;
		} else if ((reschemaState.getTargetConnection() != null
				&& !reschemaState.getTargetConnection().equals(reschemaState.getSourceConnection()))
				|| reschemaState.getTargetDatabase() != null
						&& !reschemaState.getTargetDatabase().equals(reschemaState.getDatabase())) {
			// Reached when a target connection is set and differs from the source connection, or
			// when a target database is set and differs from the context's database; for example
			// source database "shop" with target database "sales" disables merge. Null target
			// values skip their part of the check.
			mergeDescription += "\nTo merge two collections, they must be in the same database.";
			mergeCollectionEnabled = false;
		} else if (reschemaState.getTargetCollection() != null
				&& reschemaState.getTargetCollection().equals(reschemaState.getCollectionName())) {
			// The name check runs only after the connection and database checks have passed, and
			// compares collection names only.
			mergeDescription += "\nA collection cannot be merged with itself.";
			mergeCollectionEnabled = false;
		} else if (reschemaState.getSourceCollection() == null) {
			// Reached only when every earlier check has passed; a missing source document still
			// disables merge.
			mergeDescription += "\nYou need to select a source before you can merge collections.";
			mergeCollectionEnabled = false;
		}
		RadioOption mergeCollections = new RadioOption(optionGroup,
				new RadioOptionModel("Merge another collection", mergeDescription));
		mergeCollections.addSelectionListener((v) -> {
			reschemaState.setAction(ReschemaAction.MERGE);
		});

		// Change source is shown as the initial choice and merge as unselected.
		changeSource2.setSelected(true);
		mergeCollections.setSelected(false);
		// Enablement is set after the selection, so a disabled merge option is shown unselected.
		mergeCollections.setEnabled(mergeCollectionEnabled);
	}
}
