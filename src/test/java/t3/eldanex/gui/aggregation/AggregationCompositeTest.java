package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.*;
import static t3.eldanex.gui.aggregation.RuntimeFixture.*;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The aggregation editor against an in-process MongoDB: paste a pipeline, run it, read it back. */
class AggregationCompositeTest {

	@BeforeAll
	static void setUp() throws Exception {
		RuntimeFixture.start();
	}

	@AfterAll
	static void tearDown() {
		RuntimeFixture.stop();
	}

	@Test
	void pastedPipelineRunsPreviewsAndReadsBack() throws Exception {
		AggregationComposite editor = new AggregationComposite(null, shell, SWT.NONE, false, connection, "shop",
				"orders", false);
		editor.writeFile(null, "db.getCollection(\"orders\").aggregate([\n"
				+ "  { $match: { qty: { $gt: 1 } } },\n  { $sort: { qty: -1 } }\n])");
		// The pasted script is split into one stage entry per pipeline stage: two here, $match
		// first.
		assertEquals(2, editor.stageEntries.size());
		assertEquals("$match", ((StageEntry) editor.stageEntries.get(0)).getOperator());

		editor.runFullPipeline();
		// waitFor runs the event loop, so results handed to the UI thread can arrive while it
		// waits.
		waitFor(() -> editor.pipelineResults.hasResults());
		assertEquals(2, editor.getLastExecutedQuery().getPipeline().size());

		// stage preview: the output of the first stage in that stage's own view
		editor.runOutputFromStage(0);
		// Stage views are kept in stage order, so index 0 is the $match preview.
		AggregationStageView firstStage = (AggregationStageView) editor.stageResults.get(0);
		waitFor(() -> firstStage.hasResults());

		String script = editor.getScriptText();
		assertTrue(script.contains("aggregate("), script);
		assertTrue(script.contains("$gt"), script);
		editor.dispose();
	}
}
