/*
 * Table mapping panel for storing data in a new, unlinked table. Its load and save hooks add
 * nothing to TableMappingComposite.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.widgets.Composite;

import app.utils.sqlexport.mongomappings.Relationship;

class NewTableOption extends TableMappingComposite {

    public NewTableOption(Composite parent) {
        super(parent, "Store data in a new table and do not create a link.");
    }

    @Override
    protected void afterLoad(Relationship mapping) {
    }

    @Override
    protected void afterSave(Relationship mapping) {
    }

}
