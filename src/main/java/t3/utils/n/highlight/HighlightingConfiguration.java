/*
 * Builds the syntax coloring for the editor: each partition type produced by JsPartitionScanner
 * gets its own damager-repairer, with comments and closed strings painted in a single color taken
 * from the editor color settings, and the default content type handed to DefaultTextScanner.
 */
package t3.utils.n.highlight;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Color;

import t3.utils.editor.ContentAssistSourceConfiguration;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor.scanners.DefaultTextScanner;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

public class HighlightingConfiguration extends ContentAssistSourceConfiguration {

	public HighlightingConfiguration(IContentAssistProcessor calcImpl, ContentAssistHelper editor, int defaultReturnMask) {
		super(calcImpl, editor, defaultReturnMask);
	}



	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler(); 
	    DefaultDamagerRepairer dr; 
	    // The color is read from the settings each time the reconciler is built, so the scanner
	    // keeps the value current at that call.
	    Color color = ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB());
	    dr = new DefaultDamagerRepairer(new AttributeScanner(this,new TextAttribute(color)));
	    // One DefaultDamagerRepairer serves as both damager and repairer for its content type; the
	    // type string must equal the partition type the document was split with, or this pair is
	    // never used.
	    reconciler.setDamager(dr, JsPartitionScanner.PARTITION_SINGLELINE_COMMENT); 
	    reconciler.setRepairer(dr, JsPartitionScanner.PARTITION_SINGLELINE_COMMENT); 
	    // Multi-line comments use the same comment color but a separate scanner instance.
	    color = ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB());
	    dr = new DefaultDamagerRepairer(new AttributeScanner(this,new TextAttribute(color)));
	    reconciler.setDamager(dr, JsPartitionScanner.PARTITION_MULTILINE_COMMENT); 
	    reconciler.setRepairer(dr, JsPartitionScanner.PARTITION_MULTILINE_COMMENT); 
	    // Only closed strings are registered here, and they take the string color.
	    color = ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.STRING).getRGB());
	    dr = new DefaultDamagerRepairer(new AttributeScanner(this,new TextAttribute(color)));
	    reconciler.setDamager(dr, JsPartitionScanner.PARTITION_STRING_CLOSED); 
	    reconciler.setRepairer(dr, JsPartitionScanner.PARTITION_STRING_CLOSED); 
	    // Text outside comments and strings falls into the default content type and is handled by
	    // DefaultTextScanner.
	    dr = new DefaultDamagerRepairer(new DefaultTextScanner());
	    reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE); 
	    reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE); 
		
		return reconciler;
	}
	
	
}
