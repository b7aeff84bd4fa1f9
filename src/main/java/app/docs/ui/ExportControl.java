/*
 * Panel placed in the tab's stack host that shows a progress bar, a read-only scrolling status
 * text and a Cancel button. Its setters drop any update that arrives after the panel or the target
 * widget has been disposed.
 */
package app.docs.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ExportControl extends Composite
{
	final ProgressBar progressBar;
	private final Text progressText;
	final Button cancelButton;
	final AnalysisTab controller;	
	ExportControl(
		AnalysisTab controller
	){
		super(controller.stackHost,SWT.NULL);
		this.controller=controller;
		// The composite and its status text both get the tab's focus handler, so clicking either
		// one notifies the tab.
		addFocusListener(this.controller.focusHandler);
		final GridLayout gridLayout=
			GridLayoutBuilder.withPlatformSpacing()
				.margins(8,8,5,8).columns(2).build();
		setLayout(gridLayout);
		progressBar=new ProgressBar(this,SWT.NONE);
		GridData gridData=LayoutDataBuilder.create()
			.alignment(SWT.FILL,SWT.CENTER)
			.grab(true,false).indent(0,5)
			.span(2,1).build();
		progressBar.setLayoutData(gridData);
		progressText=new Text(this,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		progressText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		progressText.addFocusListener(this.controller.focusHandler);
		// An empty label fills the first of the two columns, which pushes the Cancel button into
		// the second column at its end.
		new Label(this,SWT.NULL);
		cancelButton=new Button(this,SWT.NONE);
		gridData=new GridData(SWT.END,SWT.CENTER,false,false);
		// A fixed width hint keeps the button at least 75 pixels wide, whatever its label.
		gridData.widthHint=75;
		cancelButton.setLayoutData(gridData);
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new CancelListener(this));
	}
	void setProgress(final int value)
	{
		// Guards against disposal, because progress can arrive after the tab is closed.
		if(isDisposed() || SwtUtils.isWidgetDisposedOrNull(progressBar))
			return;
		progressBar.setSelection(value);
	}
	void setStatusText(final String value)
	{
		if(isDisposed() || SwtUtils.isWidgetDisposedOrNull(progressText))
			return;
		progressText.setText(value);
	}
	void appendStatusText(final String value)
	{
		if(isDisposed() || SwtUtils.isWidgetDisposedOrNull(progressText))
			return;
		// Unlike setStatusText, this keeps the existing text and adds the value after it.
		progressText.append(value);
	}
}
