/*
 * Runs a three-step wizard that collects its results in one shared ForeignKeyModel: the target
 * collection, the fields to carry over and an optional related collection. Each page gets both the
 * wizard and the model. The step subclasses read the wizard's package-visible page fields to
 * decide navigation, so addPages must assign all three before the user moves between pages. After
 * the wizard closes, the getters let the caller read the user's choices.
 */
package t3.eldanex.gui.q.addcollection;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.MigrationSource;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.gui.wizard.WizardBase;

public class AddCollectionWizard extends WizardBase {

    /**
     * Shared by every page; pages write the user's choices here as they are made.
     */
    ForeignKeyModel model;
    TargetChoicePage targetPage;
    FieldSelectionPage fieldPage;
    RelatedCollectionPage relatedPage;

    public AddCollectionWizard(MigrationSource sourceItem, DocumentField2 document, List<CollectionRef> collections) {
        model = new ForeignKeyModel(sourceItem, document, collections);
    }

    @Override
    public void addPages() {
        targetPage = new InitialTargetPage(this, model);
        addBasePage(targetPage);

        fieldPage = new FieldSelectionStepPage(this, model);
        addBasePage(fieldPage);

        relatedPage = new FinalRelatedPage(this, model);
        addBasePage(relatedPage);
    }

    @Override
    public String getWindowTitle() {
        return "Add target collection";
    }

    /**
     * An empty collection list means the related page is skipped. Finishing is then allowed on a
     * complete field page; otherwise the user must be on the related page with both pages
     * complete.
     */
    @Override
    public boolean canFinish() {
        if (model.getCollections().size() == 0) {
            return getContainer().getCurrentPage() != null && getContainer().getCurrentPage().equals(fieldPage) && fieldPage.isPageComplete();
        }

        return getContainer().getCurrentPage() != null && getContainer().getCurrentPage().equals(relatedPage) && fieldPage.isPageComplete() && relatedPage.isPageComplete();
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

    public Map<String, CheckState> getFieldChecks() { return model.getFieldChecks(); }

    public ForeignKeyType getForeignKeyType() { return model.getForeignKeyType(); }

    public CollectionRef getRelatedItem() { return model.getRelatedItem(); }

    public boolean isCollectionExists() { return model.isCollectionExists(); }
}
