/*
 * Base parse-tree node for rule index 66, which labeled subclasses such as FunctionDeclContext
 * also report. They are built from an existing instance, and copyLabelFrom passes its state on
 * through copyFrom.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Base for labeled alternatives such as FunctionDeclContext.
 */
public class AnonymousFunctionContext extends ParserRuleContext {
   public AnonymousFunctionContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 66;
   }

   public AnonymousFunctionContext() {
   }

   /**
    * Subclass constructors call this to take over ctx's parent, invoking state and start/stop
    * tokens.
    */
   public void copyLabelFrom(AnonymousFunctionContext ctx) {
      super.copyFrom(ctx);
   }
}
