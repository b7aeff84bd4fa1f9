/*
 * Modal dialog that edits a BsonRegularExpression. setValue stores the starting regex, which
 * createDialogArea reads, so it must be called before open. The dialog area gets a pattern text,
 * checkboxes for java.util.regex.Pattern flags and, when historyOption is enabled, a history
 * checkbox. okPressed ORs the ticked visible flags and checks pattern and flags with
 * Pattern.compile; only then does it store the result and close. getEditedValue returns that
 * result, which stays null until OK succeeds, and the flagEnabled table filled in the constructor
 * decides which checkboxes are shown.
 */
package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.FieldValueHandler;
import app.utils.RegexFlags;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Complex editor to edit Regular Expression values.
 *
 */
public class RegexEditorDialog extends AbstractDocumentDialog {
	
	/**
	 * Maps each Pattern flag constant to its checkbox; filled in createDialogArea and read again
	 * in okPressed.
	 */
	@SuppressWarnings("unchecked")
	private final Map flagButtons = new HashMap();
	/**
	 * Maps a Pattern flag constant to whether its checkbox is shown. Every key put into
	 * flagButtons needs an entry here, because the hiding loop unboxes the looked-up Boolean and a
	 * missing key would throw a NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private final Map flagEnabled = new HashMap();
	/**
	 * Supplies the state of the optional history checkbox; open clears its override before each
	 * showing.
	 */
	final CaptureFlags historyOption;
	Text patternText;
	/**
	 * Set only by an okPressed call whose pattern and flags compile.
	 */
	BsonRegularExpression result;
	/**
	 * Starting value from setValue; null leaves the pattern empty with no flag ticked.
	 */
	BsonRegularExpression initialPattern;
	
	private static final int MAX_LENGTH = 256;

	public RegexEditorDialog(Shell parentShell, FieldValueHandler context, CaptureFlags historyOption) {
		super(parentShell, context);
		this.historyOption = historyOption;

		/* Flags that are offered in the dialog; the others get hidden. */
		flagEnabled.put(Pattern.MULTILINE, Boolean.TRUE);
		flagEnabled.put(Pattern.DOTALL, Boolean.TRUE);
		flagEnabled.put(Pattern.COMMENTS, Boolean.TRUE);
		// Flags mapped to FALSE still get a checkbox, but it is hidden, and okPressed ignores
		// hidden boxes even if they are ticked.
		flagEnabled.put(Pattern.UNICODE_CASE, Boolean.FALSE);
		flagEnabled.put(Pattern.CANON_EQ, Boolean.FALSE);
		flagEnabled.put(Pattern.UNIX_LINES, Boolean.FALSE);
		flagEnabled.put(Pattern.LITERAL, Boolean.FALSE);
		// UNICODE_CHARACTER_CLASS is marked as offered but gets no checkbox in createDialogArea,
		// so it is never shown or collected.
		flagEnabled.put(Pattern.UNICODE_CHARACTER_CLASS, Boolean.TRUE);
		flagEnabled.put(Pattern.CASE_INSENSITIVE, Boolean.TRUE);
	}
	
	protected boolean isResizable() {
        return true;
    }

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Pins the minimum size to the size computed from the layout, so resizing can only enlarge
		// the dialog.
		getShell().setMinimumSize(getShell().getSize());
	}

	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Editor: Regular Expression");
	}

	protected Control createDialogArea(Composite parent) {
		final Composite dialogArea = (Composite) super.createDialogArea(parent);
		dialogArea.setLayout(GridLayoutBuilder.create()
				.columns(1)
				.equalWidthColumns(false)
				.spacing(10, 10)
				.marginSize(10, 10)
				.build());
		/* Pattern text. */
		patternText = new Text(dialogArea, SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		// Five line heights tall, and the text grabs spare space in both directions, so it absorbs
		// any resizing.
		patternText.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.hint(SWT.DEFAULT, SwtUtils.unscaleY(patternText.getLineHeight()) * 5)
				.build());
		/* Flags group. */
		final Group optionsGroup = new Group(dialogArea, SWT.NONE);
		optionsGroup.setLayout(GridLayoutBuilder.create()
				.columns(2)
				.equalWidthColumns(true)
				.spacing(15, 5)
				.build());
		optionsGroup.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.build());
		optionsGroup.setText("Options");
		/* CASE_INSENSITIVE. */
		final Button caseInsensitiveButton = new Button(optionsGroup, SWT.CHECK);
		caseInsensitiveButton.setText("Case insensitive matching (i)");
		caseInsensitiveButton.setToolTipText(String.format(
				"By default, case-insensitive matching assumes that only characters%n"
				+ "in the US-ASCII charset are being matched. Unicode-aware%n"
				+ "case-insensitive matching can be enabled by activating the%n"
				+ "Unicode flag (u) in conjunction with this flag."));
		flagButtons.put(Pattern.CASE_INSENSITIVE, caseInsensitiveButton);
		/* COMMENTS. */
		final Button permitWhitespaceButton = new Button(optionsGroup, SWT.CHECK);
		permitWhitespaceButton.setText("Permit whitespace and comments in pattern (x)");
		permitWhitespaceButton.setToolTipText(String.format(
				"In this mode, whitespace is ignored, and embedded comments starting%n"
				+ "with # are ignored until the end of a line."));
		flagButtons.put(Pattern.COMMENTS, permitWhitespaceButton);
		/* MULTILINE. */
		final Button multilineButton = new Button(optionsGroup, SWT.CHECK);
		multilineButton.setText("Enable multiline mode (m)");
		multilineButton.setToolTipText(String.format(
				"In multiline mode the expressions ^ and $ match%n"
				+ "just after or just before, respectively, a line terminator or the end of%n"
				+ "the input sequence.  By default these expressions only match at the%n"
				+ "beginning and the end of the entire input sequence."));
		flagButtons.put(Pattern.MULTILINE, multilineButton);
		/** DOTALL. */
		final Button dotallButton = new Button(optionsGroup, SWT.CHECK);
		dotallButton.setText("Enable dotall mode (s)");
		dotallButton.setToolTipText(String.format(
				"In dotall mode, the expression . matches any character,%n"
				+ "including a line terminator.  By default this expression does not match%n"
				+ "line terminators."));
		flagButtons.put(Pattern.DOTALL, dotallButton);
		/* UNICODE_CASE. */
		final Button unicodeCaseButton = new Button(optionsGroup, SWT.CHECK);
		unicodeCaseButton.setText("Enable Unicode-aware case folding (u)");
		unicodeCaseButton.setToolTipText(String.format(
				"When this flag is specified then case-insensitive matching, when%n"
				+ "enabled by the (u) flag, is done in a manner consistent with the Unicode Standard.%n"
				+ "By default, case-insensitive matching assumes that only characters%n"
				+ "in the US-ASCII charset are being matched."));
		flagButtons.put(Pattern.UNICODE_CASE, unicodeCaseButton);
		/* UNIX_LINES. */
		final Button unixLinesButton = new Button(optionsGroup, SWT.CHECK);
		unixLinesButton.setText("Enable Unix lines mode (d)");
		unixLinesButton.setToolTipText(String.format(
				"In this mode, only the \\n line terminator is recognized%n"
				+ "in the behavior of . ^ and $"));
		flagButtons.put(Pattern.UNIX_LINES, unixLinesButton);
		/* CANON_EQ. */
		final Button canonicalButton = new Button(optionsGroup, SWT.CHECK);
		canonicalButton.setText("Enable canonical equivalence (c)");
		canonicalButton.setToolTipText(String.format(
				"When this flag is specified then two characters will be considered%n"
				+ "to match if, and only if, their full canonical decompositions match."));
		flagButtons.put(Pattern.CANON_EQ, canonicalButton);
		/* LITERAL. */
		final Button literalButton = new Button(optionsGroup, SWT.CHECK);
		literalButton.setText("Enable literal parsing of the pattern (t)");
		literalButton.setToolTipText(String.format(
				"When this flag is specified then the input string that specifies%n"
				+ "the pattern is treated as a sequence of literal characters.%n"
				+ "Metacharacters or escape sequences in the input sequence will be%n"
				+ "given no special meaning."));
		flagButtons.put(Pattern.LITERAL, literalButton);
		/* Mark unsupported flags. */
		for (@SuppressWarnings("unchecked")
		Map.Entry<Integer, Button> e : ((Set<Map.Entry<Integer, Button>>) flagButtons.entrySet())) {
			if (!(Boolean) flagEnabled.get(e.getKey())) {
				Button b = e.getValue();
				b.setText(b.getText() + "*");
				b.setVisible(false);
			}
		}
		/* If there is some initial value, paste it. */
		if (null != this.initialPattern) {
			patternText.setText(initialPattern.getPattern());
			// Each checkbox is ticked when its flag bit is set. For example, CASE_INSENSITIVE (2)
			// and MULTILINE (8) parsed from the options give flags 10, and both boxes are ticked.
			// Hidden flags can be ticked here too, but okPressed drops them.
			int flags = RegexFlags.parseFlags(initialPattern.getOptions());
			for (@SuppressWarnings("unchecked")
			Map.Entry<Integer, Button> e : ((Set<Map.Entry<Integer, Button>>) flagButtons.entrySet())) {
				e.getValue().setSelection((flags & e.getKey()) > 0);
			}
		}
		/* History support decisions. */
		if (historyOption.getEnabled()) {
			// Created on the dialog's parent rather than inside dialogArea, so it is laid out as a
			// sibling after the pattern and options area.
			final Composite historyArea = new Composite(parent, SWT.NONE);
			historyArea
					.setLayout(
							GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10,
									10).build());
			final Button historyCheckbox = new Button(historyArea, SWT.CHECK);
			historyCheckbox.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			historyCheckbox.setText("Add documents updated through this operation to Collection History.");
			// The checkbox and its note are enabled only when getReadOnly, getVerbose and
			// getSorted are all true; the box starts ticked when getSorted is true.
			historyCheckbox.setEnabled(
					historyOption.getReadOnly() && historyOption.getVerbose() && historyOption.getSorted());
			historyCheckbox.setSelection(historyOption.getSorted());
			historyCheckbox.addSelectionListener(new CheckboxSelectionAdapter(this, historyCheckbox));
			final Text historyNote = new Text(historyArea, SWT.WRAP);
			historyNote.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			historyNote.setEditable(false);
			historyNote.setBackground(parent.getBackground());
			historyNote.setText("This may increase the time necessary to complete this operation.");
			historyNote.setEnabled(
					historyOption.getReadOnly() && historyOption.getVerbose() && historyOption.getSorted());
		}
		return dialogArea;
    }

    @Override
    public int open() {
    	// Runs before super.open, which builds the dialog area, so the override is cleared before
    	// the history checkbox reads historyOption.
    	if (historyOption != null)
    		historyOption.clearOverride();
        return super.open();
    }
    
    protected void createButtonsForButtonBar(final Composite parent) {
        // create OK and Cancel buttons
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

	@Override
	public void setValue(Object value) {
		// Must be called before open, since createDialogArea reads initialPattern once while
		// building the widgets. A value that is not a BsonRegularExpression throws
		// ClassCastException, and null leaves the dialog empty.
		initialPattern = (BsonRegularExpression) value;
	}
    
    @Override
    protected void okPressed() {
    	String pattern = patternText.getText();
    	// A flag counts only if its checkbox is both ticked and visible. For example, ticked
    	// CASE_INSENSITIVE (2) and DOTALL (32) give flags 34, which RegexFlags.toFlagString turns
    	// into the stored options.
    	int flags = 0;
		/* Collect the selected visible flags. */
		for (@SuppressWarnings("unchecked")
		Map.Entry<Integer, Button> e : ((Set<Map.Entry<Integer, Button>>) flagButtons.entrySet())) {
			Button b = e.getValue();
			if (!b.getSelection() || !b.isVisible()) 
				continue;
			flags |= e.getKey();
		}
		try {
			// Compiling checks the pattern and flags; any failure keeps the dialog
			// open and leaves result unchanged.
			Pattern.compile(pattern, flags);
			result = new BsonRegularExpression(pattern, RegexFlags.toFlagString(flags));
		} catch (PatternSyntaxException | StringIndexOutOfBoundsException e ) {
			MessageDialogs.showError(getShell(), "Parse Error", "The provided pattern is not valid", e);
			return;
		} catch (IllegalArgumentException e ) {
			MessageDialogs.showError(getShell(), "Parse Error", "Selected flags can't be processed.", e);
			return;
		}
    	// Reached only after result is set; closes the dialog with the OK return code.
    	super.okPressed();
    }
	
	/**
	 * Null until okPressed succeeds; a later cancelled showing of the same instance keeps any
	 * earlier result.
	 */
	public BsonRegularExpression getResult() {
		return result;
	}
	
	@Override
	public Object getEditedValue() {
		return getResult();
	}
}
