/*
 * Crash-report dialog. It explains the last crash and offers Send, Don't Send and Review Details,
 * plus a free-text comments box and a privacy link. Review Details toggles a pane that loads the
 * last crash reports from CrashDetector into an editable text area. sendCrashReport builds a BSON
 * Document of anonymous app and OS details plus the user's comments. It then splits the crash text
 * into stack sections and passes the document to ErrorReporter. The report text comes from the
 * open pane if it is non-blank, else from CrashDetector again.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.crash.reports.CrashDetector;
import app.utils.AppInfo;
import app.utils.Platform2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.gui.FilterTextBox;
import t3.utils.online.ErrorReporter;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class FieldValueDialog extends BaseDialog2
{

	public FieldValueDialog(Shell parentShell)
	{
		super(parentShell);
	}

	boolean crashSent = false;
	private Composite contentComposite;
	/**
	 * Null whenever the details pane is hidden; CompletionTransform creates and disposes it, and
	 * hasReportText reads that state.
	 */
	Composite detailsComposite;
	private ContentAssistHelper reportArea;
	private FilterTextBox commentsField;

	/**
	 * Custom button ids, used by create() to find the buttons made in createButtonsForButtonBar.
	 */
	private final static int SEND_BUTTON_ID = 30;
	private final static int DONT_SEND_BUTTON_ID = 31;
	private final static int REVIEW_BUTTON_ID = 32;

	private static final String REVIEW_DETAILS_TEXT = "Review Details";

	@Override
	public void create()
	{
		// super.create() must run first: it builds contentComposite and the buttons that the
		// lookups and createFeedbackFields below depend on.
		super.create();
		setTitle("Application has crashed");

		// Assign specific actions to the crash report buttons
		Button sendCrashButton = getButton(SEND_BUTTON_ID);
		sendCrashButton.addSelectionListener(new OkSelectionListener(this));

		Button dontSendCrashButton = getButton(DONT_SEND_BUTTON_ID);
		dontSendCrashButton.addSelectionListener(new CloseOnSelectListener(this));

		Button reviewDetailsButton = getButton(REVIEW_BUTTON_ID);
		reviewDetailsButton.setText(REVIEW_DETAILS_TEXT);

		// Feedback fields are added after the description and privacy link, so they appear below
		// them in the content column.
		createFeedbackFields();

		reviewDetailsButton.addSelectionListener(new CompletionTransform(this, reviewDetailsButton));

		// Send gets the keyboard focus, matching its role as the default button on every platform.
		sendCrashButton.forceFocus();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Same three buttons in both branches: Send comes first on Windows and last elsewhere, and
		// it is the default in both.
		if (Platform2.isWindows())
		{
			createButton(parent, SEND_BUTTON_ID, "Send", true);
			createButton(parent, DONT_SEND_BUTTON_ID, "Don't Send", false);
			createButton(parent, REVIEW_BUTTON_ID, REVIEW_DETAILS_TEXT, false);
		}
		else
		{
			createButton(parent, REVIEW_BUTTON_ID, REVIEW_DETAILS_TEXT, false);
			createButton(parent, DONT_SEND_BUTTON_ID, "Don't Send", false);
			createButton(parent, SEND_BUTTON_ID, "Send", true);
		}
	}

	final void createDetailsPane()
	{
		detailsComposite = new Composite(contentComposite, 4);

		// The report area is a text editor with content assist turned off, so it works as a plain
		// editable report.
		reportArea = new ContentAssistHelper(detailsComposite,
				(Platform2.isMac() ? SWT.NONE : SWT.BORDER) | SWT.MULTI | SWT.WRAP | 0x10,
				LogLanguage.MEGASHELL,
				4);
		reportArea.setContentAssistEnabled(false);

		detailsComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).build());
		detailsComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).minimumSize(0, 300).indent(5, 0).build());

		String globalExceptionLine = CrashDetector.getInstance().getLastCrashReports();
		reportArea.setText(globalExceptionLine);
		// On an empty crash log the area shows a placeholder instead; sendCrashReport does not
		// reuse it, because hasReportText then sees non-blank text and sends that placeholder.
		if (globalExceptionLine.isEmpty())
		{
			Logger.error("Could not retrieve global crash exception\n");
			reportArea.setText("Could not retrieve global crash exception.");
		}

		reportArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		// Re-applies the dialog size so the newly added pane gets room.
		applySize();

	}

	private void createFeedbackFields()
	{

		Link additionalInfo = new Link(contentComposite, SWT.NONE);
		additionalInfo.setLayoutData(LayoutDataBuilder.create().indent(5, 5).alignment(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
		additionalInfo.setText("We would also greatly appreciate if you could help us trace the cause of the error by briefly describing\n" +
				"what was the last thing you were doing in " + AppInfo.getName() + " before the crash happened. We won't get back to\n" +
				"you. If you\u2019d like to talk with us instead, please do so via the " +
				"<a href=\"https://vendor.example/feedback/\">Feedback and Support page</a>.");

		additionalInfo.addSelectionListener(new FeedbackLinkListener(this));

		// The comments box asks for 600 by 50 and grows with the dialog; an empty box is sent as
		// "".
		commentsField = new FilterTextBox(contentComposite, "Please type your description here", SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);
		commentsField.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(1, 1).hint(600, 50).indent(5, 0).build());

		applySize();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		contentComposite = new Composite(parent, 4);
		contentComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).marginSize(5, 5).build());
		contentComposite.setLayoutData(LayoutDataBuilder.create().indent(0, 5).alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

		Label descriptionText = new Label(contentComposite, SWT.NONE);
		descriptionText.setLayoutData(LayoutDataBuilder.create().indent(5, 5).alignment(SWT.LEFT, SWT.CENTER).span(1, 1).grab(true, false).build());
		descriptionText.setText(AppInfo.getName() + " crashed unexpectedly last time.\n" +
				"\n" +
				"Please click 'Send' below to send a crash report to the DataBench team to help us fix and improve this issue.\n" +
				"You can review the crash report before sending it and remove any sensitive details you may not wish\n" +
				"to send by clicking 'Review Details' below.");

		Link privacyPolicy = new Link(contentComposite, 524288);
		privacyPolicy.setText("<a href=\"https://vendor.example/privacy-policy/\">View privacy policy</a>");
		privacyPolicy.addSelectionListener(new PrivacyPolicyListener(this));
		privacyPolicy.setLayoutData(LayoutDataBuilder.create().indent(5, 0).build());

		return contentComposite;
	}

	/**
	 * The report text the user may have edited takes precedence; it falls back to the crash
	 * detector when the review pane was never opened, was hidden again or was left blank.
	 */
	final void sendCrashReport()
	{
		// Fallback for any missing os.* system property.
		final String ANY_UNKNOWN_FIELD_VALUE = "unknown";
		Document crashReport = new Document()
				.append("app", AppProperties.getInstance().getAnonymousId())
				.append("edition", AppInfo.getEdition().toString())
				.append("version", AppInfo.getVersion().toString())
				.append("licenseType", AppInfo.getLicense().getName())
				.append("firstInstalledVersion", AppProperties.getInstance().getFirstInstalledAppVersion())
				.append("os", Platform2.get().toString())
				.append("osName", System.getProperty("os.name", ANY_UNKNOWN_FIELD_VALUE))
				.append("osArch", System.getProperty("os.arch", ANY_UNKNOWN_FIELD_VALUE))
				.append("osVersion", System.getProperty("os.version", ANY_UNKNOWN_FIELD_VALUE))
				.append("comments", commentsField.getOptionalText().orElse(""));

		// The "error" field below is added only on the fallback path, when CrashDetector also
		// returns nothing.
		if (hasReportText())
		{
			String reportText = reportArea.getText();
			appendStackTrace(crashReport, parseCrashReports(reportText));
		}
		else
		{
			String globalExceptionLine = CrashDetector.getInstance().getLastCrashReports();
			appendStackTrace(crashReport, parseCrashReports(globalExceptionLine));
			if (globalExceptionLine.isEmpty())
			{
				Logger.error("Could not retrieve exception log lines.\n");
				crashReport.append("error", "Could not retrieve exception log lines");
			}
		}

		ErrorReporter.sendReport(crashReport);
	}

	/**
	 * Each section becomes a one-key document numbered in order; two sections give [{entry-0:
	 * [...]}, {entry-1: [...]}] under "stackTrace".
	 */
	private void appendStackTrace(Document crashReport, List stackTrace)
	{
		List stackTraceDocuments = new ArrayList();
		int index = 0;
		for (List stackTraceSection : (List<List>) stackTrace)
		{
			stackTraceDocuments.add(new Document("entry-" + (index++), stackTraceSection));
		}
		crashReport.append("stackTrace", stackTraceDocuments);
	}

	private boolean hasReportText()
	{
		return reportArea != null && detailsComposite != null && !detailsComposite.isDisposed()
				&& !StringUtils.isBlank(reportArea.getText());
	}

	/**
	 * Splits on LF or CRLF; each "Crash occurred" line opens a new section and is not kept itself,
	 * and non-blank lines join the current section. Lines before the first header go into a list
	 * never added, so they are dropped. Example: "x\nCrash occurred A\nat a\n\nCrash occurred
	 * B\nat b" gives [["at a"], ["at b"]]. Empty input gives an empty list.
	 */
	private List parseCrashReports(String crashReports)
	{
		List stacks = new ArrayList();
		List stackLines = new ArrayList();
		for (String line : crashReports.split("\\r?\\n"))
		{
			if (line.startsWith("Crash occurred"))
			{
				stackLines = new ArrayList();
				stacks.add(stackLines);
			}
			else
			{
				if (!StringUtils.isBlank(line))
				{
					stackLines.add(line);
				}
			}
		}
		return stacks;
	}

}
