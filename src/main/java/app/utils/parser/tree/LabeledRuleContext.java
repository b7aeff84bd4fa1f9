package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Base for labeled alternatives such as FunctionDeclContext.
 */
public class LabeledRuleContext extends ParserRuleContext {
   public LabeledRuleContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 66;
   }

   public LabeledRuleContext() {
   }

   /**
    * Takes the parent, invoking state and start and stop tokens from ctx.
    */
   public void copyLabelFrom(LabeledRuleContext ctx) {
      super.copyFrom(ctx);
   }
}
