/*
 * Lets the user edit a java.util.regex.Pattern in a resizable dialog that has a text area for the
 * expression and one check box per compile flag. The caller passes the starting pattern to
 * setValue before the dialog area is built, and createDialogArea then fills the text and ticks the
 * boxes whose bits are set in that pattern's flags. On OK, the ticked and visible boxes are ORed
 * into one flag mask and the text is compiled. A compile error shows a message and keeps the
 * dialog open, while success stores the pattern for getPattern and getEditedValue. flagButtons and
 * flagDefaults both use boxed Pattern flag constants as keys.
 */
package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldValueHandler;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class PatternEditorDialog extends AbstractDocumentDialog {

    Text patternText;
    /**
     * Null until okPressed compiles the text without error; it is never reset, so it holds the
     * last successful result.
     */
    Pattern compiledPattern;
    /**
     * Set only through setValue and read once, when createDialogArea builds the widgets.
     */
    Pattern initialPattern;

    /**
     * Maps each boxed Pattern flag constant to its check box, filled by addFlag in the order the
     * boxes are created.
     */
    private final Map flagButtons = new HashMap();
    /**
     * Maps flag constants to a visibility default: a flag mapped to false gets its box hidden.
     * Every flag given to addFlag needs an entry here, or unboxing the missing value throws a
     * NullPointerException in createDialogArea.
     */
    private final Map flagDefaults = new HashMap();
    private static final int MAX_FLAG = 256;

    /**
     * Only the flags with a check box use these defaults; UNICODE_CHARACTER_CLASS has no box, so
     * its entry is never read.
     */
    public PatternEditorDialog(Shell parentShell, FieldValueHandler valueObserver) {
        super(parentShell, valueObserver);
        flagDefaults.put(Pattern.CANON_EQ, false);
        flagDefaults.put(Pattern.UNIX_LINES, false);
        flagDefaults.put(Pattern.UNICODE_CHARACTER_CLASS, true);
        flagDefaults.put(Pattern.CASE_INSENSITIVE, true);
        flagDefaults.put(Pattern.MULTILINE, true);
        flagDefaults.put(Pattern.DOTALL, true);
        flagDefaults.put(Pattern.LITERAL, false);
        flagDefaults.put(Pattern.UNICODE_CASE, false);
        flagDefaults.put(Pattern.COMMENTS, true);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        Shell shell = this.getShell();
        // Uses the size computed from the laid-out widgets as the minimum, so resizing can grow
        // the dialog but never shrink it below its first layout.
        shell.setMinimumSize( shell.getSize() );
    }
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Regular Expression");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        container.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());

        // Create and configure pattern text widget
        patternText = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        // The height hint asks for about five text lines, using the line height passed through
        // SwtUtils.unscaleY.
        patternText.setLayoutData(LayoutDataBuilder.create().span(4, 4).grab(true, true).hint(-1, SwtUtils.unscaleY(patternText.getLineHeight()) * 5).build());

        // Options panel with one check box per pattern flag
        Group optionsGroup = new Group(container, SWT.NONE);
        {
            // Two equal-width columns, so the eight check boxes form four rows.
            optionsGroup.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(true).spacing(15, 5).build());
            optionsGroup.setLayoutData(LayoutDataBuilder.create().span(4, 4).grab(true, false).build());
            optionsGroup.setText("Options");

            addFlag(optionsGroup, "Case insensitive matching (i)", "By default, case-insensitive matching assumes that only characters%nin the US-ASCII charset are being matched. Unicode-aware%ncase-insensitive matching can be enabled by activating the%nUnicode flag (u) in conjunction with this flag.",
                    Pattern.CASE_INSENSITIVE, SWT.CHECK);

            addFlag(optionsGroup, "Permit whitespace and comments in pattern (x)", "In this mode, whitespace is ignored, and embedded comments starting%nwith # are ignored until the end of a line.",
                    Pattern.COMMENTS, SWT.CHECK);

            addFlag(optionsGroup, "Enable multiline mode (m)", "In multiline mode the expressions ^ and $ match%njust after or just before, respectively, a line terminator or the end of%nthe input sequence.  By default these expressions only match at the%nbeginning and the end of the entire input sequence.", Pattern.MULTILINE, SWT.CHECK);

            addFlag(optionsGroup, "Enable dotall mode (s)", "In dotall mode, the expression . matches any character,%nincluding a line terminator.  By default this expression does not match%nline terminators.", Pattern.DOTALL, SWT.CHECK);

            addFlag(optionsGroup, "Enable Unicode-aware case folding (u)", "When this flag is specified then case-insensitive matching, when%nenabled by the (u) flag, is done in a manner consistent with the Unicode Standard.%nBy default, case-insensitive matching assumes that only characters%nin the US-ASCII charset are being matched.", Pattern.UNICODE_CASE, SWT.CHECK);

            addFlag(optionsGroup, "Enable Unix lines mode (d)", "In this mode, only the \\n line terminator is recognized%nin the behavior of . ^ and $", Pattern.UNIX_LINES, SWT.CHECK);

            addFlag(optionsGroup, "Enable canonical equivalence (c)", "When this flag is specified then two characters will be considered%nto match if, and only if, their full canonical decompositions match.", Pattern.CANON_EQ, SWT.CHECK);

            addFlag(optionsGroup, "Enable literal parsing of the pattern (t)", "When this flag is specified then the input string that specifies%nthe pattern is treated as a sequence of literal characters.%nMetacharacters or escape sequences in the input sequence will be%ngiven no special meaning.", Pattern.LITERAL, SWT.CHECK);
        }
        // Flags whose entry in flagDefaults is false are marked with an asterisk and hidden
        for( Map.Entry flagEntry: (Set<Map.Entry>) flagButtons.entrySet()){
            // With the defaults set in the constructor, this hides the boxes for CANON_EQ,
            // UNIX_LINES, LITERAL and UNICODE_CASE. The shown boxes are case insensitive,
            // comments, multiline and dotall.
            if(!(Boolean)flagDefaults.get(flagEntry.getKey())){
                Button b = (Button) flagEntry.getValue();
                b.setText(b.getText() + "*");
                b.setVisible(false);
            }
        }

        // This branch only runs when setValue was called before the dialog opened; without it the
        // text starts empty and every box starts unticked.
        if (null != initialPattern) {
            // setup dialog appearance based on initial pattern
            patternText.setText(initialPattern.pattern());
            int patternFlags = initialPattern.flags();
            for (Map.Entry flagEntry : (Set<Map.Entry>) flagButtons.entrySet()) {
                Button buttonFlag = (Button) flagEntry.getValue();
                // Each flag is one bit. For example, CASE_INSENSITIVE (2) | MULTILINE (8) gives
                // 10; 10 & 8 is 8, so the multiline box is ticked, and 10 & 32 is 0, so the dotall
                // box is not.
                boolean patternHasFlag = (patternFlags & ((Integer) flagEntry.getKey()).intValue()) > 0;
                buttonFlag.setSelection(patternHasFlag);
            }
        }

        return container;
    }
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /** Add a selectable pattern option (flag) to possible options */
    private Button addFlag(Group parent, String flagText, String description, int flag, int buttonStyle) {
        Button flagButton = new Button(parent, buttonStyle);
        flagButton.setText(flagText);
        // The descriptions use %n, and String.format turns each one into the platform line
        // separator, which gives the tooltips their line breaks.
        flagButton.setToolTipText(String.format(description));
        // The boxed flag is the key; adding the same flag twice would replace the earlier button
        // in the map.
        flagButtons.put(flag, flagButton);
        return flagButton;
    }

    @Override
    public void setValue(Object value) {
        initialPattern = (Pattern) value;
    }

    @Override
    protected void okPressed() {
        String patternString = patternText.getText();

        // convert selected button flags to int flags
        int inputFlags = 0;
        for(Map.Entry inputEntry: (Set<Map.Entry>)flagButtons.entrySet()) {
            Button b = (Button) inputEntry.getValue();
            // A hidden box adds nothing even when ticked. A hidden flag carried in the initial
            // pattern therefore drops out of the compiled result.
            if(b.getSelection() && b.isVisible()) {
                int flagI = ((Integer)inputEntry.getKey()).intValue();
                // For example, ticking case insensitive (2) and comments (4) gives 6.
                inputFlags |= flagI;
            }
        }

        try {
            // Flags is the mask built above; an unknown bit would raise IllegalArgumentException.
            compiledPattern = Pattern.compile(patternString, inputFlags);
        }
        catch(PatternSyntaxException exception) {
            MessageDialogs.showError(getShell(), "Parse Error", "The provided pattern is not valid", exception);
            // Returning before super.okPressed keeps the dialog open with the user's input, so the
            // user can correct it.
            return;
        }
        catch(StringIndexOutOfBoundsException exception) {
            MessageDialogs.showError(getShell(), "Parse Error", "The provided pattern is not valid", exception);
            return;
        }
        catch(IllegalArgumentException exception) {
            MessageDialogs.showError(getShell(), "Parse Error", "Selected flags can't be processed.", exception);
            return;
        }
        // Only reached after a successful compile, so compiledPattern is set whenever the dialog
        // closes through OK.
        super.okPressed();
    }

    /**
     * Returns null if the dialog was cancelled or OK never succeeded.
     */
    public Pattern getPattern() {
        return compiledPattern;
    }

    @Override
    public Object getEditedValue() {
        return getPattern();
    }

}
