package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.explain.stage.UnknownNode;
import t3.utils.explain.stage.ShardingFilterNode;
import t3.utils.explain.stage.TextMatchNode;
import t3.utils.explain.stage.SkipNode;
import t3.utils.explain.stage.SubplanNode;
import t3.utils.explain.stage.SingleShardNode;
import t3.utils.explain.stage.SortKeyGeneratorNode;
import t3.utils.explain.stage.SortNode;
import t3.utils.explain.stage.TextScanNode;
import t3.utils.extjson.writers.ExtJsonEncoder;

/**
 * Базовый узел плана.
 */
public abstract class NodeHandle {

  /**
   * Создаёт экземпляр, в зависимости от входящих данных.
   *
   * @param context - контекст для парсинга данных.
   * @param doc     - описание узла.
   */
  public static NodeHandle create(ExplainContext context, Document doc) {

    // The whole document is encoded for this message on every call, whether or not debug output is
    // enabled.
    Logger.debug(String.format("parsing query stage:%n%s", new ExtJsonEncoder().convert(doc).text));

    // A "stage" field picks the node class directly. Otherwise the first key names the node, and a
    // non-empty document without either goes to createFromPlan.
    String type = doc.getString("stage");
    if (type != null) {
      return createForStage(context, type, doc);
    } else if (doc.keySet().size() >= 1) {
      // First key in insertion order: for {"$cursor": {...}} the name is "$cursor".
      String name = doc.keySet().iterator().next();
      Object definition = doc.get("$cursor");
      // When "$cursor" holds a sub-document, the plan is read from it. Otherwise the plan is read
      // from doc itself.
      if (definition instanceof Document) {
        return createFromPlan(context, name, (Document) definition);
      } else {
        return createFromPlan(context, name, doc);
      }
    } else {
      // Only an empty document without "stage" reaches this branch.
      return createDefault(context, doc);
    }
  }

  /**
   * Maps a stage type string to its node class. Any type not listed gets UnknownNode.
   */
  private static NodeHandle createForStage(ExplainContext context, String type, Document doc) {

    switch (type) {
    case "COLLSCAN":
      return new t3.utils.explain.stage.CollScanNode(context, doc);
    case "COUNT_SCAN":
      return new t3.utils.explain.stage.CountScanNode(context, doc);
    case "EOF":
      return new t3.utils.explain.stage.EofNode(context, doc);
    case "FETCH":
      return new t3.utils.explain.stage.FetchNode(context, doc);
    case "GEO_NEAR_2D":
      return new t3.utils.explain.stage.GeoNear2DNode(context, doc);
    case "IDHACK":
      return new t3.utils.explain.stage.IdHackNode(context, doc);
    case "IXSCAN":
      return new t3.utils.explain.stage.IndexScanNode(context, doc);
    case "LIMIT":
      return new t3.utils.explain.stage.LimitNode(context, doc);
    case "MULTI_ITERATOR":
      return new t3.utils.explain.stage.MultiIteratorNode(context, doc);
    case "OR":
      return new t3.utils.explain.stage.OrNode(context, doc);
    case "PROJECTION":
      return new t3.utils.explain.stage.ProjectionNode(context, doc);
    case "PROJECTION_DEFAULT":
      return new t3.utils.explain.stage.ProjectionDefaultNode(context, doc);
    case "PROJECTION_SIMPLE":
      return new t3.utils.explain.stage.ProjectionSimpleNode(context, doc);
    case "SINGLE_SHARD":
      return new SingleShardNode(context, doc);
    case "SKIP":
      return new SkipNode(context, doc);
    case "SORT":
      return new SortNode(context, doc);
    case "SORT_KEY_GENERATOR":
      return new SortKeyGeneratorNode(context, doc);
    case "SHARDING_FILTER":
      return new ShardingFilterNode(context, doc);
    case "SHARD_MERGE":
      return new t3.utils.explain.stage.ShardMergeNode(context, doc);
    case "SHARD_MERGE_SORT":
      return new t3.utils.explain.stage.ShardMergeSortNode(context, doc);
    case "SUBPLAN":
      return new SubplanNode(context, doc);
    case "TEXT":
      return new TextScanNode(context, doc);
    case "TEXT_MATCH":
      return new TextMatchNode(context, doc);
    default:
      return new UnknownNode(context, doc);
    }
  }

  /**
   * Prefers executionStats.executionStages and falls back to queryPlanner.winningPlan. If neither
   * gives a "stage" string, the node is a PipelineStage over doc, named name.
   */
  private static NodeHandle createFromPlan(ExplainContext context, String name, Document doc) {

    Document execPlan = doc.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
    if (execPlan == null) {
      execPlan = doc.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
    }

    String planType = null;
    if (execPlan != null) {
      planType = execPlan.getEmbedded(List.of("stage"), String.class);
    }
    if (planType == null) {
      return new t3.utils.explain.stage.PipelineStage(context, name, doc);
    } else {
      // The namespace is pushed only while this subtree is built and popped in finally. This keeps
      // the context stack balanced even if creation throws.
      String namespace = doc.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
      if (namespace != null) {
        context.pushNamespace(namespace);
      }
      try {
        return createForStage(context, planType, execPlan);
      } finally {
        if (namespace != null) {
          context.popNamespace();
        }
      }
    }
  }

  private static NodeHandle createDefault(ExplainContext context, Document doc) {

    return new UnknownNode(context, doc);
  }

  /** The context. */
  private final ExplainContext context;

  /** The raw document. */
  private final Document rawDocument;

  /** The stage document. */
  private Document stageDocument;

  /** The name. */
  private String name = "";

  /** The returned. */
  private long returned = -1;

  /** The keys examined. */
  private long keysExamined = -1;

  /** The docs examined. */
  private long docsExamined = -1;

  /** The works. */
  private long works = -1;

  /** The need yield. */
  private long needYield = -1;

  /** The advanced count. */
  private long advanced = -1;

  /** The need time count. */
  private long needTime = -1;

  /** The execution time millis. */
  private long executionTimeMillis = -1;

  /** The restarts. */
  private long restarts = -1;

  /** The memory usage. */
  private long memoryUsage = -1;

  /** The children. */
  private final List<NodeHandle> children = new ArrayList<>();

  /**
   * Constructs the plan node.
   *
   * @param context - parsing context.
   * @param doc     - document with plan data.
   */
  protected NodeHandle(ExplainContext context, Document doc) {

    this.context = context;
    rawDocument = doc;
    // The stage document starts out as the raw document. Subclasses may replace it; rawDocument
    // never changes.
    setStageDocument(doc);
  }

  /**
   * Children keep insertion order. getChildren returns this live list, not a copy.
   */
  protected void addChild(NodeHandle node) {

    children.add(node);
  }

  /**
   * @return the children
   */
  public List<NodeHandle> getChildren() {

    return children;
  }

  /**
   * @return the context
   */
  public ExplainContext getContext() {

    return context;
  }

  /**
   * @return the rawDocument
   */
  public Document getRawDocument() {

    return rawDocument;
  }

  /**
   * @return the stageDocument
   */
  public Document getStageDocument() {

    return stageDocument;
  }

  /**
   * @param stageDocument the stageDocument to set
   */
  protected void setStageDocument(Document stageDocument) {

    this.stageDocument = stageDocument;
  }

  /**
   * Возвращает имя узла.
   *
   * @return the name
   */
  public String getName() {

    return name;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {

    this.name = name;
  }

  /**
   * Возвращает количество документов, возвращённых узлом, или {@code -1} если
   * неизвестно.
   *
   * @return the returned
   */
  public long getReturned() {

    return returned;
  }

  /**
   * @param returned the returned to set
   */
  public void setReturned(long returned) {

    this.returned = returned;
  }

  /**
   * Возвращает количество ключей, проверенных узлом, или {@code -1} если
   * неизвестно.
   *
   * @return the keysExamined
   */
  public long getKeysExamined() {

    return keysExamined;
  }

  /**
   * @param keysExamined the keysExamined to set
   */
  public void setKeysExamined(long keysExamined) {

    this.keysExamined = keysExamined;
  }

  /**
   * Возвращает количество документов, проверенных узлом, или
   * {@code -1} если неизвестно.
   *
   * @return the docsExamined
   */
  public long getDocsExamined() {

    return docsExamined;
  }

  /**
   * @param docsExamined the docsExamined to set
   */
  public void setDocsExamined(long docsExamined) {

    this.docsExamined = docsExamined;
  }

  /**
   * Возвращает количество единиц работы, проведённой узлом, или {@code -1} если
   * неизвестно.
   *
   * @return the works
   */
  public long getWorks() {

    return works;
  }

  /**
   * @param works the works to set
   */
  public void setWorks(long works) {

    this.works = works;
  }

  /**
   * Возвращает значение needYield узла, или {@code -1} если неизвестно.
   *
   * @return the needYield
   */
  public long getNeedYield() {

    return needYield;
  }

  /**
   * @param needYield the needYield to set
   */
  public void setNeedYield(long needYield) {

    this.needYield = needYield;
  }

  /**
   * @param advanced the number of results the stage passed on to its parent
   */
  public void setAdvanced(long advanced) {

    this.advanced = advanced;
  }

  /**
   * @param needTime the number of work cycles that produced no result
   */
  public void setNeedTime(long needTime) {

    this.needTime = needTime;
  }

  /**
   * Возвращает время работы узла, или {@code -1} если неизвестно.
   *
   * @return the executionTimeMillis
   */
  public long getExecutionTimeMillis() {

    return executionTimeMillis;
  }

  /**
   * @param executionTimeMillis the executionTimeMillis to set
   */
  public void setExecutionTimeMillis(long executionTimeMillis) {

    this.executionTimeMillis = executionTimeMillis;
  }

  /**
   * Возвращает количество "рестартов" узла, или {@code -1} если неизвестно.
   *
   * @return the restarts
   */
  public long getRestarts() {

    return restarts;
  }

  /**
   * @param restarts the restarts to set
   */
  public void setRestarts(long restarts) {

    this.restarts = restarts;
  }

  /**
   * Возвращает использованную память, или {@code -1} если неизвестно.
   *
   * @return the memoryUsage
   */
  public long getMemoryUsage() {

    return memoryUsage;
  }

  /**
   * @param memoryUsage the memoryUsage to set
   */
  public void setMemoryUsage(long memoryUsage) {

    this.memoryUsage = memoryUsage;
  }

  /**
   * Возвращает время, затраченное этой операцией "на себя", или {@code -1}.
   *
   * @return число миллисекунд либо {@code -1} если недоступно
   */
  public long getOwnTimeMillis() {

    // Own time is the total minus the slowest child, never below 0. Total 50 with children 20 and
    // 35 gives 15; a child at 60 gives 0.
    long fullTime = getTotalTimeMillis();
    if (fullTime == -1) {
      return -1;
    }

    // Children with unknown time report -1. They only matter when every child is unknown, and then
    // the full time is returned.
    long maxChild = children.stream().map(op -> op.getTotalTimeMillis()).max(Long::compareTo).orElse((long) -1);
    if (maxChild == -1) {
      return fullTime;
    }

    if (maxChild >= fullTime) {
      return 0;
    }

    return fullTime - maxChild;
  }

  /**
   * Возвращает общее время обработки узла.
   *
   * @return число миллисекунд либо {@code -1} если недоступно
   */
  public long getTotalTimeMillis() {

    // Subclasses may override this. getOwnTimeMillis calls it both for this node and for each
    // child.
    return getExecutionTimeMillis();
  }

  /**
   * Возвращает отображения узла для представления.
   *
   * @return Список отображений
   */
  public List<ExplainStage> getViews() {

    // createViews must return a non-empty list of ExplainStage. An empty list throws
    // IndexOutOfBoundsException, and another element type fails the cast.
    List list = createViews();

    ExplainStage stageTemplate = (ExplainStage) list.get(list.size() - 1);
    // The last view in the list becomes the default one.
    stageTemplate.markDefault();

    return list;
  }

  /**
   * Returns the views in display order. getViews marks the last one as default.
   */
  public abstract List createViews();

}
