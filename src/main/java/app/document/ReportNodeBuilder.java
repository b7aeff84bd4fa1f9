/*
 * Flattens the analysis tree into an ordered list of chart contexts, each carrying a section
 * number list. The root context comes first with an empty number. The rest follow in depth-first
 * pre-order, and each child is numbered by appending its position under its parent to the parent's
 * number. Subclasses read this list and the chart size constants.
 */
package app.document;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.chart.data.AnalysisResult;
import app.chart.data.ArrayNode;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.chart.data.NumericNode;
import app.chart.data.ObjectNode;

public abstract class ReportNodeBuilder {
	protected static final int chartWidth = 800;
	protected static final int chartHeight = 500;

	protected final AnalysisResult analysis;
	protected List<ChartContext> nodes = new ArrayList<>();

	protected ReportNodeBuilder(AnalysisResult analysis) {
		this.analysis = analysis;
		nodes.add(
			new ChartContext(analysis.root.getObjectStats(), new ArrayList<>()));
		var index = new AtomicInteger();
		if (!hasNoFields()) {
			analysis.root.getObjectStats().getChildValues().forEach(
				v -> collectNodes(
					(DataNode) v, Lists.newArrayList(index.incrementAndGet()), nodes));
		}
	}

	protected boolean hasNoFields() {
		// Once the constructor has added the root context, this reduces to whether the root object
		// stats are null; the constructor's check keeps getChildValues from running on null stats.
		return analysis.root.getObjectStats() == null && nodes.size() <= 1;
	}

	private static void collectNodes(
		DataNode node, List<Integer> fields, List<ChartContext> nodes) {
		var index = new AtomicInteger();
		// A copy of the parent's numbers plus one slot, rewritten for each child, so [2] yields
		// [2, 1], [2, 2]; one counter spans all the branches below, so numbering continues across
		// them.
		var obuffer = Lists.newArrayList(fields);
		obuffer.add(0);
		if (node instanceof ExampleValue) {
			var obj = (ExampleValue) node;
			nodes.add(new ChartContext(obj, fields));
			obj.getChildren().forEach(v -> {
				obuffer.set(obuffer.size() - 1, index.incrementAndGet());
				collectNodes((DataNode) v, obuffer, nodes);
			});
		} else {
			var obj = (FieldNode) node;
			nodes.add(new ChartContext(obj, fields));
			if (obj instanceof ObjectNode) {
				((ObjectNode) obj).getChildValues().forEach(v -> {
					obuffer.set(obuffer.size() - 1, index.incrementAndGet());
					collectNodes((DataNode) v, obuffer, nodes);
				});
			}

			if (obj instanceof NumericNode) {
				Arrays.asList(((NumericNode) obj).toArray2()).forEach(v -> {
					obuffer.set(obuffer.size() - 1, index.incrementAndGet());
					collectNodes((DataNode) v, obuffer, nodes);
				});
			}

			if (obj instanceof ArrayNode) {
				((ArrayNode) obj).getElements().forEach(v -> {
					obuffer.set(obuffer.size() - 1, index.incrementAndGet());
					collectNodes((DataNode) v, obuffer, nodes);
				});
			}
		}
	}
}
