/*
 * Gives the content-assist source configuration its partition types and coloring. The types are
 * the default type followed by JsonPartitionScanner.CONTENT_TYPES. Comment and string partitions
 * are painted in one color each by ColoredTextScanner, while default text is split into tokens by
 * CodeRuleScanner. Colors are read from EditorTextSettings each time a reconciler is built.
 */
package t3.utils.text.highlight2;

import org.eclipse.jface.text.IDocument;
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
import t3.utils.editor2.ContentAssistHelper;

/**
 * Подсветка заданных текстовых блоков
 */
public class SyntaxConfiguration extends ContentAssistSourceConfiguration {

  public SyntaxConfiguration(IContentAssistProcessor contentAssistProcessor, ContentAssistHelper tripleHandler, int tabWidth) {

    super(contentAssistProcessor, tripleHandler, tabWidth);
  }

  @Override
  public String[] getConfiguredContentTypes(ISourceViewer arg0) {

    // The array is one longer than CONTENT_TYPES and holds the default type at index 0. For
    // example, three partition types give four entries, with each type shifted up one index.
    String[] result = new String[JsonPartitionScanner.CONTENT_TYPES.length + 1];
    result[0] = IDocument.DEFAULT_CONTENT_TYPE;
    for (int i = 1; i <= JsonPartitionScanner.CONTENT_TYPES.length; i++) {
      result[i] = JsonPartitionScanner.CONTENT_TYPES[i - 1];
    }
    return result;
  }

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

    PresentationReconciler reconciler = new PresentationReconciler();

    // Single-line comment partitions get a scanner that returns only the comment-colored token,
    // and the same object serves as both damager and repairer.
    DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(new ColoredTextScanner(this,
        new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB()))));
    reconciler.setDamager(ddr, JsonPartitionScanner.SINGLELINE_COMMENT_TYPE);
    reconciler.setRepairer(ddr, JsonPartitionScanner.SINGLELINE_COMMENT_TYPE);

    // Multi-line comments get their own damager-repairer instance with the same comment color.
    ddr = new DefaultDamagerRepairer(new ColoredTextScanner(this,
        new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.COMMENT).getRGB()))));
    reconciler.setDamager(ddr, JsonPartitionScanner.MULTILINE_COMMENT_TYPE);
    reconciler.setRepairer(ddr, JsonPartitionScanner.MULTILINE_COMMENT_TYPE);

    // Closed-string partitions are colored entirely in the string color, escapes included.
    ddr = new DefaultDamagerRepairer(new ColoredTextScanner(this,
        new TextAttribute(ColorUtil.getColor(EditorTextSettings.getInstance().getEditorColorDefinitions().getColor(EditorTokenType.STRING).getRGB()))));
    reconciler.setDamager(ddr, JsonPartitionScanner.STRING_CLOSED_TYPE);
    reconciler.setRepairer(ddr, JsonPartitionScanner.STRING_CLOSED_TYPE);

    // Default content is the only type tokenized by rules. A type with no damager and repairer
    // registered here is not recolored by this reconciler.
    ddr = new DefaultDamagerRepairer(new CodeRuleScanner());
    reconciler.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);

    return reconciler;
  }
}
