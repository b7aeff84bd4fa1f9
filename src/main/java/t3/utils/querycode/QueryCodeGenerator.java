/*
 * Base for generators that turn a Query into source text. generate sends FindQuery and
 * AggregateQuery to the subclass, returns a notice for other types and "" for null. Each instance
 * owns one output buffer and one FieldBase, and every protected write helper goes through that
 * FieldBase into the buffer. takeOutput returns the text and empties the buffer. register files
 * the generator's class under its name in QueryCodeRegistry.
 */
package t3.utils.querycode;

import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.OutputMode;
import t3.utils.indent.ExportContext;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.mapping.aggregate.Query;

/**
 * Base class for generators that turn a query into source code.
 * 
 */
@SuppressWarnings("nls")
public abstract class QueryCodeGenerator {

  public abstract String getName();

  public abstract AppFeature getAppFeature();

  protected abstract FormatterContext createFormatter(
      ExportContext context);

  public final String generate(final Query inputQuery) {
    if (inputQuery == null)
      return "";

    if (inputQuery instanceof FindQuery)
      return this.generateFind((FindQuery) inputQuery);

    else if (inputQuery instanceof AggregateQuery)
      return this.generateAggregate((AggregateQuery) inputQuery);

    else
      return "Queries of type '"
              + inputQuery.getClass().getSimpleName()
              + "' are not yet supported in Query Code, but will be introduced in an upcoming release.";
  }

  protected abstract String generateFind(
      FindQuery query);

  protected abstract String generateAggregate(
      AggregateQuery query);

  public void register() {
    QueryCodeRegistry.register(this);
  }

  private StringBuilder output = new StringBuilder();

  private FieldBase writer = new FieldBase();

  /**
   * createFormatter runs during field initialisation, before any subclass constructor body, so
   * subclass fields are not yet set when it executes. writer is declared above, so it is already
   * assigned here.
   */
  private FormatterContext formatter = createFormatter(writer);

  public boolean hasFeature() {
    return AppInfo.hasFeature(getAppFeature());
  }

  public boolean checkFeature(Shell shell) {
    return AppInfo.requireFeature(shell, getAppFeature());
  }

  protected void write(String content) {
    writer.append(output, content);
  }

  /**
   * The "\n" goes through FieldBase.append, which ends the line with flushLine, writing queued
   * lines and the next indent.
   */
  protected void writeLine(String line) {
    writer.append(output, line);
    writer.append(output, "\n");

  }

  protected void addImport(
      String qualifiedName) {
    writer.addImport(qualifiedName);
  }

  protected void addThrows(
      String exceptionName) {
    writer.addThrows(exceptionName);
  }

  protected void increaseIndent() {
    writer.increaseIndent();
  }

  protected void outdent() {
    writer.decreaseIndent();
  }

  protected void flushLine() {
    writer.flushLine(output);
  }

  protected int getLineCount() {
    return writer.getLineCount();
  }

  protected String getNewline() {
    return writer.newline();
  }

  protected String joinImports(
      Function template) {
    // Folds the sorted imports into one string, applying the template and a line separator to
    // each; with no imports the result is "".
    return (String) writer.getImports().reduce("", (s, i) -> {
      s += (String) template.apply(i);
      s += writer.newline();
      return s;
    });
  }

  protected Stream getThrows() {
    return writer.getThrows();
  }

  protected String takeOutput() {
    String text = this.output.toString();
    // Only the buffer is cleared; indent, line count, imports and thrown types stay in the
    // FieldBase.
    this.output.setLength(0);
    return text;
  }

  protected void writeObject(final Object object) {
    // Same as writeWith with OutputMode.NONE.
    formatter.write(object, this.output, OutputMode.NONE);
  }

  protected void writeWith(
      final Object value,
      final OutputMode mode) {
    formatter.write(value, this.output, mode);
  }

  protected void writeComment(
      String template) {

    write(template
            + " Created with "
            + AppInfo.getEditionName()
            + ", the IDE for MongoDB - https://ide.example/");
    flushLine();
  }

}
