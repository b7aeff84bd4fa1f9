package t3.utils.gui.popup;

/**
 * Turns one entry plus its name and style text into label text.
 */
@FunctionalInterface
public interface LabelFactory {
	/**
	 * Creates a label for an entry of a data object.
	 * @param entry The entry information.
	 * @param name The label of the entry.
	 * @param style The style text of the label.
	 * @return Gets a label for the piece.
	 */
	String create(ColoredEntry entry, String name, String style);
}
