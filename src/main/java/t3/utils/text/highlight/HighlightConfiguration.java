/*
 * Editor configuration that colors text by document partition. Single-line comments, multi-line
 * comments and closed strings each get one color from the editor color settings, and the default
 * partition is tokenized by DefaultTextScanner. All other behavior comes from
 * ContentAssistSourceConfiguration.
 */
package t3.utils.text.highlight;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;

import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;
import t3.utils.editor.ContentAssistSourceConfiguration;
import t3.utils.editor.scanners.DefaultTextScanner;
import t3.utils.editor2.ContentAssistHelper;

public class HighlightConfiguration extends ContentAssistSourceConfiguration {
    public HighlightConfiguration(IContentAssistProcessor caProcessor, ContentAssistHelper delegate, int delay) {
        super(caProcessor, delegate, delay);
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer) {
        final PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer dr;
        
        // Single line comments
        dr = new DefaultDamagerRepairer(new ColoredScanner(this, new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB()))));
        // These partition names must match those the document's partitioner assigns; a partition
        // type with no damager and repairer registered here is not recolored.
        reconciler.setDamager(dr, "__singleline_comment");
        reconciler.setRepairer(dr, "__singleline_comment");
        
        // Multi-line comments
        dr = new DefaultDamagerRepairer(new ColoredScanner(this, new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB()))));
        reconciler.setDamager(dr, "__multiline_comment");
        reconciler.setRepairer(dr, "__multiline_comment");
        
        // Strings
        dr = new DefaultDamagerRepairer(new ColoredScanner(this, new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.STRING).getRGB()))));
        reconciler.setDamager(dr, "__string_closed");
        reconciler.setRepairer(dr, "__string_closed");
        
        // Default
        dr = new DefaultDamagerRepairer(new DefaultTextScanner());
        // This is the JFace default content type, covering text outside every named partition.
        reconciler.setDamager(dr, "__dftl_partition_content_type");
        reconciler.setRepairer(dr, "__dftl_partition_content_type");
        
        return reconciler;
    }
}
