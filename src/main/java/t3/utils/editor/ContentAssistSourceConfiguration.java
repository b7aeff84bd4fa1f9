/*
 * Configures a source viewer with a default partition plus comment and string partitions, coloring
 * for each of them, space-based indentation, hovers and a content assistant. getContentAssistant
 * builds a ProposalAssistant, stores it in a field and wires a CompletionSessionListener. That
 * listener's filters call navigateProposal, which feeds updateHelpText, and updateHelpText
 * publishes the selected proposal's extra info to the helper and hints at the help shortcut in the
 * status line. updateHelpText uses the stored assistant, so it depends on getContentAssistant
 * having run first.
 */
package t3.utils.editor;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.editor.scanners.DefaultTextScanner;
import t3.utils.editor2.AnnotationHoverProvider;
import t3.utils.editor2.AutoIndentStrategy;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.DoubleClickStrategy;
import t3.utils.editor2.DocumentHighlighter;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.SwtUtils;

public abstract class ContentAssistSourceConfiguration extends SourceViewerConfiguration {
	private final IContentAssistProcessor processor;
	/**
	 * May be null; updateHelpText and the help key are then skipped.
	 */
	final ContentAssistHelper helper;
	private int tabWidth;

	/**
	 * Set only by getContentAssistant and replaced on each call; updateHelpText writes status
	 * messages to whichever assistant was created last.
	 */
	private ProposalAssistant contentAssist;

	public ContentAssistSourceConfiguration(IContentAssistProcessor processor, ContentAssistHelper helper,
			int tabWidth) {
		this.processor = processor;
		this.helper = helper;
		this.tabWidth = tabWidth;
	}

	@Override
	public int getTabWidth(ISourceViewer sourceViewer) {
		return tabWidth;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// One slot more than the scanner's types, with the default type first and the rest shifted
		// by one. With the three CONTENT_TYPES this gives four entries.
		String[] defaultTypes = new String[SourcePartitionScanner.CONTENT_TYPES.length
				+ 1];
		// This is the JFace default partition type, used for text that no partition rule matched.
		defaultTypes[0] = "__dftl_partition_content_type";
		for (int i = 1; i <= SourcePartitionScanner.CONTENT_TYPES.length; i++) {
			defaultTypes[i] = SourcePartitionScanner.CONTENT_TYPES[i - 1];
		}
		return defaultTypes;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		return new DoubleClickStrategy();
	}

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// Read through getTabWidth so that a subclass overriding it also changes the indent
		// strategy.
		int tabWidth = getTabWidth(sourceViewer);

		AutoIndentStrategy strategy = new AutoIndentStrategy(tabWidth);

		return new IAutoEditStrategy[] { strategy };
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		ContentFormatter formatter = new ContentFormatter();
		// The formatting strategy is registered only for the default partition, so comment and
		// string partitions are left as they are.
		formatter.setFormattingStrategy(new IndentFormattingStrategy(tabWidth), "__dftl_partition_content_type");
		return formatter;
	}

	/*
	 * (non-Javadoc) Method declared on SourceViewerConfiguration
	 */
	@Override
	public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
		return getIndentPrefixesForTab(tabWidth);
	}

	protected String[] getIndentPrefixesForTab(int tabWidth) {
		// A single prefix of tabWidth spaces, so shifting lines indents with spaces only. For
		// example, a width of 4 gives a prefix of four spaces.
		return new String[] { StringUtils.repeat(' ', tabWidth) };
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// Ruler hovers and text hovers use the same provider type, with a new instance for each
		// request.
		return new AnnotationHoverProvider(sourceViewer);
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new AnnotationHoverProvider(sourceViewer);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// Comment
		// single-line
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ColoredScanner(this, new TextAttribute(
				ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions()
						.getColorIfEnabled(EditorTokenType.COMMENT).getRGB()))));
		// Each partition type needs both a damager and a repairer; one DefaultDamagerRepairer
		// serves as both.
		reconciler.setDamager(dr, SourcePartitionScanner.SINGLELINE_COMMENT_TYPE);
		reconciler.setRepairer(dr, SourcePartitionScanner.SINGLELINE_COMMENT_TYPE);
		// multi-line
		dr = new DefaultDamagerRepairer(new ColoredScanner(this, new TextAttribute(
				ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions()
						.getColorIfEnabled(EditorTokenType.COMMENT).getRGB()))));
		reconciler.setDamager(dr, SourcePartitionScanner.MULTILINE_COMMENT_TYPE);
		reconciler.setRepairer(dr, SourcePartitionScanner.MULTILINE_COMMENT_TYPE);

		// string

		dr = new DefaultDamagerRepairer(new ColoredScanner(this, new TextAttribute(
				ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions()
						.getColorIfEnabled(EditorTokenType.STRING).getRGB()))));
		reconciler.setDamager(dr, SourcePartitionScanner.STRING_TYPE);
		reconciler.setRepairer(dr, SourcePartitionScanner.STRING_TYPE);

		// Default
		dr = new DefaultDamagerRepairer(new DefaultTextScanner());
		reconciler.setDamager(dr, "__dftl_partition_content_type");
		reconciler.setRepairer(dr, "__dftl_partition_content_type");
		return reconciler;
	}

	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {

		// Hover controls here get no presenter, so text is shown unstyled; proposal info uses the
		// styled creator below instead.
		return (parent) -> new DefaultInformationControl(parent, SWT.WRAP, null);
	}

	private IInformationControlCreator createInformationControlCreator() {
		// Each created control gets its own StyledText and presenter, so controls share no styling
		// state.
		return shell -> {
			DefaultInformationControl.IInformationPresenter presenter = createInformationPresenter(shell);
			return new DefaultInformationControl(shell, SWT.WRAP, presenter);
		};
	}

	private DefaultInformationControl.IInformationPresenter createInformationPresenter(Shell shell) {

		// Serves as a scratch buffer: the highlighter writes text and styles into it, and the
		// presenter copies them out.
		StyledText text = new StyledText(shell, SWT.READ_ONLY | SWT.WRAP);

		DefaultInformationControl.IInformationPresenter presenter = ((display, hoverInfo, presentation, maxWidth,
				maxHeight) -> {
			String text2 = hoverInfo;

			try {
				// If the hover info parses as a BSON document, the text returned is whatever the
				// highlighter put into the widget, which may differ from the raw input.
				Document doc = Document.parse(hoverInfo);
				DocumentHighlighter.highlight(doc, text);
				StyledTextContent content = text.getContent();
				text2 = content.getTextRange(0, content.getCharCount());
			} catch (Exception ex) {
				// probably not JSON
				text2 = hoverInfo;
				// On a parse failure, the raw string goes to the plain-text highlighter and is
				// returned unchanged.
				DocumentHighlighter.highlight(text2, text);
			}

			// Style range offsets refer to the widget's text, so the returned string must be that
			// same text.
			presentation.replaceStyleRanges(text.getStyleRanges());
			return text2;
		});

		return presenter;
	}

	/**
	 * Clears the status message and help topic first, so a proposal without extra info leaves no
	 * stale help behind.
	 */
	final void updateHelpText(ICompletionProposal proposal) {

		// cancel if required
		if (helper == null)
			return;

		// clean up
		contentAssist.setStatusMessage("");
		helper.setHelpTopic(null);

		if (proposal == null || proposal.getAdditionalProposalInfo() == null)
			return;

		// copy the info and add a hint
		helper.setHelpTopic(proposal.getAdditionalProposalInfo());

		// An empty string means the help action has no key binding, so no hint is shown.
		String key = ShortcutAction2.CODE_EDITORS_SHOW_HELP.formatFirstKeyCombination();
		if (!key.isEmpty())
			contentAssist.setStatusMessage("Press " + key + " to view help");

	}

	/**
	 * senderEdge is added to the current selection: 0 for a click, -1 for arrow up and +1 for
	 * arrow down. Display filters run before the table handles a key, so the offset anticipates
	 * the move. For example, with item 2 selected, arrow down shows help for item 3. At the first
	 * or last item the index is out of range and the help stays as it was.
	 */
	private void navigateProposal(Table t, int senderEdge) {
		try {

			int index = t.getSelectionIndex() + senderEdge;
			if (index < 0 || index >= t.getItemCount())
				return;

			ICompletionProposal proposal = (ICompletionProposal) t.getItem(index).getData();

			updateHelpText(proposal);

		} catch (Exception ex) {
			// Any exception, such as item data that is not a proposal, is logged rather than
			// propagated out of the event filter.
			Logger.error(ex, "Exception while updating content assist helpers.");
		}
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		// Without a processor the viewer gets no content assistant at all.
		if (processor == null)
			return null;

		contentAssist = new ProposalAssistant();
		// The same processor is registered for all four partition types, so completion also works
		// inside comments and strings.
		contentAssist.setContentAssistProcessor(processor, "__dftl_partition_content_type");
		contentAssist.setContentAssistProcessor(processor, SourcePartitionScanner.MULTILINE_COMMENT_TYPE);
		contentAssist.setContentAssistProcessor(processor, SourcePartitionScanner.SINGLELINE_COMMENT_TYPE);
		contentAssist.setContentAssistProcessor(processor, SourcePartitionScanner.STRING_TYPE);

		// help on mouse click
		final Listener enterListener = (e) -> {
			Widget w = e.widget;
			// The filter is display-wide, so only events from a Table, the proposal list, are
			// used.
			if (w instanceof Table) {
				Table t = (Table) w;
				navigateProposal(t, 0);
			}
		};

		// help on key event
		final Listener keyListener = (e) -> {
			Widget w = e.widget;
			if (w instanceof Table) {
				Table t = (Table) w;

				// The help shortcut is checked before the arrow keys; other keys do nothing here.
				if (e.keyCode == ShortcutAction2.CODE_EDITORS_SHOW_HELP.getFirstAccelerator()) {
					if (helper != null)
						helper.showHelp();
				} else if (e.keyCode == SWT.ARROW_UP)
					navigateProposal(t, -1);
				else if (e.keyCode == SWT.ARROW_DOWN)
					navigateProposal(t, 1);

			}
		};

		// get the key event and show help
		final ICompletionListener completionListener = new CompletionSessionListener(this, enterListener, keyListener);

		contentAssist.addCompletionListener(completionListener);
		// With an empty list hidden, no popup appears when the processor returns no proposals.
		contentAssist.setShowEmptyList(false);

		// Without auto-insert, a single proposal is still shown for selection rather than inserted
		// directly.
		contentAssist.enableAutoInsert(false);

		contentAssist.enableAutoActivation(true);
		contentAssist.setStatusLineVisible(true);
		contentAssist.setEmptyMessage("No proposals available.");
		contentAssist.enableColoredLabels(true);
		contentAssist.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		contentAssist.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);

		// Proposal info uses the creator that highlights JSON, unlike the plain hover creator.
		contentAssist.setInformationControlCreator(createInformationControlCreator());

		// Themed colors take precedence; without a theme, only Windows gets explicit
		// black-on-white colors, and other platforms keep the defaults.
		if (ThemeSettings.instance.isThemeApplied()) {
			contentAssist.setProposalSelectorForeground(Theme.aliasColor("autocompletion-text"));
			contentAssist.setProposalSelectorBackground(Theme.aliasColor("autocompletion-background"));
		} else if (Platform2.isWindows()) {
			contentAssist.setProposalSelectorForeground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			contentAssist.setProposalSelectorBackground(SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		}

		return contentAssist;
	}

}
