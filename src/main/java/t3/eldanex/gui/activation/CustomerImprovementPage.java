/*
 * Abstract wizard page that builds the data collection consent screen. It places a bold title
 * above a two-column grid: an explanatory paragraph sits beside an image, an opt-out checkbox
 * starts the next row, and an italic notice spans both columns below. Only buildPage is supplied
 * here, and because the class is abstract a subclass is needed to show it.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.ImageCache;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class CustomerImprovementPage extends LicenseWizardPage {

	public CustomerImprovementPage(String name) {
		super(name);
	}

	@Override
	void buildPage(Composite parent) {

		//1. Text label above options
		Composite optionContainerFull = new Composite(parent, SWT.NONE);
		optionContainerFull.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(30, 30, 30, 0).build());
		optionContainerFull.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		String titleO = "Please help us to improve Acme Workbench \n";
		// createReadOnlyText comes from LicenseWizardPage, and the style range below is sized from
		// the text this call puts into the widget.
		StyledText titleTxt = createReadOnlyText(optionContainerFull, titleO);

		StyleRange titleStyle = new StyleRange();
		titleStyle.font = FontManager.getFontForDisplay(FontKeys.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay());
		titleStyle.start = 0;
		// The length is read back from the widget, so the bold range covers exactly the stored
		// text, including the trailing newline. Setting the range before the text exists would
		// make it longer than the content, and StyledText rejects such a range.
		titleStyle.length = titleTxt.getText().length();
		titleStyle.fontStyle = SWT.BOLD;
		titleTxt.setStyleRange(titleStyle);
		titleTxt.setWordWrap(true);

		//2. Options first two lines including different paragraphs
		Composite optionContainer = new Composite(optionContainerFull, SWT.NONE);
		optionContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		// With two columns the cells fill row by row. The paragraph and image form the first row,
		// the checkbox takes the first cell of the second row, and the notice gets its own row
		// through its span.
		optionContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		applyBackground(optionContainer);

		// First paragraph in first column
		StyledText textOption = new StyledText(optionContainer, SWT.WRAP);
		textOption.setEditable(false);
		textOption.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 20, 0).build());
		// FILL_HORIZONTAL lets the paragraph take the free width next to the image.
		// VERTICAL_ALIGN_BEGINNING keeps it level with the top of the image when the image is
		// taller.
		GridData saveGriData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		textOption.setLayoutData(saveGriData);
		textOption.setSize(parent.getSize().x / 2, parent.getSize().y);
		String help_txt_done = "Help us to improve Acme Workbench by allowing Acme Works Inc. to collect data " +
				"while you are using the application, this will help us to understand customers needs " +
				"and make your experience better.";
		textOption.append(help_txt_done);

		// Notification Image in second column
		Label image = new Label(optionContainer, SWT.NONE);
		image.setLayoutData(LayoutDataBuilder.create().build());
		// The image is looked up by classpath-style path in ImageCache, so renaming or moving that
		// resource means changing this string.
		image.setImage(ImageCache.getImage("t3/utils/setup/customer-improvement-program.png"));

		// add second row for checkbox
		Button buttonCheckbox = new Button(optionContainer, SWT.CHECK);
		buttonCheckbox.setText("Opt-out from collecting personalized data \n");

		// 3. Add note about objection telemetries
		StyledText notificationTxt = new StyledText(optionContainer, SWT.WRAP);
		notificationTxt.setEditable(false);
		GridData gridDataText = new GridData(GridData.FILL_HORIZONTAL);
		// A span of 2 makes the notice occupy a whole row of the two-column grid instead of one
		// cell beside the checkbox.
		gridDataText.horizontalSpan = 2;
		notificationTxt.setLayoutData(gridDataText);

		String helpTxt = "I object that Acme Works Inc. collects data about my use of the software and processes it " +
				"in a personalized way linked to my user profile for analysis, marketing, and market research purposes. " +
				"If I object by clicking the box I understand that anonymous usage data will be collected nonetheless. " +
				"I am aware that the collection of anonymous telemetry may be switched off in Acme Workbench preferences. " +
				"Find more information in the privacy policy.";
		notificationTxt.setText(helpTxt);

		StyleRange styleRangeItalic = new StyleRange();
		styleRangeItalic.start = 0;
		// As with the title, the italic range is taken from the text already set, so it always
		// matches the full notice.
		styleRangeItalic.length = notificationTxt.getText().length();
		styleRangeItalic.fontStyle = SWT.ITALIC;
		notificationTxt.setStyleRange(styleRangeItalic);
		notificationTxt.setWordWrap(true);

		// The outer container gets its background only after all its children exist; the inner
		// grid received its own earlier.
		applyBackground(optionContainerFull);
	}
}
