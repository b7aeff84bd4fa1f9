/*
 * Lets an issue expose the name of the dataset it concerns.
 */
package t3.utils.dataset.errors;

public interface DatasetNameProvider {

    String getDatasetName();
}
