/*
 * Lets a join issue expose the dataset on its other side.
 */
package t3.utils.dataset.errors;

public interface JoinErrorSource {

    String getOtherDatasetName();
}
