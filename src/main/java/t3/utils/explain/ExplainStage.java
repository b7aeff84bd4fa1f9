package t3.utils.explain;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.explain.model.Boxable;
import t3.utils.explain.model.DescribedNode;
import t3.utils.explain.model.Description;

/**
 * Представление узла плана запроса.
 */
public abstract class ExplainStage implements Boxable {

  /**
   * The stage.
   */
  private final NodeHandle stage;

  /**
   * Признак использования по умолчанию.
   */
  private boolean defaultView = false;

  /**
   * Constructs the explain stage view.
   *
   * @param stage
   *      - stage model.
   */
  public ExplainStage(NodeHandle stage) {

    this.stage = stage;
  }

  /**
   * @return the stage
   */
  public NodeHandle getStage() {

    return stage;
  }

  /**
   * Возвращает название отображения.
   *
   * @return название отображения.
   */
  public abstract String getTitle();

  /**
   * Возвращает лимит узла.
   *
   * @return лимит или {@code -1} если он не проставлен
   */
  public long getLimit() {

    return -1;
  }

  /**
   * Возвращает собственное время узла.
   *
   * @return число миллисекунд либо {@code -1} если недоступно
   */
  public long getTimeMillis() {

    // Own time excludes the slowest child; see NodeHandle.getOwnTimeMillis.
    return getStage().getOwnTimeMillis();
  }

  /**
   * Возвращает связанный узел выборки, или {@code null}.
   *
   * @return the I/O target
   */
  public ExplainTemplate getIoTarget() {

    return null;
  }

  /**
   * Number of documents this step works through: the documents examined by the node unless a
   * step says otherwise.
   *
   * @return the count, or {@code -1} if unknown
   */
  public long getRowCount() {

    return getStage().getDocsExamined();
  }

  /**
   * Whether the I/O target is read in random order (documents fetched one by one) rather than
   * sequentially.
   */
  public boolean isRandomAccess() {

    return false;
  }

  /**
   * Признак сортировки данных на узле.
   *
   * @return признак наличия сортировки
   */
  public boolean isSorted() {

    return false;
  }

  /**
   * Признак использования узла по умолчанию.
   *
   * @return the defaultValue
   */
  public boolean isDefault() {

    return defaultView;
  }

  /**
   * Установка признака использования узла по умолчанию.
   */
  public void markDefault() {

    // One-way: nothing clears the flag. getViews sets it on the last view of a node.
    defaultView = true;
  }

  protected abstract String getResourcePath();

  public DescribedNode loadTemplate() {

    try {
      // Reads a classpath resource as UTF-8. A missing resource makes getResource throw
      // IllegalArgumentException, which is not caught; only IOException yields null.
      return new DescribedNode(getTitle(), Resources.toString(Resources.getResource(getResourcePath()), Charsets.UTF_8));
    } catch (IOException e) {
      Logger.error(e);
      return null;
    }
  }

  @Override
  public Description getDescription() {

    // Reloads the template on every call. Returns null when reading fails.
    return loadTemplate();
  }
}
