/*
 * Source viewer configuration for the shell console. It declares the default type plus every
 * ShellPartitionScanner type, turns off formatting and installs a single auto-indent strategy. It
 * also builds a reconciler that pairs each partition type with its own scanner: bold prompts,
 * comment colour for remarks and both comment kinds, string colour for strings, bracket colouring
 * for output, and the JavaScript scanner for default-type text.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.ColorScheme;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

public class ShellViewerConfiguration extends CodeViewerConfiguration {

	public ShellViewerConfiguration(IContentAssistProcessor assistProcessor, ContentAssistHelper editor, int style) {
		super(assistProcessor, editor, style);
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Example: the six shell types give a seven-entry array, with the default type first and
		// then the scanner's list in order.
		String[] types = new String[ShellPartitionScanner.CONTENT_TYPES.length + 1];
		types[0] = IDocument.DEFAULT_CONTENT_TYPE;
		System.arraycopy(ShellPartitionScanner.CONTENT_TYPES, 0, types, 1, ShellPartitionScanner.CONTENT_TYPES.length);
		return types;
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// Returning null leaves this viewer without a content formatter.
		return null;
	}

	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String partitioning) {
		// The tab width comes from the viewer so that indentation matches it; the same single
		// strategy is returned for any partitioning.
		int nTabWidth = getTabWidth(sourceViewer);
		{
			AutoIndentStrategy s = new AutoIndentStrategy(nTabWidth);
			return new IAutoEditStrategy[] { s };
		}
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

		PresentationReconciler reconciler = new PresentationReconciler();
		ColorScheme colorDefinition = EditorTextSettings.getInstance().getEditorColorDefinitions();

		{
			// One damager-repairer serves both roles, so output lines are damaged and recoloured
			// with the same bracket scanner.
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ShellOutputScanner(colorDefinition));
			reconciler.setDamager(dr, "__shell_output");
			reconciler.setRepairer(dr, "__shell_output");
		}

		{
			RuleBasedScanner scanner = new RuleBasedScanner();
			Token def = ColorTokens.styledToken(null, null, SWT.BOLD);
			// With no rules, the scanner returns this default token for every character, so the
			// whole prompt partition gets the SWT.BOLD token.
			scanner.setDefaultReturnToken(def);

			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, "__shell_prompt");
			reconciler.setRepairer(dr, "__shell_prompt");
		}
		{
			// COMMENT COLOR
			RuleBasedScanner scanner = new RuleBasedScanner();
 			// Remark lines likewise get the comment colour token on every character, since no
 			// rules are set.
 			Token def = ColorTokens.commentToken(colorDefinition);
 			scanner.setDefaultReturnToken(def);

			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, "__shell_remark");
			reconciler.setRepairer(dr, "__shell_remark");
		}
		{
			// Singleline comment
			ColorScheme cd = EditorTextSettings.getInstance().getEditorColorDefinitions();
			// The comment colour from the scheme is turned into a text attribute through
			// ColorUtil; the block comment branch builds a separate scanner with the same colour.
			ColoredScanner scanner = new ColoredScanner(
					new TextAttribute(
							ColorUtil.getColor(cd.getColorIfEnabled(EditorTokenType.COMMENT).getRGB())
							));
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, "__singleline_comment");
			reconciler.setRepairer(dr, "__singleline_comment");
		}
		{
			// Multiline comment
			ColorScheme cd = EditorTextSettings.getInstance().getEditorColorDefinitions();
			ColoredScanner scanner = new ColoredScanner(
					new TextAttribute(
							ColorUtil.getColor(cd.getColorIfEnabled(EditorTokenType.COMMENT).getRGB())
							));
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, "__multiline_comment");
			reconciler.setRepairer(dr, "__multiline_comment");
		}
		{
			// String
			ColorScheme cd = EditorTextSettings.getInstance().getEditorColorDefinitions();
			ColoredScanner scanner = new ColoredScanner(
					new TextAttribute(
							ColorUtil.getColor(cd.getColorIfEnabled(EditorTokenType.STRING).getRGB())
							));
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, "__string_closed");
			reconciler.setRepairer(dr, "__string_closed");
		}
		{
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new JavaScriptScanner(colorDefinition));
			// This literal equals IDocument.DEFAULT_CONTENT_TYPE, so text outside the shell,
			// string and comment partitions is highlighted by the JavaScript scanner.
			reconciler.setDamager(dr, "__dftl_partition_content_type");
			reconciler.setRepairer(dr, "__dftl_partition_content_type");
		}

		return reconciler;
	}

}
