/*
 * Stores a duration in milliseconds and shows it as text through TextNode, moving from ms to
 * tenths of seconds, then whole seconds, then minutes and seconds.
 */
package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class DurationNode extends TextNode {
    private long durationMillis;

    protected DurationNode(DiagramNode parent) {
        super(parent);
    }

    public void setDuration(long duration) {
        this.durationMillis = duration;

        String text;
        if (duration < 100) {
            text = String.format("%dms", duration);
        } else if (duration < 10000) {
            // Adding 50 or 500 rounds to the shown unit: 1234 becomes 1284 and prints 1.2s, and
            // 125000 becomes 125500 and prints 2m05s.
            duration += 50;
            text = String.format("%d.%ds", duration / 1000, duration % 1000 / 100);
        } else if (duration < 60000) {
            text = String.format("%ds", (duration + 500) / 1000);
        } else {
            duration += 500;
            text = String.format("%dm%02ds", duration / 1000 / 60, (duration / 1000) % 60);
        }

        setText(text);
    }

    protected long getDuration() {
        return durationMillis;
    }
}
