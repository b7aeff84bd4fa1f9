/*
 * Configures a JFace source viewer on top of the content-assist configuration it extends: it
 * declares the document partitions, supplies double-click, auto-indent and indent-formatting
 * strategies, and sets up syntax colouring. The viewer's tab width is read on each call and turned
 * into indentation made of spaces. A presentation reconciler gives each partition type its own
 * damager/repairer: two comment partitions and a string partition each get one fixed colour from
 * the editor's colour scheme, and the default partition is scanned by SourceLabelProvider.
 */
package t3.utils.editor2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;

import t3.utils.editor.ContentAssistSourceConfiguration;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.ColorScheme;
import t3.utils.gui.color.EditorTokenType;
import t3.utils.settings.EditorTextSettings;

public class CodeViewerConfiguration extends ContentAssistSourceConfiguration
{
    public CodeViewerConfiguration( final IContentAssistProcessor contentAssistProcessor,
                                    final ContentAssistHelper ensure,
                                    final int tabWidth )
    {
        super( contentAssistProcessor, ensure, tabWidth );
    }

    
    @Override
    public String[] getConfiguredContentTypes( ISourceViewer sourceViewer )
    {
        // The default content type comes first, followed by every StringCommentScanner content
        // type in order, so the array is one longer than CONTENT_TYPES. Example: three content
        // types give four entries, with the default at index 0.
        String[] stringStrings = new String[ StringCommentScanner.CONTENT_TYPES.length + 1 ];
        stringStrings[ 0 ] = IDocument.DEFAULT_CONTENT_TYPE;
        for( int i = 1; i <= StringCommentScanner.CONTENT_TYPES.length; i++ )
            stringStrings[ i ] = StringCommentScanner.CONTENT_TYPES[ i - 1 ];
        return stringStrings;
    }
    
    @Override
    public ITextDoubleClickStrategy getDoubleClickStrategy( ISourceViewer sourceViewer, String contentType )
    {
        // A new strategy instance is returned on every call, whatever the content type.
        return new DoubleClickStrategy();
    }
    
    
    @Override
    public IAutoEditStrategy[] getAutoEditStrategies( ISourceViewer sourceViewer, String contentType )
    {
        int tabWidth = getTabWidth( sourceViewer );
        
        // One auto-indent strategy, built from the viewer's current tab width, is used for every
        // content type.
        AutoIndentStrategy autoEditStrategy = new AutoIndentStrategy( tabWidth );
        
        return new IAutoEditStrategy[] { autoEditStrategy };
    }
    

    @Override
    public IContentFormatter getContentFormatter( final ISourceViewer sourceViewer )
    {
        int tabWidth = getTabWidth( sourceViewer );
        
        ContentFormatter contentFormatter = new ContentFormatter();
        
        // Only the default content type gets a formatting strategy; none is registered for the
        // comment and string partitions.
        contentFormatter.setFormattingStrategy( new IndentFormattingStrategy( tabWidth ), IDocument.DEFAULT_CONTENT_TYPE );
        
        return contentFormatter;
    }
    
    
    @Override
    public String[] getIndentPrefixes( ISourceViewer sourceViewer, String contentType )
    {
        int tabWidth = getTabWidth( sourceViewer );
        
        return getIndentPrefixesForTab( tabWidth );
    }


    @Override
    protected String[] getIndentPrefixesForTab( int tabWidth )
    {
        // One indent prefix of tabWidth spaces, so shifting lines never inserts a tab; a width of
        // 0 gives an empty prefix.
        String spaces = StringUtils.repeat( ' ', tabWidth );
        
        return new String[] { spaces };
    }

    
    
    @Override
    public IPresentationReconciler getPresentationReconciler( ISourceViewer sourceViewer )
    {
        PresentationReconciler reconciler = new PresentationReconciler();
        
        // The comment and string attributes below take their colours from the scheme at this
        // moment.
        ColorScheme colorScheme = EditorTextSettings.getInstance().getEditorColorDefinitions();

        // Each damager/repairer is registered for both damage and repair under the same partition
        // name; the two comment partitions use separate instances with the same colour.
        DefaultDamagerRepairer commentRepairer = new DefaultDamagerRepairer( new StyledRuleScanner( this, new TextAttribute( ColorUtil.getColor( colorScheme.getColorIfEnabled( EditorTokenType.COMMENT ).getRGB() ) ) ) );
        reconciler.setDamager( commentRepairer, "__singleline_comment" );
        reconciler.setRepairer( commentRepairer, "__singleline_comment" );

        DefaultDamagerRepairer commentRepairer2 = new DefaultDamagerRepairer( new StyledRuleScanner( this, new TextAttribute( ColorUtil.getColor( colorScheme.getColorIfEnabled( EditorTokenType.COMMENT ).getRGB() ) ) ) );
        reconciler.setDamager( commentRepairer2, "__multiline_comment" );
        reconciler.setRepairer( commentRepairer2, "__multiline_comment" );

        DefaultDamagerRepairer stringDR = new DefaultDamagerRepairer( new StyledRuleScanner( this, new TextAttribute( ColorUtil.getColor( colorScheme.getColorIfEnabled( EditorTokenType.STRING ).getRGB() ) ) ) );
        reconciler.setDamager( stringDR, "__string_closed" );
        reconciler.setRepairer( stringDR, "__string_closed" );

        // Everything outside comment and string partitions is scanned by SourceLabelProvider.
        DefaultDamagerRepairer defaultDamagerRepairer = new DefaultDamagerRepairer( new SourceLabelProvider( colorScheme ) );
        reconciler.setDamager( defaultDamagerRepairer, IDocument.DEFAULT_CONTENT_TYPE );
        reconciler.setRepairer( defaultDamagerRepairer, IDocument.DEFAULT_CONTENT_TYPE );

        return reconciler;
    }
}
