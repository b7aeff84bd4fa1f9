/*
 * Exports a GridFS bucket as its two backing collections, bucket.files and bucket.chunks, each as
 * a FindQuery job named after that collection. Labels and paths read connection > database >
 * bucket, and toMap stores the database and bucket names so fromMap can restore them.
 */
package t3.utils.export.source2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.NodeKind;
import app.utils.AppFeature;
import app.utils.NameValidator;
import t3.utils.cursor.ExportJob;
import app.utils.connman.Connection2;
import t3.utils.mapping.aggregate.FindQuery;

public class GridFsBucketSource extends ConnectionTreeSource {

	private String databaseName;
	private String bucketName;

	public GridFsBucketSource(UUID connectionUuid, String databaseName, String bucketName) {
		super(connectionUuid);
		this.databaseName = databaseName;
		this.bucketName = bucketName;
	}

	@Override
	public String getTreeLabel() {
		// The connection name is looked up through getConnectionName(), so a removed
		// connection does not throw here.
		return getConnectionName()
				+ " > " + databaseName
				+ " > " + bucketName;
	}
	
	@Override
	public StyledString getStyledLabel() {
		return new StyledString(getConnectionName())
				.append(" > ").append(getPrimaryStyledLabel())
				.append(" > ").append(getSecondaryStyledLabel());
	}

	@Override
	public String getDisplayName() {
		return getTreeLabel();
	}

	@Override
	public Path resolveFilePath(String label) {
		// The connection and bucket names are sanitized and then have reserved characters
		// replaced; the database name only has reserved characters replaced.
		String escapedConnectionDir = sanitizeFileName(getConnectionName(), label);
		String escapedBucketDir = sanitizeFileName(bucketName, label);

		return Paths.get(NameValidator.replaceReservedChars(escapedConnectionDir, label),
				NameValidator.replaceReservedChars(databaseName, label),
				NameValidator.replaceReservedChars(escapedBucketDir, label));
	}

	@Override
	public String getTypeName() {
		return "GridFS Bucket";
	}

	@Override
	public String getDescription() {
		return "Both GridFS Bucket collections (" + bucketName + ".files and "
				+ bucketName + ".chunks)";
	}

	@Override
	public boolean isFolderExport() {
		return false;
	}

	@Override
	public List enumerateSources(ExportRequest exRequest) {
		String label = exRequest.getFilter();
		List<Pair<String, ExportJob>> items = new ArrayList<>();
		// The order is fixed: for bucket "fs" the jobs are fs.files, then fs.chunks.
		FindQuery files = FindQuery.create(databaseName, bucketName + ".files");
		FindQuery chunks = FindQuery.create(databaseName, bucketName + ".chunks");
		for (FindQuery fq : Arrays.asList(files, chunks)) {
			items.add(new Pair<>(
					Paths.get(NameValidator.replaceReservedChars(fq.getCollectionName(), label)).toString(),
					new ExportJob(exRequest.getConnectionProvider(),
							fq, exRequest.isSampled(), exRequest.isLazy())));
		}
		return items;
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("type", ExportNodeType.GRID_FS_BUCKET.name());
		map.put("databaseName", databaseName);
		map.put("bucketName", bucketName);
		return map;
	}

	public static GridFsBucketSource fromMap(UUID connectionUuid, Map map) {
		String databaseName = (String) map.get("databaseName");
		String bucketName = (String) map.get("bucketName");
		return new GridFsBucketSource(connectionUuid, databaseName, bucketName);
	}

	@Override
	public String getConnectionStatus() {
		// This also goes through getConnectionName(), so missing connection info does not throw.
		return getConnectionName();
	}

	@Override
	public String getPrimaryName() {
		return databaseName;
	}

	@Override
	public String getSecondaryName() {
		return bucketName;
	}

	@Override
	public String getHostLabel() {
		return formatPrimaryElement(getConnection());
	}
	
	@Override
	public String getHostDescription() {
		// Looks up the description by the BUCKET kind, using the database and bucket names as the
		// two path parts.
		return Connection2.lookupByKindCanonical(getConnection(),
				getPrimaryName(), getSecondaryName(), NodeKind.BUCKET);
	}

	@Override
	public String getSuffix() {
		return null;
	}
	
	@Override
	public ExportNodeType getSourceType() {
		return ExportNodeType.GRID_FS_BUCKET;
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.EXPORT_CONNECTION_TREE_ITEM;
	}

}
