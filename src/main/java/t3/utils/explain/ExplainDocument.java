package t3.utils.explain;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.CollectionStatsCache;
import t3.utils.explain.model.PlanPresenter;
import t3.utils.explain.model.TextWidget;
import t3.utils.extjson.writers.ExtJsonEncoder;

/**
 * Оболочка плана.
 */
public class ExplainDocument {

  /**
   * Парсит данные в документ плана.
   *
   * @param doc   - данные плана, приведённые к документу.
   * @param cache - кеш для получения дополнительной информации по коллекции.
   */
  public static ExplainDocument parse(Document doc, CollectionStatsCache cache) {

    return build(doc, new ExplainContext(doc, cache));
  }

  public static ExplainDocument parseWith(Document doc, Document aux) {

    return build(doc, new ExplainContext(doc, aux));
  }

  /**
   * Shapes are checked in this order and the first match wins. A document with both
   * executionStats.executionStages and "stages" is parsed as ExecutionStatsPlan.
   */
  private static ExplainDocument build(Document doc, ExplainContext context) {

    ExplainDocument result;
    Logger.debug(String.format("parsing query plan:%n%s", new ExtJsonEncoder().convert(doc).text));

    if (doc.getEmbedded(List.of("executionStats", "executionStages"), Document.class) != null) {
      result = new ExecutionStatsPlan(doc, context);
    } else if (doc.getEmbedded(List.of("stages"), List.class) != null) {
      result = new PipelinePlan(doc, context);
    } else if (doc.getEmbedded(List.of("shards"), Document.class) != null) {
      result = new ShardedPlan(doc, context);
    } else if (doc.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class) != null) {
      result = new WinningPlan(doc, context);
    } else if (doc.getEmbedded(List.of("unavailableQueryPlan"), Boolean.class) != null) {
      result = new UnavailablePlan(doc, context);
    } else {
      // Any document matching none of the shapes above falls back to this.
      result = new UnsupportedPlan(doc, context);
    }

    // Read after construction, because building the root may set collapsed in the context.
    result.collapsed = context.isCollapsed();
    // A failed run of the whole query or of one of its shards marks the plan as failed.
    result.failed = context.hasFailedParts()
        || Boolean.FALSE.equals(doc.getEmbedded(List.of("executionStats", "executionSuccess"), Boolean.class));
    // Renders the whole plan to text on every parse, whether or not debug output is enabled.
    Logger.debug("\n" + result.describe());

    return result;
  }

  /**
   * Constructs the plan wrapper.
   *
   * @param doc - document with plan data.
   */
  protected ExplainDocument(Document doc) {

    this.document = doc;
  }

  private final Document document;

  private boolean collapsed;

  private boolean failed;

  private NodeHandle rootStage;

  protected void setRootStage(NodeHandle rootStage) {

    this.rootStage = rootStage;
  }

  /**
   * Возвращает документ, с которого был создан план.
   *
   * @return the document
   */
  public Document getDocument() {

    return document;
  }

  /**
   * Возвращает корневой узел плана.
   *
   * @return the rootStage
   */
  public NodeHandle getRootStage() {

    return rootStage;
  }

  /**
   * Признак того что план был частично либо полностью "раскрыт".
   *
   * @return the collapsed
   */
  public boolean isCollapsed() {

    return collapsed;
  }

  /**
   * Признак того что выполнение запроса (или его части на одном из шардов) завершилось ошибкой.
   *
   * @return the failed flag
   */
  public boolean isFailed() {

    return failed;
  }

  /**
   * Возвращает общее время выполнения запроса: executionStats.executionTimeMillis, иначе время
   * корневого узла, или {@code -1} если неизвестно.
   */
  public long getExecutionTimeMillis() {

    Number millis = document.getEmbedded(List.of("executionStats", "executionTimeMillis"), Number.class);
    if (millis != null) {
      return millis.longValue();
    }
    return rootStage == null ? -1 : rootStage.getTotalTimeMillis();
  }

  /**
   * Строит цепочку из документов, вкладывая один в другой.
   *
   * @param entries  - список входящих документов.
   * @param building - контекст сборки цепочки.
   * @param top      - узел, добавляемый в конец цепочки, или {@code null}.
   * @return корневой узел цепочки
   */
  static NodeHandle chain(List entries, ExplainContext building, NodeHandle top) {

    NodeHandle root = null;

    NodeHandle next = null;

    NodeHandle current = null;

    // Walks backwards, nesting each entry under the previous one. [A, B, C] gives C -> B -> A ->
    // top, and C is returned.
    for (int i = entries.size() - 1; i >= 0; i--) {
      current = NodeHandle.create(building, (Document) entries.get(i));
      if (next == null) {
        root = current;
      } else {
        next.addChild(current);
      }
      next = current;
    }

    // After the loop, current is the deepest node, built from entries[0]. An empty list returns
    // top, which may be null.
    if (current == null) {
      return top;
    } else if (top != null) {
      current.addChild(top);
    }

    return root;
  }

  /**
   * Возвращает текстовое представление плана.
   */
  public String describe() {

    PlanPresenter pp = new PlanPresenter();
    pp.show(this);
    // The presenter's widget must be a TextWidget, or the cast throws ClassCastException.
    return ((TextWidget) pp.getWidget()).getText();
  }

}
