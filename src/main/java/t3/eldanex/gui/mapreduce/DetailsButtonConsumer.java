/*
 * Consumer that appends a "Show details" push button to a GridLayout composite passed to accept. A
 * click on the button opens the job's details dialog through DetailsSelectionListener.
 */
package t3.eldanex.gui.mapreduce;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class DetailsButtonConsumer implements Consumer {
    final JobResultsTab job;

    DetailsButtonConsumer(JobResultsTab job) {
        this.job = job;
    }

    public void addDetailsButton(Composite parent) {
        GridLayout layout = (GridLayout) parent.getLayout();
        // The layout is rebuilt with one more column so the button lands on the existing row; for
        // example, 3 columns become 4. The cast requires the parent to use a GridLayout.
        parent.setLayout(GridLayoutBuilder.fromComposite(parent).columns(layout.numColumns + 1).build());

        Button runButton = new Button(parent, SWT.PUSH);
        runButton.setText("Show details");
        runButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());
        runButton.addSelectionListener(new DetailsSelectionListener(this));
    }

    @Override
    public void accept(Object o) {
        addDetailsButton((Composite) o);
    }
}
