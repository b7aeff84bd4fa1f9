/*
 * Placeholder panel showing a centered info icon and wrapping message, with a toolbar Run button
 * that hands this panel to a RunCallbackListener. The content and toolbar are built in the
 * onContentReady and onToolBarReady hooks; setMessage, setBackground and setEnabled use the labels
 * and run item those hooks create, so they must run after them.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ToolBarComposite;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Shows placeholder messages in a panel and provides methods to show
 * placeholder messages in the Output view.
 * 
 */
public class MessagePanel extends ToolBarComposite {
	protected Runnable onRun;

	protected Label messageLabel;
	protected Label iconLabel;
	protected Label topSpacer;
	protected Label bottomSpacer;
	protected ToolItem runItem;
	

	/**
	 * Create the panel.
	 * @param parent
	 * @param onRun
	 */
	public MessagePanel(Composite parent, Runnable onRun) {
		super(parent, true);
		this.onRun = onRun;
	}

	/**
	 * Create contents of the panel.
	 */
	@Override
	protected void onContentReady() {
		contentComposite.setLayout(GridLayoutBuilder.create()
				.columns(1)
				.build());
		
		// The top and bottom spacers both fill and grab extra height, splitting it equally so the
		// icon and message sit vertically centered.
		topSpacer = new Label(contentComposite, SWT.NONE);
		topSpacer.setLayoutData(LayoutDataBuilder.createDefault()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		iconLabel = new Label(contentComposite, SWT.NONE);
		iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
		iconLabel.setLayoutData(LayoutDataBuilder.createDefault()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		iconLabel.setAlignment(SWT.CENTER);
		
		messageLabel = new Label(contentComposite, SWT.WRAP);
		messageLabel.setLayoutData(LayoutDataBuilder.createDefault()
				.alignment(SWT.CENTER, SWT.CENTER)
				.grab(true, false)
				.build());
		messageLabel.setAlignment(SWT.CENTER);
		
		bottomSpacer = new Label(contentComposite, SWT.NONE);
		bottomSpacer.setLayoutData(LayoutDataBuilder.createDefault()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
	}
	
	public void setMessage(String message)
	{
		this.messageLabel.setText(message);
		// A new message can change the wrapped label's height, so the parent is laid out again,
		// including all descendants.
		this.messageLabel.getParent().layout(true, true);
	}
	
	@Override
	protected void onToolBarReady() {
		this.runItem = new ToolItem(this.toolBar, SWT.PUSH);
		runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
		runItem.setToolTipText("Run");
		runItem.addSelectionListener(new RunCallbackListener(this));
	}
	
	@Override
	public void setBackground(Color c)
	{
		// The color is pushed to each label and spacer too, so the whole content area shares it.
		super.setBackground(c);
		this.messageLabel.setBackground(c);
		this.iconLabel.setBackground(c);
		this.topSpacer.setBackground(c);
		this.bottomSpacer.setBackground(c);
	}
	
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// The run button is toggled along with the panel.
		this.runItem.setEnabled(enable);
	}
}
