/*
 * Sets up how a Ruby editor is coloured. getPresentationReconciler gives each partition type named
 * by RubyPartitionScanner its own DefaultDamagerRepairer. Comment and string partitions are
 * painted whole in one colour from the settings through RubyColoredTokenScanner. The default
 * content type is tokenised by RubyCodeScanner. The constructor hands its content-assist arguments
 * unchanged to ContentAssistSourceConfiguration.
 */
package t3.utils.highlight.ruby;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;

import t3.utils.editor.ContentAssistSourceConfiguration;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

public class RubySourceViewerConfiguration extends ContentAssistSourceConfiguration {

	
	public RubySourceViewerConfiguration(IContentAssistProcessor contentAssistProcessor, ContentAssistHelper contentAssistHelper, int iPosition) {
		super(contentAssistProcessor, contentAssistHelper, iPosition);
	}
	
    // Define the structure of the source file
    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        // Each call builds a fresh reconciler and fresh scanners, so the colours reflect the
        // editor settings at the moment of the call.
        PresentationReconciler pr = new PresentationReconciler();
        
        // specify what happens in single-line comments
        // Singleline comments, as set in SourcePartitionScanner
        DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(new RubyColoredTokenScanner(this, new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB()))));
        // One object acts as both damager and repairer, so the damaged region is exactly the
        // region it repaints. The shared constant keeps the key equal to the partition's
        // content-type string.
        pr.setDamager(ddr, RubyPartitionScanner.SINGLELINE_COMMENT);
        pr.setRepairer(ddr, RubyPartitionScanner.SINGLELINE_COMMENT);

        // specify what happens in multi-line comments
        ddr = new DefaultDamagerRepairer(new RubyColoredTokenScanner(this, new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB()))));
        pr.setDamager(ddr, RubyPartitionScanner.MULTILINE_COMMENT);
        pr.setRepairer(ddr, RubyPartitionScanner.MULTILINE_COMMENT);

        // specify what happens inside Strings
        ddr = new DefaultDamagerRepairer(new RubyColoredTokenScanner(this, new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.STRING).getRGB()))));
        // A string partition is painted entirely in the STRING colour, so keywords or punctuation
        // inside quotes are not picked out.
        pr.setDamager(ddr, RubyPartitionScanner.STRING_CLOSED);
        pr.setRepairer(ddr, RubyPartitionScanner.STRING_CLOSED);
        
        // specify what happens by default - coloring Ruby keywords
        ddr = new DefaultDamagerRepairer(new RubyCodeScanner());
        // Reassigning ddr leaves the earlier registrations in place, and only the default content
        // type goes through the rule-based RubyCodeScanner.
        pr.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);
        pr.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);
        
        return pr;
    }
}
