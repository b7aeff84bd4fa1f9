/*
 * Fluent builder of text runs; each append returns the sink, and build yields the runs.
 */
package app.document;

import app.chart.data.DataNode;

public interface ListSink {
	ListSink appendText(String text);

	ListSink appendBold(String text);

	ListSink appendValue(String text);

	RunSequence build();

	ListSink appendLineBreak();

	ListSink appendPath(DataNode field);
}
