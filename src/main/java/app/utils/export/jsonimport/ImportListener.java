/*
 * Receives the outcome of a preview import into a CollectingSink and shows it in the collection
 * tab's preview table. On completion it derives a field spec from the collected documents to seed
 * the data-masking mapping, then on the display thread adds ObjectIds, renders each document as
 * text and shows them as pages. Cancel clears the table and an exception shows its message; every
 * UI task first checks that the table still exists.
 */
package app.utils.export.jsonimport;

import java.util.List;
import java.util.stream.Collectors;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import app.task2.DataMaskingUtils;
import app.utils.DocumentHelper;
import app.utils.document.DocumentField2;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.uuid.BsonUtils;
import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;
import t3.utils.export.sink.CollectingSink;
import t3.utils.widgets.SwtUtils;

class ImportListener implements ImportCallback {

  final CollectingSink sink;
  final CollectionImportTab tab;


  ImportListener(CollectionImportTab tab, CollectingSink sink) {
    this.tab = tab;
    this.sink = sink;
  }


  @Override
  public void onComplete(TransferStats s1) {
    BsonUtils bsonUtils = new BsonUtils();

    List<DocumentField2> docs = sink.getDocuments();
    // The spec is built from the documents before ensureObjectId runs on them inside the display
    // task.
    FieldSpec model = DocumentHelper.createDetailedSpec(tab.targetCollection, docs, true, true, true);
    // An existing mapping is kept; only a missing one is seeded from this spec.
    if (tab.dataMaskingUnit.getMapping() == null) {
      tab.dataMaskingUnit.setMapping(new ConfigNode(model));
    }
    SwtUtils.asyncExecOnDisplay(() -> {
      docs.forEach(DataMaskingUtils::ensureObjectId);

      List<String> strings = docs
              .stream()
              .map(doc -> bsonUtils.getDefaultConverter().convert(doc).text)
              .collect(Collectors.toList());
      if(SwtUtils.isWidgetDisposedOrNull(tab.previewTable)) {
        return; //the tab must have been closed by the user
      }
      tab.previewTable.setProgressVisible(false);
      tab.previewTable.setPages(strings);
    });
  }

  @Override
  public void onCancel(TransferStats s1) {
    SwtUtils.asyncExecOnDisplay(() -> {
      if(SwtUtils.isWidgetDisposedOrNull(tab.previewTable)) {
        return; //the tab must have been closed by the user
      }
      tab.previewTable.setProgressVisible(false);
      tab.previewTable.clear();
    });
  }

  @Override
  public void onException(TransferStats s1, Throwable t) {
    SwtUtils.asyncExecOnDisplay(() -> {
      if(SwtUtils.isWidgetDisposedOrNull(tab.previewTable)) {
        return; //the tab must have been closed by the user
      }
      tab.previewTable.setProgressVisible(false);
      tab.previewTable.setErrorMessage(t.getMessage());
    });
  }
}
