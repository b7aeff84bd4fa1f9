/*
 * Runs a one-page wizard that picks the collection a field is extracted into. The choice is kept
 * in an ExtractModel, and the getters expose it afterwards. The related item passed in is stored
 * in the model and returned unchanged by getRelatedItem.
 */
package t3.eldanex.gui.q.extract;

import java.util.List;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.gui.wizard.WizardBase;

public class ExtractFieldWizard extends WizardBase {

    private ExtractModel model;
    private ExtractTargetPage targetPage;

    public ExtractFieldWizard(DocumentField2 document, List<CollectionRef> collections, CollectionRef relatedItem) {
        model = new ExtractModel(document, collections, relatedItem);
        setWindowTitle("Extract field");
    }

    @Override
    public void addPages() {
        targetPage = new ExtractFinishPage(this, model);
        addBasePage(targetPage);
    }

    @Override
    public boolean canFinish() {
        // The target page is the only page, so any shown page qualifies and finishing depends only
        // on that page being complete.
        return getContainer().getCurrentPage() != null &&
            targetPage.isPageComplete();
    }

    public Connection3 getSelectedCollection() {
        return model.getSelectedCollection();
    }

    public String getSchemaName() {
        return model.getSchemaName();
    }

    public String getCollectionName() {
        return model.getCollectionName();
    }

    public CollectionRef getRelatedItem() { return model.getRelatedItem(); }

    public boolean isCollectionExists() { return model.isCollectionExists(); }
}
