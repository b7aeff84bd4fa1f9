/*
 * Export sink that writes copied documents into a target collection, and whose createCollection
 * override first builds that collection from the settings of the source collection. In order, it
 * optionally clears the target, reads the source collation and collStats, and builds
 * CreateCollectionOptions (capped limits, time-series options and expiry, clustered index). It
 * then creates the collection through applyCollectionOptions, copies the indexes, and, if asked,
 * applies the validator with a collMod command.
 */
package t3.utils.transfer;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationOptions;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.collections.ValidationSettings;
import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import app.utils.export.ConflictPolicy;
import t3.utils.cursor.ExportJob;
import t3.utils.connman.client.CollectionInfo;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.mongo.MongoResult;

class CollectionCopyTask extends DocumentExporterToCollection {

	/**
	 * When true, createCollection calls clear() before anything else is read or created.
	 */
	final boolean dropExisting;
	final ExportJob source;
	final Connection3 targetClient;
	final String targetDatabase;
	final boolean createIndexes;
	final boolean copyValidator;
	/**
	 * These three fields name where the collMod for the validator is sent; TransferFactory fills
	 * them with the copy's target connection, database and collection.
	 */
	final Connection3 sourceClient;
	final String sourceDatabase;
	final String sourceCollection;

	CollectionCopyTask(Connection3 client, String database, String collection, ConflictPolicy onConflict,
			boolean dropExisting, ExportJob source, Connection3 targetClient, String targetDatabase,
			boolean createIndexes, boolean copyValidator, Connection3 sourceClient, String sourceDatabase,
			String sourceCollection) {

		super(client, database, collection, onConflict);
		this.dropExisting = dropExisting;
		this.source = source;
		this.targetClient = targetClient;
		this.targetDatabase = targetDatabase;
		this.createIndexes = createIndexes;
		this.copyValidator = copyValidator;
		this.sourceClient = sourceClient;
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;

	}

	@Override
	protected void createCollection() {
		if (dropExisting)
			clear();

		Collation sourceCollation = MongoUtils.getExistingCollation(source.getMongoClient(),
				source.collection.getDatabaseName(), source.collection.getCollectionName());

		CreateCollectionOptions newCollectionOpts = new CreateCollectionOptions();
		// An empty collation document is not passed on, so no explicit collation is set when the
		// source has none.
		if (sourceCollation != null && !sourceCollation.asDocument().isEmpty()) {
			newCollectionOpts.collation(sourceCollation);
		}

		// Retrieve configuration of the collection
		String collection = source.collection.getCollectionName();
		MongoDatabase database = source.getMongoClient().getDatabase(source.collection.getDatabaseName());
		MongoCollection<Document> coll = database.getCollection(collection);
		Document collStats = database.runCommand(new Document("collStats", collection));

		// checking collStats
		if (MongoResult.isOk(collStats)) {

			// For a capped source the byte and document limits come from the collStats fields
			// maxSize and max; both must be present or longValue() throws.
			if (collStats.getBoolean("capped", false)) {
				Number maxsize = collStats.get("maxSize", Number.class);
				Number maxdocuments = collStats.get("max", Number.class);
				newCollectionOpts.capped(true).sizeInBytes(maxsize.longValue()).maxDocuments(maxdocuments.longValue());
			}

			// Retrieve and set timeseries options
			final boolean isTimeSeries = collStats.containsKey("timeseries");

			if (isTimeSeries) {
				// Lists the collections of the database held in targetClient/targetDatabase and
				// takes the one named like the source collection; get() throws
				// NoSuchElementException when none matches.
				CollectionInfo collInfo = targetClient.getFetcher()//
						.listCollectionNames(targetClient, targetDatabase)//
						.stream()//
						.filter(ci -> ci.name.equals(collection))//
						.findFirst().get();

				BsonDocument timeseries = (BsonDocument) collInfo.options.get("timeseries");

				String timeField = null;
				String metaField = null;
				TimeSeriesGranularity granularity = null;
				long expireAfterSeconds = 0;
				TimeSeriesOptions tsoptions = null;

				if (timeseries.get("timeField") != null) {
					timeField = timeseries.get("timeField").asString().getValue();
					tsoptions = new TimeSeriesOptions(timeField);
				}
				// The stored granularity is upper-cased to match the enum constant, e.g. "seconds"
				// becomes SECONDS.
				if (timeseries.get("granularity") != null)
					tsoptions.granularity(
							TimeSeriesGranularity.valueOf(timeseries.get("granularity").asString().getValue()
									.toUpperCase()));

				if (timeseries.get("metaField") != null)
					tsoptions.metaField(timeseries.get("metaField").asString().getValue());

				newCollectionOpts.timeSeriesOptions(tsoptions);

				// Set expireAfterSeconds
				if (collInfo.options.get("expireAfterSeconds") != null) {
					// The stored expiry is read as a 64-bit integer and applied in seconds.
					newCollectionOpts.expireAfter(collInfo.options.get("expireAfterSeconds").asInt64().getValue(),
							TimeUnit.SECONDS);
				}

			}

			// Copy the clustered index options of the collection
			if (createIndexes && !isTimeSeries) {
				ClusteredIndexOptions clusteredIndexOptions = getClusteredIndexOptions(coll);
				if (clusteredIndexOptions != null) {
					newCollectionOpts.clusteredIndexOptions(clusteredIndexOptions);
				}
			}
		} else {
			// Without collStats nothing is created: no collection options, indexes or validator
			// are applied.
			Logger.warn("Collection stats cannot be retrieved. Terminating operation");
			return;
		}

		// Create collection
		applyCollectionOptions(newCollectionOpts);

		// Copy indexes of the collection
		if (createIndexes) {
			copyExistingIndexes(coll);
		}

		// Copy collection validator
		if (copyValidator && ValidationSettings.getOrFallback(
				() -> ValidationSettings.isUserCollection(this.sourceClient, this.sourceDatabase, this.sourceCollection), false)) {
			// The validator is read from the source database; with getOrFallback, a failed read
			// becomes an empty Optional and nothing is copied.
			Optional<ValidationOptions> validationOptions = ValidationSettings.getOrFallback(
					() -> ValidationSettings.getValidationOptions(database, collection), Optional.empty());
			validationOptions.ifPresent(vo -> {
				Document validationCmd = new Document();
				validationCmd.append("collMod", sourceCollection);
				validationCmd.append("validator", vo.getValidator().toBsonDocument());
				validationCmd.append("validationLevel", vo.getValidationLevel().getValue());
				validationCmd.append("validationAction", vo.getValidationAction().getValue());

				Document ret = this.sourceClient.getDatabase2(this.sourceDatabase).runCommand(validationCmd);

				// A failed collMod is logged and rethrown as a RuntimeException, which ends the
				// collection setup.
				if (!MongoResult.isOk(ret)) {
					Logger.error("Collection validator cannot be copyied. Terminating operation.\n" + ret.toJson());
					throw new RuntimeException(
							"Collection validator cannot be copyied. Terminating operation.\n" + ret.toJson());
				}
			});
		}

	}

}
