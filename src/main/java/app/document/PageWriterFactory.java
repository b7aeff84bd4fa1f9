/*
 * Writes the analysis report in two phases. When there are fields, each context's charts are first
 * rendered on a ChartRenderer and added to the writer as images, and each leaves a runnable that
 * later sets its title. After all renders finish, a worker thread writes the header, the summary
 * series and the numbered sections, running each context's runnables after its text. Progress
 * texts reach the caller's ChartDescriptor on the SWT display thread until the returned future is
 * cancelled.
 */
package app.document;

import static app.utils.TextUtils2.formatPercent;
import static app.utils.TextUtils2.truncate;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.chart.data.AnalysisResult;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.chart.view.TypeDistributionView;
import app.utils.NamedThread;
import t3.utils.gui.popup.ChartRenderer;
import t3.utils.widgets.SwtUtils;

public class PageWriterFactory extends ReportNodeBuilder {
	/**
	 * Character limit passed to truncate for the user key and for field names.
	 */
	public static final int maxTextLength = 50;

	public PageWriterFactory(AnalysisResult result) {
		super(result);
	}

	/**
	 * The returned future completes with the file, or exceptionally on failure. Charts must be
	 * converted first, because section writing runs the title runnables that conversion stores.
	 */
	public CompletableFuture<File> writeReport(
		Composite parent,
		DocumentWriter writer,
		File file,
		ChartDescriptor consumer) {
		var completable = new CompletableFuture<File>();
		// Passed to every step: drops texts once the future is cancelled and runs the consumer on
		// the SWT display thread.
		var setText = (ChartDescriptor) (text) -> {
			if (completable.isCancelled()) return;

			Display.getDefault().asyncExec(() -> consumer.setText(text));
		};

		if (hasNoFields()) {
			writeDocument(writer, completable, setText, file);
			return completable;
		}

		convertCharts(parent, writer, completable, setText)
			.whenComplete((v, e) -> {
				// A failed chart phase fails the report future, and no body is written.
				if (e != null) {
					completable.completeExceptionally(e);
				} else {
					writeDocument(writer, completable, setText, file);
				}
			});
		return completable;
	}

	private void writeDocument(
		DocumentWriter writer,
		CompletableFuture<File> completable,
		ChartDescriptor consumer,
		File file) {
		consumer.setText("Generating document body...");

		// The document is written on a separate thread.
		var inserter = new NamedThread(
			() -> {
				try {
					var description = analysis.root.getLabel();
					var scanMode = "[Custom]";
					// A blank root label is replaced by a hint text.
					if (description.trim().length() == 0) {
						description =
							"(No description available."
								+ " To provide one, add a comment to the root node of the analysis)";
					}

					// Any mode not listed keeps the "[Custom]" label.
					switch (analysis.getMode()) {
						case ALL_DOCS:
							scanMode = "All documents";
							break;
						case FIRST_DOCS:
							scanMode = "First documents";
							break;
						case LAST_DOCS:
							scanMode = "Last documents";
							break;
						case RANDOM_DOCS:
							scanMode = "Random sampling";
							break;
					}

					// Duration is converted to whole seconds by truncation, so 2999 ms shows as "2
					// seconds"; the user key goes through truncate with maxTextLength.
					writer.addField(
						"Analysis Report",
						description,
						analysis.getFileName() + "." + analysis.getVersion(),
						"Duration:\t\t"
							+ TimeUnit.SECONDS.convert(
								analysis.getDurationMillis(), TimeUnit.MILLISECONDS)
							+ " seconds\n"
							+ "Start-Time:\t\t"
							+ analysis.formatStartTime()
							+ "\n"
							+ "End-Time:\t\t"
							+ analysis.formatEndTime()
							+ "\n"
							+ "Username:\t\t"
							+ truncate(analysis.getKey(), maxTextLength)
							+ "\n"
							+ "Analyzed Documents:\t"
							+ analysis.getNodeCount()
							+ "\n"
							+ "Scan Mode:\t\t"
							+ scanMode);

					writer.addSeries(
						analysis.getMetadata(), analysis.getSummary(), analysis.getLimit());

					// Field sections are written only when fields exist, since they need the chart
					// runnables.
					if (!hasNoFields()) {
						writer.finishBlock();
						writeFieldsSection(writer);
					}

					// The file is written only after all parts and runs have been added.
					writer.writeChart(file, consumer);
					SwtUtils.completeWithValue(completable, file);
				} catch (Exception exc) {
					Logger.error(
						exc,
						"Unexpected exception while generating"
							+ " documentation.");
					SwtUtils.completeExceptionallyAsync(completable, exc);
				}
			},
			"Documentation writer");

		// If the future is already cancelled, the thread is created but never started.
		if (completable.isCancelled()) {
			return;
		}

		// Registered before start, so a cancellation at any later point interrupts the writer;
		// normal or failed completion does not interrupt it.
		completable.whenComplete(
			(r, e) -> {
				// Stop the writer thread once the future was cancelled.
				if (completable.isCancelled()) {
					inserter.interrupt();
				}
			});

		inserter.start();
	}

	/**
	 * Attaches one chart task to each context, submits every task to the ChartRenderer, and
	 * returns a future that completes once all renders and their follow-up steps are done, failing
	 * if any of them fails.
	 */
	private CompletableFuture<Void> convertCharts(
		Composite parent,
		DocumentWriter writer,
		CompletableFuture completable,
		ChartDescriptor consumer) {
		// One view builder and one renderer serve every task.
		var builder = new TypeDistributionView(chartWidth, chartHeight, true);
		var renderer = new ChartRenderer(parent);

		consumer.setText("Converting charts to images...");
		nodes.forEach(ctx -> {
			if (ctx.selection instanceof ExampleValue) {
				var node = (ExampleValue) ctx.selection;
				var task = new ChartTask();
				// The view is built only when this supplier is called from the job submitted
				// below.
				task.dataSupplier = () -> builder.createDistributionView(node);
				// Adds the rendered bytes as a chart titled with the node's type description, or
				// "" when there is none.
				task.renderer = (b) ->
					insertChart(
						writer,
						(String) TypeDistributionView.describeNodeType(node).orElse(""),
						(byte[]) b);

				ctx.tasks.add(task);
			} else {
				// Any selection that is not an ExampleValue must be a FieldNode here, or the cast
				// throws.
				var node = (FieldNode) ctx.selection;
				var task = new ChartTask();
				task.dataSupplier = () -> builder.createDistributionView(node);
				task.renderer = (b) ->
					insertChart(
						writer, (String) TypeDistributionView.describeNodeType(node).orElse(""), (byte[]) b);

				ctx.tasks.add(task);

				node.propagate(new ChartBinder(this, builder, writer, ctx));
			}
		});

		// Execute all charts on ChartRenderer
		var count = nodes.stream().flatMap(t -> t.tasks.stream()).count();
		// The total is counted after every context has been processed, so it covers tasks added
		// while propagating; the counter is atomic because completions may arrive on other
		// threads.
		var counter = new AtomicInteger(0);
		return CompletableFuture.allOf(
			nodes
				.stream()
				.flatMap(t -> t.tasks.stream())
				.map(
					c ->
						renderer
							.submit(
								() ->
									c
										.dataSupplier
										.get()
										.map(
											n -> {
												// Opaque white pane with 10 px padding; the scene
												// adds 10 on each side, so an 800x500 chart sits in
												// an 820x520 scene.
												var pane = new StackPane();
												pane.setBackground(
													new Background(
														new BackgroundFill(
															new Color(1.0, 1.0, 1.0, 1.0),
															CornerRadii.EMPTY,
															Insets.EMPTY)));
												pane.getChildren().add(n);
												pane.setPadding(new Insets(5 * 2));
												pane.setAlignment(Pos.TOP_CENTER);
												return new Scene(
													pane,
													chartWidth + 10 * 2,
													chartHeight + 10 * 2);
											}),
								completable)
							.thenAccept(
								(r) -> {
									// A null result adds no chart but still advances the progress
									// count; otherwise the image is added now and only its title
									// step is kept.
									if (r != null) c.onComplete = c.renderer.apply(r);
									consumer.setText(
										"Converting charts to images ("
											+ counter.incrementAndGet()
											+ "/"
											+ count
											+ ")...");
								}))
				.collect(Collectors.toList())
				.toArray(new CompletableFuture[0]));
	}

	/**
	 * Adds the image part right away and defers setChartTitle for its id until the returned
	 * runnable runs during section writing.
	 */
	final Runnable insertChart(DocumentWriter writer, String heading, byte[] bitmap) {
		var id = writer.addChartPart("chart", bitmap);
		return () -> {
			writer.setChartTitle(heading, id);
		};
	}

	/**
	 * Writes a level-1 heading and an intro first, then the root context's charts, then every
	 * other context in the pre-order that ReportNodeBuilder collected, so section numbers appear
	 * in order.
	 */
	private void writeFieldsSection(DocumentWriter writer) {
		writer.addImagePart(HeadingLevel.Heading1, "Fields Details");
		writer.addRuns(
			writer
				.newRunBuilder()
				.appendText(
					"The following chart shows the type distribution of"
						+ " fields present inside the root document. This"
						+ " does not include any deeper path, just the root"
						+ " level.")
				.build());

		// First add root chart
		nodes.get(0).tasks.forEach(c -> {
			// Tasks whose render returned null have no runnable.
			if (c.onComplete != null) c.onComplete.run();
		});

		// Write details for each node
		nodes
			.stream()
			.skip(1)
			.forEach(ctx -> {
				writeFieldDetails(writer, ctx);
			});
	}

	private void writeFieldDetails(DocumentWriter writer, ChartContext ctx) {
		// ExampleValue selections get a field section, and all others get an instance section.
		if (ctx.selection instanceof ExampleValue) {
			writeFieldSection(writer, ctx);
		} else {
			writeInstanceSection(writer, ctx);
		}
	}

	/**
	 * [2, 1, 3] gives "2.1.3." with a trailing dot; an empty list gives "".
	 */
	private String sectionNumber(List<Integer> fields) {
		return fields
			.stream()
			.map(x -> x.toString())
			.reduce("", (x, y) -> x + y + ".");
	}

	private HeadingLevel toHeadingLevel(int level) {
		// Valid heading levels are between 1 and 9 inclusive.
		level = Math.max(1, Math.min(9, level));
		switch (level) {
			case 1:
				return HeadingLevel.Heading1;
			case 2:
				return HeadingLevel.Heading2;
			case 3:
				return HeadingLevel.Heading3;
			case 4:
				return HeadingLevel.Heading4;
			case 5:
				return HeadingLevel.Heading5;
			case 6:
				return HeadingLevel.Heading6;
			case 7:
				return HeadingLevel.Heading7;
			case 8:
				return HeadingLevel.Heading8;
			case 9:
				return HeadingLevel.Heading9;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Heading depth is the length of the section number, so [2, 1] gives Heading2 titled "2.1.
	 * Field '<name>'"; the description, the probabilities and then the charts follow.
	 */
	private void writeFieldSection(DocumentWriter writer, ChartContext ctx) {
		writer.addImagePart(
			toHeadingLevel(ctx.fields.size()),
			sectionNumber(ctx.fields)
				+ " Field '"
				+ truncate(((ExampleValue) ctx.selection).getName(), maxTextLength)
				+ "'");
		writeDescription(writer, ((ExampleValue) ctx.selection).getLabel());
		writeFieldProbabilities(writer, (ExampleValue) ctx.selection);
		ctx.tasks.forEach(c -> {
			if (c.onComplete != null) c.onComplete.run();
		});
	}

	private void writeFieldProbabilities(DocumentWriter writer, ExampleValue field) {
		var stream = writer.newRunBuilder();
		// Checked first, so a root-level array element still gets the root wording.
		if (field.findStatsAncestor().isRoot()) {
			stream
				.appendText(
					"This field is located inside the root"
						+ " document and has a probability of ")
				.appendValue(formatPercent(field.getParentRatio()))
				.appendText(" to be present.")
				.appendLineBreak()
				.appendText(
					"The following chart shows all the types that this"
						+ " field assumes over the sampled data-set.");
			stream.appendLineBreak();
		} else if (field.isArrayElement()) {
			// The segment must be a decimal integer, or parseInt throws; only 1, 2 and 3 get
			// special suffixes, so 4 gives "4th".
			var position = Integer.parseInt(field.getSegment());
			var name = Integer.toString(position) + "th";
			switch (position) {
				case 1:
					name = "1st";
					break;
				case 2:
					name = "2nd";
					break;
				case 3:
					name = "3rd";
					break;
			}

			stream
				.appendText("When an instance of the parent ")
				.appendPath(field.findStatsAncestor())
				.appendText(
					" of this field is of type Array, then the"
						+ " probability for it having a ")
				.appendValue(name)
				.appendText(" element is ")
				.appendValue(formatPercent(field.getParentRatio()))
				.appendText(".")
				.appendLineBreak()
				.appendText(
					"Including all possible instances of its parent,"
						+ " the probability for this field being the ")
				.appendValue(name)
				.appendText(" element in an array is ")
				.appendValue(formatPercent(field.getNestedRatio()))
				.appendText(".")
				.appendLineBreak()
				.appendText(
					"Across all documents in the sampled data set,"
						+ " there is a ")
				.appendValue(formatPercent(field.getWeight()))
				.appendText(" chance to encounter a value at path ")
				.appendPath(field)
				.appendText(".");
		} else {
			stream
				.appendText("When an instance of the parent ")
				.appendPath(field.findStatsAncestor())
				.appendText(
					" of this field is of type Object, then the"
						+ " probability for this field to occur is ")
				.appendValue(formatPercent(field.getParentRatio()))
				.appendText(".")
				.appendLineBreak()
				.appendText(
					"Including all possible instances of its parent,"
						+ " the probability for this field to occur is ")
				.appendValue(formatPercent(field.getNestedRatio()))
				.appendText(".")
				.appendLineBreak()
				.appendText(
					"Across all documents in the sampled data set,"
						+ " there is a ")
				.appendValue(formatPercent(field.getWeight()))
				.appendText(" chance to encounter a value at path ")
				.appendPath(field)
				.appendText(".");
		}
		writer.addRuns(stream.build());
	}

	private void writeInstanceDetails(DocumentWriter writer, FieldNode node) {
		var stream = writer.newRunBuilder();
		// The two branches differ only in calling the container an array element or a field.
		if (node.getNearestContainer().isArrayElement()) {
			stream
				.appendText("The probability that the array element ")
				.appendPath(node.getNearestContainer())
				.appendText(" is of type ")
				.appendValue(node.getTypeName())
				.appendText(" is ")
				.appendValue(formatPercent(node.getRatio()))
				.appendText(".")
				.appendLineBreak()
				.appendText(
					"Across all documents in the sampled data set,"
						+ " there is a ")
				.appendValue(formatPercent(node.getWeight()))
				.appendText(" chance to encounter a ")
				.appendValue(node.getTypeName())
				.appendText(" value at path ")
				.appendPath(node.getNearestContainer())
				.appendText(".");
		} else {
			stream
				.appendText("The probability that the field ")
				.appendPath(node.getNearestContainer())
				.appendText(" is of type ")
				.appendValue(node.getTypeName())
				.appendText(" is ")
				.appendValue(formatPercent(node.getRatio()))
				.appendText(".")
				.appendLineBreak()
				.appendText(
					"Across all documents in the sampled data set,"
						+ " there is a ")
				.appendValue(formatPercent(node.getWeight()))
				.appendText(" chance to encounter a ")
				.appendValue(node.getTypeName())
				.appendText(" value at path ")
				.appendPath(node.getNearestContainer())
				.appendText(".");
		}
		writer.addRuns(stream.build());
	}

	private void writeDescription(DocumentWriter writer, String description) {
		// Null or whitespace-only descriptions add no paragraph.
		if (description == null || description.trim().isEmpty()) return;

		writer.addParagraph(description);
	}

	/**
	 * Same order as writeFieldSection, titled "<number> Instance of type <type>".
	 */
	private void writeInstanceSection(DocumentWriter writer, ChartContext ctx) {
		writer.addImagePart(
			toHeadingLevel(ctx.fields.size()),
			sectionNumber(ctx.fields) + " Instance of type " + ((FieldNode) ctx.selection).getTypeName());
		writeDescription(writer, ((FieldNode) ctx.selection).getLabel());
		writeInstanceDetails(writer, (FieldNode) ctx.selection);
		ctx.tasks.forEach(c -> {
			if (c.onComplete != null) c.onComplete.run();
		});
	}
}
