/*
 * Label provider that shows each ImportConfig row's document insertion mode as its long
 * description.
 */
package t3.eldanex.gui.migration2;

import app.utils.mongoimport.ImportConfig;

class DescriptionLabelProvider extends ForegroundLabelProvider {

	final MigrationFromSqlTab context;
	final MigrationMainTab tab;

	DescriptionLabelProvider(MigrationMainTab model, MigrationFromSqlTab context) {
		super(model);
		this.tab = model;
		this.context = context;
	}

	@Override
	public String getText(Object element) {
		// Elements must be ImportConfig instances; anything else throws ClassCastException.
		final ImportConfig importConfig = (ImportConfig) element;
		return importConfig.getDocumentInsertionMode().toLongDescription();
	}
}
