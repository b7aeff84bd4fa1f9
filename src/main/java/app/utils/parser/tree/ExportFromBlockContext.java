/*
 * Parse-tree node for rule index 13, a block that can hold ImportNamespaceContext,
 * ImportFromContext, EosContext and ModuleItemsContext children. Each child has two accessors, a
 * short name and a grammar name, and both return the first child of that class or null. Callbacks
 * reach only TreeListener2 and TreeVisitor implementations. Any other listener gets no enter or
 * exit call, and any other visitor gets a plain visitChildren walk.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ExportFromBlockContext extends ParserRuleContext {

    /**
     * Returns the first ImportNamespaceContext child or null; getImportNamespace returns the same
     * node.
     */
    public ImportNamespaceContext declarator() {
        return getRuleContext(ImportNamespaceContext.class, 0) ;
    }

    /**
     * Same node as getImportFrom; null when there is no such child.
     */
    public ImportFromContext initValue() {
        return getRuleContext(ImportFromContext.class, 0) ;
    }

    /**
     * Matches EosContext by isInstance, so subclasses also match.
     */
    public EosContext typeName() {
        return getRuleContext(EosContext.class, 0) ;
    }

    /**
     * Null when no ModuleItemsContext child exists.
     */
    public ModuleItemsContext modifier() {
        return getRuleContext(ModuleItemsContext.class, 0) ;
    }

    /**
     * The parser passes the enclosing context and the state number from which this rule was
     * invoked.
     */
    public ExportFromBlockContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    /**
     * Tree tools such as toStringTree use this index to look up the rule name, so it must stay
     * aligned with the parser's rule list.
     */
    @Override public int getRuleIndex() {
        return 13 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterExportFromBlock(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitExportFromBlock(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitExportFromBlock(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public ImportNamespaceContext getImportNamespace() { return getRuleContext(ImportNamespaceContext.class,0); }
	public ImportFromContext getImportFrom() { return getRuleContext(ImportFromContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public ModuleItemsContext getModuleItems() { return getRuleContext(ModuleItemsContext.class,0); }
}
