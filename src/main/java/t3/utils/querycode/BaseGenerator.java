/*
 * Adds block, import, throws and Collation helpers on top of QueryCodeGenerator's shared writer.
 * All of them write through the same FieldBase state, so each indent level pushed by openBlock
 * must be popped by a matching closeBlock.
 */
package t3.utils.querycode;

import com.mongodb.client.model.Collation;

import java.util.stream.Collectors;

@SuppressWarnings("nls")
public abstract class BaseGenerator
    extends
    QueryCodeGenerator {
  public final static String DEFAULT_CLASS_NAME = "Program";

  /**
   * Writes the header and " {", then pushes an indent before ending the line. flushLine writes the
   * indent that is current at that moment, so the block's first line starts one level deeper.
   */
  protected void openBlock(
      String template) {
    write(template);
    write(" {");
    increaseIndent();
    flushLine();
  }

  /**
   * Pops the indent before ending the line, so "}" starts at the outer level; the cursor is left
   * just after "}" with no newline.
   */
  protected void closeBlock() {
    outdent();
    flushLine();
    write("}");
  }

  /**
   * Sorted imports, one per line, e.g. {"b.B", "a.A"} gives "import a.A;" then "import b.B;", each
   * followed by the platform line separator.
   */
  protected String importLines() {
    return joinImports((i) -> {
      return String.format("import %s;", i);
    });
  }

  /**
   * Sorted exception names joined by ", ", for the throws clause. None gives "".
   */
  protected String thrownTypes() {
    return (String) getThrows()
      .collect(Collectors.joining(", "));
  }

  protected boolean writeCollationDeclaration(
      Collation collation) {

    boolean wroteBlock = false;
    // Snapshot of the line count, compared at the end to decide whether to end one more line and
    // report a written block.
    int lineCount = getLineCount();

    addImport("com.mongodb.client.model.Collation");

    // E.g. locale "en" with strength SECONDARY gives "Collation collation = Collation.builder()",
    // then ".locale(\"en\")", ".collationStrength(CollationStrength.SECONDARY)" and ".build();",
    // each call on its own line one level deeper.
    write("Collation collation = Collation.builder()");
    increaseIndent();

    // Each property block ends the current line before writing its call, so every chained call
    // starts on a fresh indented line. Unset (null) properties emit nothing.
    if (collation.getLocale() != null) {
      // .locale("en")
      flushLine();
      write(String.format(".locale(\"%s\")", collation.getLocale()));
    }
    if (collation.getStrength() != null) {
      // .collationStrength(CollationStrength.SECONDARY)
      addImport("com.mongodb.client.model.CollationStrength");
      flushLine();
      write(String.format(".collationStrength(CollationStrength.%s)",
          collation.getStrength().name()));
    }
    if (collation.getCaseLevel() != null) {
      // .caseLevel(true)
      flushLine();
      write(String.format(".caseLevel(%b)", collation.getCaseLevel()));
    }
    if (collation.getCaseFirst() != null) {
      // .collationCaseFirst(CollationCaseFirst.OFF)
      addImport("com.mongodb.client.model.CollationCaseFirst");
      flushLine();
      write(String.format(".collationCaseFirst(CollationCaseFirst.%s)",
          collation.getCaseFirst().name()));
    }
    if (collation.getNumericOrdering() != null) {
      // .numericOrdering(true)
      flushLine();
      write(String.format(".numericOrdering(%b)",
          collation.getNumericOrdering()));
    }
    if (collation.getAlternate() != null) {
      // .collationAlternate(CollationAlternate.SHIFTED)
      addImport("com.mongodb.client.model.CollationAlternate");
      flushLine();
      write(String.format(".collationAlternate(CollationAlternate.%s)",
          collation.getAlternate().name()));
    }
    if (collation.getMaxVariable() != null) {
      // .collationMaxVariable(CollationMaxVariable.PUNCT)
      addImport("com.mongodb.client.model.CollationMaxVariable");
      flushLine();
      write(String.format(".collationMaxVariable(CollationMaxVariable.%s)",
          collation.getMaxVariable().name()));
    }
    if (collation.getBackwards() != null) {
      // .backwards(true)
      flushLine();
      write(String.format(".backwards(%b)", collation.getBackwards()));
    }
    if (collation.getNormalization() != null) {
      // .normalization(true)
      flushLine();
      write(String.format(".normalization(%b)", collation.getNormalization()));
    }

    // .build();
    flushLine();
    // The trailing "\n" goes through FieldBase.append, which turns it into a flushLine, so this
    // also raises the line count.
    write(".build();\n");
    outdent();

    if (getLineCount() > lineCount) {
      flushLine();
      wroteBlock = true;
    }

    return wroteBlock;
  }
}
