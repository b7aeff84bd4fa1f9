/*
 * Holds one schema analysis: a node tree rooted at an ExampleValue, the SchemaSource it describes,
 * start and end times, title, description, two BSON documents and run options. refreshTree walks
 * the tree from the root down to recompute ratios and weights. save and load persist through a
 * DefaultStatistic: toRaw copies the fields into it, save writes it as a single zip entry, and
 * load reads it back, also accepting an unzipped file, before fromRaw rebuilds an instance.
 * mergeFrom copies labels from another result's tree onto nodes of this tree that match by segment
 * and field type.
 */
package app.chart.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.document2.DocumentSelection;
import app.document2.SchemaSource;
import stats.summary.DefaultStatistic;
import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import t3.utils.datefilter.ParseException2;
import app.utils.document.FieldType;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;

/**
 * A set of scheme analysis results and corresponding information about the source document.
 */
public class AnalysisResult {
	/**
	 * Public, and replaced whole by fromRaw, which leaves it null when the stored state has no
	 * top-level document; getNodeCount checks for that.
	 */
	public ExampleValue root;
	private SchemaSource source;
	private Date startTime, endTime;
	private String title="", description="";
	/**
	 * Both are written by toRaw as shell JSON and parsed back by fromRaw, where a parse failure
	 * gives an empty Document instead.
	 */
	private Document metadata = null, summary = null;
	private boolean saved = false;
	private DocumentSelection mode = DocumentSelection.ALL_DOCS;
	/**
	 * Stays -1 until setLimit is called; it round-trips through the raw state unchanged.
	 */
	private int limit = -1;
	private boolean includeHidden, strict = false, compressed = false;
	private long elapsedTime= -1;

	public AnalysisResult(SchemaSource source) {
		this.source = source;
		// The root label joins the source's name and value in brackets, so name db and value
		// orders give [db.orders].
		this.root = new ExampleValue(null, "[" + source.getName() + "." + source.getValue() + "]");
	}
	/**
	 * These accessors unwrap the source's Optionals and return null when a value is absent.
	 */
	public String getKey() { return this.source.getSourceType().orElse(null); }
	public String getFileName() { return source.getName(); }
	public String getVersion() { return source.getValue();  }
	public UUID getUuid() { return this.source.getSourceId().orElse(null); }
	public Connection3 getConnection() { return this.source.getSource().orElse(null); }
	public String getSourceName() { return this.source.getSourceName().orElse(null); }

	public Object getMetadata() { return this.metadata; }
	public void setMetadata(Document metadata) { this.metadata = metadata; }

	public Object getSummary() { return this.summary; }
	public void setSummary(Document summary) { this.summary = summary; }

	/**
	 * Walks the tree depth first with an explicit stack. Each node is prepared and refreshed
	 * before its children are pushed, so a FieldNode's refresh reads a parent or grandparent
	 * weight already recomputed in this pass.
	 */
	public void refreshTree() {
		Deque<DataNode> queue = new ArrayDeque<>();
		// The root is never pushed itself, only its object stats, so these fixed values seed the
		// whole pass.
		root.parentRatio = 1;
		root.nestedRatio = 1;
		root.weight = 1;

		if (root.getObjectStats() != null)
			queue.push(root.getObjectStats());

		while (!queue.isEmpty()) {
			DataNode current = queue.pop();
			// prepare must come first: for a FieldNode it recomputes the ratio that refresh
			// multiplies into the weight.
			current.prepare();
			current.refresh();

			if (current instanceof ExampleValue)
				for (FieldNode f : ((ExampleValue) current).children.values()) queue.push(f);

			else if (current instanceof ObjectNode)
				for (ExampleValue v : ((ObjectNode) current).getChildValues()) queue.push(v);

			else if (current instanceof ArrayNode) {
				ArrayNode arr = (ArrayNode) current;

				// Both the elements summary and each element are pushed, so both branches get
				// fresh weights.
				queue.push(arr.getElementsSummary());
				for (ExampleValue v : ((ArrayNode) current).getElements()) queue.push(v);
			}
		}
	}

    /**
     * Saves data to the specified file.
     * @param path The path of the file to use.
     * @throws Exception
     */
	public void save(String path) throws Exception {
		// The state is serialized into memory first, so the output file is opened only after toRaw
		// and writeTo have succeeded.
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			DefaultStatistic raw = new DefaultStatistic();
			toRaw(raw);
			raw.writeTo(baos);

			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(path))) {
				// load looks up this same entry name.
				zos.putNextEntry(new ZipEntry("3t.results"));
				IOUtils.write(baos.toByteArray(), zos);
				zos.closeEntry();
				zos.flush();
			}
		}

		this.saved = true;
	}

    /**
     * Loads data from the specified file.
     * @param path The path of the file to use.
     * @return A new AnalysisResult instance.
     * @throws IllegalArgumentException If the file cannot be read.
     */
	public static AnalysisResult load(String path) throws IllegalArgumentException {
		AnalysisResult ret;

		File file = new File(path).getAbsoluteFile();
		// A ZipException means the file is not a zip; the whole file is then read as raw state
		// instead.
		try (	ZipFile zipFile = new ZipFile(file);
			 	InputStream is = zipFile.getInputStream(zipFile.getEntry("3t.results"))) {

			DefaultStatistic stat = DefaultStatistic.readFrom(is);
			ret = fromRaw(stat);
		} catch(ZipException ze) {
			Logger.warn(ze, "Unable to unzip source file `" + new File(path).getAbsolutePath() +
					"`. Assuming that this is a RAW file and not a ZIP file...");

			try (InputStream is = new FileInputStream(file)) {
				DefaultStatistic stat = DefaultStatistic.readFrom(is);
				ret = fromRaw(stat);
			} catch (Exception ze2) {
				throw new IllegalArgumentException("Could not unpack source file `" + new File(path).getAbsolutePath() + "`.\n\n" + ze2.getMessage());
			}
		} catch (IOException ioe) {
			Logger.error(ioe, "Unable to read from source file `" + new File(path).getAbsolutePath() + "`.");
			throw new IllegalArgumentException("Could not read from result file:\n\n" + ioe.getMessage());
		} catch (Exception ex) {
			Logger.error(ex, "Unable to read saved scheme analysis.");
			throw new IllegalArgumentException("An error occurred while reading from source file `" + new File(path).getAbsolutePath() + "`." + "\n\n" +  ex.getMessage());
		}

		ret.saved = true;
		return ret;
	}

	public Date getStartTime() { return startTime; }
	public void setStartTime(Date value) { this.startTime = value; }
	/**
	 * Medium date and time styles in the default format locale; unlike getDurationMillis this does
	 * not fill in a missing time.
	 */
	public String formatStartTime() {
		return  DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault(Locale.Category.FORMAT)).format(this.startTime);
	}

	public Date getEndTime() { return endTime; }
	public String formatEndTime() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault(Locale.Category.FORMAT)).format(this.endTime);
	}
	public void setEndTime(Date endTime) { this.endTime = endTime; }

	/**
	 * A missing start or end time is set to now as a side effect, so it is kept by a later save.
	 * For example, a start of 10:00:00.000 and an end of 10:00:02.500 give 2500.
	 */
	public long getDurationMillis() {
		Calendar cal = Calendar.getInstance();
		if (this.startTime == null)
			this.startTime = new Date();
		cal.setTime(this.startTime);

		Calendar end = Calendar.getInstance();
		if (this.endTime == null)
			this.endTime = new Date();
		end.setTime(this.endTime);

		return end.getTimeInMillis() - cal.getTimeInMillis();
	}

	public String getTitle() { return this.title; }
	public void setTitle(String value) { this.title = value; }

	public String getDescription() { return this.description; }
	public void setDescription(String value) { this.description = value; }

	public boolean isSaved() { return this.saved; }

	public DocumentSelection getMode() { return this.mode; }
	public void setMode(DocumentSelection mode) { this.mode = mode; }

	public void setLimit(int value) { this.limit = value; }
	public boolean isIncludeHidden() { return this.includeHidden; }
	public void setIncludeHidden(boolean value) { this.includeHidden = value; }
	public void setStrict(boolean value) { this.strict = value; }
	public boolean isStrict() { return this.strict; }
	public boolean isCompressed() { return this.compressed; }
	public void setCompressed(boolean value) { this.compressed = value; }
	public int getLimit() { return this.limit; }

	public void setSource(SchemaSource source) { this.source = source; }

	public long getNodeCount() {
		if (this.root == null)
			return 0;
		return this.root.getCount();
	}

	public long getElapsedTime() {
			return this.elapsedTime;
	}

	public void setElapsedTime(long value) {
		this.elapsedTime = value;
	}

	/**
	 * Several raw fields hold values their names don't describe, such as title in path,
	 * description in file and elapsedTime in totalDocs. fromRaw reads each one back from the same
	 * field, so go by the pairing and change both methods together.
	 */
	public void toRaw(DefaultStatistic raw) {
		raw.connectionInfoId = this.source.getSourceId().map(UUID::toString).orElse(null);
		raw.connectionInfo = this.source.getSourceName().orElse(null);
		raw.userName = this.source.getSourceType().orElse(null);
		raw.collection = this.source.getValue();
		// In fromRaw this flag chooses between SchemaSource.createSecure and create.
		raw.isView = source.hasSecureValue();
		raw.database = this.source.getName();
		raw.startTimestamp = this.startTime;
		raw.endTimestamp = this.endTime;
		raw.path = this.title;
		raw.file = this.description;
		raw.queryBase = Optional.ofNullable(this.metadata)
				.map(MongoUtils::toShellJson)
				.orElse(null);
		raw.sortBase = Optional.ofNullable(this.summary)
				.map(MongoUtils::toShellJson)
				.orElse(null);
		raw.isSaved = this.saved;
		// Stored as toString text and restored with Enum.valueOf, so the two must produce the same
		// name.
		raw.limit = Optional.ofNullable(this.mode)
				.map(DocumentSelection::toString)
				.orElse(null);
		raw.docLimit = this.limit;
		raw.isOmitArrayElements = this.includeHidden;
		raw.isAborted = this.strict;
		raw.isError = this.compressed;
		raw.totalDocs = this.elapsedTime;

		raw.topLevelDoc = Optional.ofNullable(this.root)
				.map(r -> r.toData2())
				.orElse(null);
	}

	/**
	 * Reverses toRaw field by field. The source is built first so the constructor can create a
	 * root, which is then replaced by the tree rebuilt from topLevelDoc.
	 */
	public static AnalysisResult fromRaw(DefaultStatistic raw) {
		//<editor-fold desc="#ctor">
		AnalysisResult ret;
		if (raw.isView) {
			ret = new AnalysisResult(SchemaSource.createSecure(raw.database, raw.collection));
		} else {
			ret = new AnalysisResult(SchemaSource.create(raw.database, raw.collection));
		}
		ret.source.setSourceInfo(
				Optional.ofNullable(raw.connectionInfoId)
						.map(UUID::fromString)
						.orElse(null), raw.connectionInfo, raw.userName);
		// queryBase and sortBase also go to the source as url and note, besides being parsed into
		// metadata and summary below.
		ret.source.setUrl(raw.queryBase);
		ret.source.setNote(raw.sortBase);
		ret.startTime = raw.startTimestamp;
		ret.endTime = raw.endTimestamp;
		ret.title = raw.path;
		ret.description = raw.file;
		// A parse failure falls back to an empty Document, so a damaged string does not fail the
		// load.
		try {
			ret.metadata = DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple(raw.queryBase, false));
		} catch (ParseException2 ex) {
			ret.metadata = new Document();
		}
		try {
			ret.summary = DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple(raw.sortBase, false));
		} catch (ParseException2 ex) {
			ret.summary = new Document();
		}
		ret.saved = raw.isSaved;
		// A name with no matching DocumentSelection constant makes valueOf throw
		// IllegalArgumentException; a null name leaves mode null.
		ret.mode = Optional.ofNullable(raw.limit)
					.map(m -> DocumentSelection.valueOf(DocumentSelection.class, m))
					.orElse(null);
		ret.limit = raw.docLimit;
		ret.includeHidden = raw.isOmitArrayElements;
		ret.strict = raw.isAborted;
		ret.compressed = raw.isError;
		ret.elapsedTime = raw.totalDocs;
		//</editor-fold>

		ret.root = (ExampleValue) Optional.ofNullable(raw.topLevelDoc)
				.map(r -> DataNode.fromState(
						(DataNode)null,
						r))
				.orElse(null);

		return ret;
	}

	/**
	 * Labels go from other's nodes onto matching nodes here; nodes with no match keep their
	 * labels.
	 */
	public void mergeFrom(AnalysisResult other) {
		mergeNodes((DataNode)other.root, (DataNode)this.root);
	}

	/**
	 * Copies labels from one node tree onto another, matching values by segment
	 * and fields by type.
	 * @param from The node to copy labels from.
	 * @param to The node to copy labels to.
	 */
	private void mergeNodes(DataNode from, DataNode to) {
		// Values match when their segments are equal, and a null segment on the source side ends
		// this branch. Fields under matched values are then paired by FieldType.
		if (from instanceof ExampleValue &&
				to instanceof ExampleValue) {
			ExampleValue fElement = (ExampleValue)from;
			ExampleValue tElement = (ExampleValue)to;
			if (fElement.getSegment() == null ||
					!fElement.getSegment().equals(tElement.getSegment())) {
				return;
			}

			copyNodeIdentity(fElement, tElement);

			// Collectors.toMap throws IllegalStateException when two target children share a
			// FieldType, so types must be unique under one value.
			Map<FieldType, FieldNode> childMap = tElement.getChildren().stream()
					.collect(Collectors.toMap(fn ->fn.getType(), fn -> fn));

			fElement.getChildren().forEach(fField -> {
				FieldNode tField = childMap.get(fField.getType());
				if (tField == null) return;
				mergeNodes(fField, tField);
			});
		}

		if (from instanceof FieldNode && to instanceof FieldNode) {
			FieldNode fField = (FieldNode)from;
			FieldNode tField = (FieldNode)to;
			// Types are compared with ==, and differing types stop the merge at this field.
			if (fField.getType() != tField.getType()) {
				return;
			}

			copyFieldIdentity(fField, tField);

			if (fField instanceof ObjectNode && tField instanceof ObjectNode) {
				ObjectNode fObj = (ObjectNode)from;
				// Child values are paired by segment and source values without a counterpart are
				// skipped; duplicate target segments would make toMap throw.
				Map<Object, ExampleValue> chMap = ((ObjectNode)to).getChildValues()
						.stream().collect(Collectors.toMap(
								ch -> ch.getSegment(), ch -> ch));

				fObj.getChildValues().forEach (ch -> {
					ExampleValue t = chMap.get(ch.getSegment());
					if (t == null) return;
					mergeNodes(ch, t);
				});
			}

			if (fField instanceof NumericNode && tField instanceof NumericNode) {
				NumericNode fNum = (NumericNode)from;
				NumericNode tNum = (NumericNode)to;

				// Numeric sub-nodes have no key, so they pair by position, and only when the
				// arrays are the same length: lengths 3 and 3 merge pairs 0, 1 and 2, while
				// lengths 3 and 4 merge none.
				int len = tNum.toArray2().length;
				if (len == fNum.toArray2().length) {
					for (int i = 0; i < len; i++) {
						mergeNodes((DataNode)fNum.toArray2()[i], (DataNode)tNum.toArray2()[i]);
					}
				}
			}

			if (fField instanceof ArrayNode && tField instanceof ArrayNode) {
				ArrayNode fArr = (ArrayNode)from;
				Map<Object, ExampleValue> chMap = ((ArrayNode)to).getElements()
						.stream().collect(Collectors.toMap(
								ch -> ch.getSegment(), ch -> ch));

				fArr.getElements().forEach (ch -> {
					ExampleValue t = chMap.get(ch.getSegment());
					if (t == null ) return;
					mergeNodes(ch, t);
				});
			}
		}
	}

	/**
	 * Only the label moves; the target's counts and statistics stay as they are.
	 */
	private void copyFieldIdentity(FieldNode from, FieldNode to) {
		to.setLabel(from.getLabel());
	}
	private void copyNodeIdentity(ExampleValue from, ExampleValue to) {
		to.setLabel(from.getLabel());
	}

	public SchemaSource getSource() {
		return this.source;
	}
}
