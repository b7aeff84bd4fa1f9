/*
 * Stores a count and shows it as short text through TextNode, using plain digits for small values
 * and a K, M or G suffix for larger ones.
 */
package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class CountNode extends TextNode {
    private long count;

    protected CountNode(DiagramNode parent) {
        super(parent);
    }

    public void setCount(long count) {
        this.count = count;

        String text;
        // Cases follow digit count minus one: 1234 has magnitude 3 and shows 1.2K, while 56789 has
        // magnitude 4 and shows 56K through integer division.
        switch (magnitudeOf(count)) {
            case 0:
            case 1:
            case 2:
                text = String.format("%d", count);
                break;

            case 3: // k
                text = String.format("%.1fK", count / 1e3);
                break;

            case 4: // k
            case 5:
                text = String.format("%dK", count / 1000);
                break;

            case 6: // m
                text = String.format("%.1fM", count / 1e6);
                break;

            case 7: // m
            case 8:
                text = String.format("%dM", count / 1_000_000);
                break;

            case 9: // g
                text = String.format("%.1fG", count / 1e9);
                break;

            case 10: // g
            case 11:
                text = String.format("%dG", count / 1_000_000_000);
                break;

            // Counts with twelve or more digits get a fixed symbol instead of a number.
            default:
                text = "\u221e";
                break;
        }

        setText(text);
    }

    protected long getCount() {
        return count;
    }

    /**
     * Zero and negative values map to magnitude 0, so they print as plain integers;
     * PlanView.digitCount adds one to this.
     */
    public static int magnitudeOf(long value) {
        return value > 0 ? (int) Math.floor(Math.log10(value)) : 0;
    }
}
