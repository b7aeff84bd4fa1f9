/*
 * Builds a two-tab view of an aggregation: a Pipeline tab with a three-column stage tree and an
 * Options tab with a JSON editor. The constructor builds both tabs at once, and showResult fills
 * them later, turning each stage document into a numbered StageEntry and writing the formatted
 * options and explanation into the editor. The column label providers and the tree listener are
 * given this panel, and toStageItem maps tree elements of type StageEntry or StageBinding to the
 * entry they show. showResult relies on build having set stageViewer and optionsEditor.
 */
package app.utils;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.StageBinding;
import t3.eldanex.gui.aggregation.StageEntry;
import t3.eldanex.gui.aggregation.TreeContentProvider;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolder2;

public class PipelinePanel {

    private ContentAssistHelper optionsEditor;
    /**
     * Set in createStageTab during construction; the label providers and the tree listener receive
     * this panel.
     */
    TreeViewer stageViewer;

    public PipelinePanel(Composite parent){
        build(parent);
    }

    private void build(Composite parent) {
        TabFolder2 tf = new TabFolder2(parent, true);
        tf.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());
        // Adds the Pipeline tab first and the Options tab second.
        tf.addTab("Pipeline", createStageTab(tf));
        tf.addTab("Options", createOptionsTab(tf));
    }

    /**
     * Any other element type, or null, gives null.
     */
    final StageEntry toStageItem(Object element) {
        StageEntry r = null;

        if (element instanceof StageEntry) {
            r = (StageEntry)element;
        } else if (element instanceof StageBinding) {
            r = ((StageBinding)element).entry;
        }

        return r;
    }

    private Composite createStageTab(CTabFolder t) {
        Composite result = new Composite(t, SWT.NONE);

        stageViewer = new TreeViewer(result,
          SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        stageViewer.getTree().setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
        stageViewer.getTree().setHeaderVisible(true);
        // Grid lines are shown on every platform except Windows.
        stageViewer.getTree().setLinesVisible(!app.utils.Platform2.isWindows());

        TreeViewerColumn tvc0 = new TreeViewerColumn(stageViewer, SWT.NONE);
        tvc0.getColumn().setText("Stage #");
        tvc0.getColumn().setResizable(true);
        tvc0.setLabelProvider(new StageNumberLabelProvider(this, result));

        TreeViewerColumn tvc1 = new TreeViewerColumn(stageViewer, SWT.NONE);
        tvc1.getColumn().setText("Operator");
        tvc1.getColumn().setResizable(true);
        tvc1.setLabelProvider(new OperatorLabelProvider(this, result));

        TreeViewerColumn tvc2 = new TreeViewerColumn(stageViewer, SWT.NONE);
        tvc2.getColumn().setText("Specification");
        tvc2.getColumn().setResizable(true);
        tvc2.setLabelProvider(new ExpandableTreeLabelProvider(this, result));
        stageViewer.getTree().addTreeListener(new TreeRefreshListener(this));

        // Weights 1, 2 and 9 split the width in twelfths: a 600-pixel tree gives Stage # 50,
        // Operator 100 and Specification 450 pixels, and the user can still resize each column.
        TreeColumnLayout layout = new TreeColumnLayout();

        layout.setColumnData(tvc0.getColumn(), new ColumnWeightData(1, true));
        layout.setColumnData(tvc1.getColumn(), new ColumnWeightData(2, true));
        layout.setColumnData(tvc2.getColumn(), new ColumnWeightData(9, true));

        result.setLayout(layout);
        // The input is not set here; showStages supplies it once results are shown.
        stageViewer.setContentProvider(new TreeContentProvider());

        return result;
    }

    private void showStages(List stages) {
        List entries = new ArrayList<>();
        int stageNum = 1;

        // Each element must be a Document, otherwise the cast throws ClassCastException.
        for (Document stage : (List<Document>)stages) {
            // The first key names the stage, such as "$match"; an empty stage document makes
            // next() throw NoSuchElementException.
            String stageType = stage.keySet().iterator().next();
            String rawSpec = MongoUtils.getStageString(stage, stageType);
            String formattedSpec = IndexSpecType.formatJson(rawSpec, 0);
            // Replaces tabs from the formatter with four spaces each before the text goes into the
            // tree.
            formattedSpec = formattedSpec.replaceAll("\t", "    ");
            // stageNum++ numbers stages from 1 in list order: three stages get 1, 2 and 3.
            StageEntry binding = StageEntry.create(
              stageNum++, stageType, formattedSpec, false, true, false);
            entries.add(binding);
        }

        // Replaces the whole previous input, so earlier stages do not stay in the tree.
        stageViewer.setInput(entries.toArray());
        stageViewer.refresh();
    }

    private Composite createOptionsTab(CTabFolder t) {
        Composite result = new Composite(t ,SWT.NONE);

        result.setLayout(GridLayoutBuilder.fillDefaults().build());
        result.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
        // The editor has a border everywhere except on macOS.
        optionsEditor = new ContentAssistHelper(
          result,
          Platform2.isMac() ? SWT.NONE : SWT.BORDER,
          LogLanguage.JAVA_JSON,
          1029);
        optionsEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());

        return result;
    }

    /**
     * Fills the stage tree first, then replaces the options editor's text with the options and
     * explanation formatted together.
     */
    public void showResult(List stages, AggregationOptions ao, BsonValue explanation) {
        showStages(stages);
        optionsEditor.setText(IndexSpecType.formatOptions(ao, explanation));
    }

}
