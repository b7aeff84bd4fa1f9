/*
 * Shows a piece of markdown in a resizable, non-modal window with a single Close button.
 * createDialogArea first tries an embedded SWT Browser, filling a bundled HTML template with the
 * theme's CSS and the markdown rendered to HTML by txtmark. If anything in that attempt throws, it
 * disposes the browser area and instead shows a plain text area holding the markdown rendered
 * through PlainTextDecorator and then stripped of leftover markup. The failure is remembered for
 * the whole process, so later panels go straight to the text fallback.
 */
package t3.utils.gui.dialogs;

import com.github.rjeschke.txtmark.DefaultDecorator;
import com.github.rjeschke.txtmark.Processor;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class BrowserPanel extends BaseDialog2
{

	/**
	 * Static, so one failure is shared by every panel: it is never reset, and all later panels
	 * skip the Browser attempt.
	 */
	private static boolean browserFailed = false;
	Browser browser = null;
	private ContentAssistHelper contentAssist = null;

	private String title;
	private String markdown;

	public BrowserPanel(Shell parentShell, String title, String markdown)
	{
		super(parentShell);
		this.title = title;
		this.markdown = markdown;
		setShellStyle(SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.RESIZE | SWT.TITLE);
		// With blocking off, open() returns as soon as the window is shown instead of waiting for
		// it to close.
		setBlockOnOpen(false);
		setSettingsKey("MarkupViewerDialog_");
	}

	@Override
	public int open()
	{
		// Because open() does not block, OK here means the window was just opened, and it is then
		// brought to the front.
		int returnCode = super.open();
		if (returnCode == OK)
		{
			getShell().setActive();
		}
		return returnCode;
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(this.title);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite parentComp = (Composite) super.createDialogArea(parent);

		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 5;
		parentComp.setLayout(gl);

		Composite browserComp = new Composite(parentComp, SWT.NONE);
		// This composite asks for 640 by 480; in the fallback it is disposed, and only the area
		// created there keeps a size hint.
		GridData gd = LayoutDataBuilder.fillDefaults().grab(true, true).build();
		gd.widthHint = 640;
		gd.heightHint = 480;
		browserComp.setLayoutData(gd);
		browserComp.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

		// This layout data is reused by whichever control ends up showing the content; the width
		// hint is shared and each branch sets its own height.
		gd = LayoutDataBuilder.fillDefaults().grab(true, true).build();
		gd.widthHint = 640;

		if (!browserFailed)
		{
			try
			{
				browser = new Browser(browserComp, SWT.NONE); // can throw

				// In the dark theme the browser starts hidden; a BrowserLoadFunction named
				// executeOnLoad is registered for this browser only in that theme.
				if (ThemeSettings.instance.isDarkTheme())
					browser.setVisible(false);

				gd.heightHint = 480;
				browser.setLayoutData(gd);

				if (ThemeSettings.instance.isDarkTheme())
				{
					new BrowserLoadFunction(this, browser, "executeOnLoad");
				}

				// The template's {{STYLING}} and {{BODY}} markers are replaced; a missing resource
				// or rendering error lands in the catch below like a Browser construction failure.
				String content = IOUtils.toString(getClass().getResourceAsStream("/t3/eldanex/webpages/default.html"), StandardCharsets.UTF_8);
				content = content.replace("{{STYLING}}", ThemeSettings.instance.getWebpagesCss());
				content = content.replace("{{BODY}}", "<div style=\"font-family: Sans-Serif; font-size: 80%; line-height: 150%;\">" + Processor.process(markdown, new DefaultDecorator()) + "</div>");

				browser.setText(content);
			}
			catch (Exception e)
			{
				// Setting the flag here makes the fallback block below run within this same call.
				browserFailed = true;
			}
		}

		if (browserFailed)
		{
			// Pack up the website into a simple edit area.
			browserComp.dispose();
			contentAssist = new ContentAssistHelper(parentComp, Platform2.isMac() ? SWT.NONE : SWT.BORDER, LogLanguage.NO_LANGUAGE, 209);
			// Sized to show 20 text lines.
			gd.heightHint = contentAssist.getLineHeight2() * 20;
			contentAssist.setLayoutData(gd);

			// Render the markdown and strip the remaining markup down to plain text
			String annotatedText = Processor.process(markdown, new PlainTextDecorator(this));
			// Example trace: "a&nbsp;b\n \n\nc" becomes "a b\n\nc", because blank and
			// whitespace-only line runs collapse to one empty line and the result is trimmed.
			annotatedText = annotatedText.replaceAll("<REMOVE[^>]*>", "");
			annotatedText = annotatedText.replace(">", "");
			annotatedText = annotatedText.replace("&nbsp;", " ");
			annotatedText = annotatedText.replaceAll("\n([ ]*\n)+", "\n\n").trim();

			contentAssist.setText(annotatedText);
		}

		return parentComp;
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control buttonControl = super.createButtonBar(parent);
		GridData gd = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build();
		buttonControl.setLayoutData(gd);
		return buttonControl;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, "Close", true);
	}

	@Override
	protected void initializeBounds()
	{
		super.initializeBounds();
		// The size computed at first layout becomes the floor, so the window can grow but not
		// shrink below it.
		getShell().setMinimumSize(getShell().getSize());
	}

}
