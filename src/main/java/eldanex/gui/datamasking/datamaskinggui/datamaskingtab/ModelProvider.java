/*
 * Supplies a DataMaskingUnit model to callers through a single getter.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public interface ModelProvider {
	DataMaskingUnit getModel();
}
