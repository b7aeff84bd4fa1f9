/*
 * Runs index operations against a MongoDB server through Connection3 and mirrors index changes
 * into the collection tree of the results view. dropIndex, setIndexHidden, listIndexNames and
 * isTimeseriesCollection throw IllegalStateException on a missing connection or a blank name,
 * whereas listIndexStats logs failures and returns what it has gathered. The tree methods work on
 * CollectionNode3 objects and, for time series data, also touch the paired bucket collection named
 * "system.buckets." plus the collection name, firing TIMESERIES_INDEX_MODIFIED through
 * IndexNotifier. All three tree-editing methods go through applyIndexChange.
 */
package app.eldanex.gui.index;

import com.mongodb.client.AggregateIterable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.index.model.IndexAction;
import app.eldanex.gui.index.model.IndexDefinition;
import app.eldanex.gui.index.model.IndexInfo;
import app.eldanex.gui.index.util.ClusteredIndexes;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.datefilter.DateArgsParser;
import t3.utils.time.TimeUtils;
import t3.utils.treeview.CollectionNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.TreeItemData;
import t3.utils.uuid.DocumentConverter;

/*
 * Front-end helper for listing and modifying indexes,
 * both on the server and in the collection tree.
 */

public class IndexManager {

	/**
	 * Main window, used for the results view's tree viewer and for the connection manager.
	 */
	private final AppWindow appWindow = AppWindow.getInstance();
	
	public IndexManager() {
		
	}
	
	
	/*
	 * Method to check if a given connection has index with given name
	 */
	public boolean hasIndex(Connection3 connection, String database, String collection, String indexName) {
		
		// Any null argument gives false without contacting the server.
		if (null==connection || null==database || null==collection || null==indexName) return false;
		
		boolean hasIndex = false;
		
		for (Document doc : connection.getDatabase(database).getCollection(collection).listIndexes()) {
			
			// An index document without a name is treated as having the empty name.
			String indexN = null!=doc.get("name") ? (String) doc.get("name") : "";
			
			if (indexN.equals(indexName)) return true;
			
		}
		
		
		// Reached only when no index matched, so this is false.
		return hasIndex;
	}
	
	/**
	 * Builds one IndexInfo per index in two passes: listIndexes plus collStats sizes, then
	 * $indexStats for access counts and status. Indexes that get no stats keep "n/a" as their
	 * access info and status.
	 */
	public List listIndexStats(Connection3 connection, String database, String collection) {
		
		List indexList = new ArrayList();

		try {
			
			com.mongodb.client.MongoCollection mongodbCollection = connection.getDatabase(database).getCollection(collection);
			
			Document indexSizes = null;
			
			// With scale 1, collStats reports indexSizes in bytes, keyed by index name.
			Document collStatsCommand = new Document("collStats",  collection).append("scale", 1.0);

			Document result = connection.getDatabase(database).runCommand(collStatsCommand);
			
			if (result.containsKey("indexSizes"))
			{
				indexSizes = (Document) result.get("indexSizes");
			}
			
		   for (Document doc : connection.getDatabase(database).getCollection(collection).listIndexes()) {
			   
			    IndexInfo indexInfo = new IndexInfo();
			    
			    // id and clustered indexes are marked as unique
			    if(ClusteredIndexes.isIdOrClustered(doc)) {
			    	doc.put("unique", true);
			    }
			    
			    // The index document becomes a field tree and is handed to expandTextIndexKey on
			    // the new IndexInfo's last event; name, tags and type are then read back from that
			    // event.
			    DocumentField2 df = DocumentConverter.toFieldTree(doc);
			    
			    indexInfo.getLastEvent().expandTextIndexKey(df);
			    
			    String indexName = indexInfo.getLastEvent().getName();
			    
			    indexInfo.setName(indexName);
			    
			    // Size is 0 when collStats returned no indexSizes or no entry for this name.
			    // Otherwise the value goes through String.valueOf, so Integer, Long and Double all
			    // parse; for example, Integer 16384 becomes 16384.0.
			    double indexSizeMB = null != indexSizes ? null!= indexSizes.get(indexName) ? Double.parseDouble(String.valueOf(indexSizes.get(indexName))) : (double) 0 : (double) 0;
			    
			    indexInfo.setSize(indexSizeMB);
			    
			    indexInfo.setKeys(indexInfo.getLastEvent().getIndexTags());
			    
			    indexInfo.setType(indexInfo.getLastEvent().getIndexType());
			    
			    indexInfo.setAccessInfo("n/a");
			    indexInfo.setStatus("n/a");
			    
			    indexInfo.populateChildren();
			    
			    indexList.add(indexInfo);
			    
			}
			
			
			
			List indexStats = new ArrayList();
			// $indexStats takes an empty document; the results are sorted by index name.
			indexStats.add(new Document("$indexStats", new HashMap()));
			indexStats.add(new Document("$sort",  new Document("name", 1)));
			
			AggregateIterable aggIndexStats = mongodbCollection.aggregate(indexStats);
						
		   for (Object indexObj : aggIndexStats) {
			   
			   Document indexStat = (Document) indexObj;
			   
			    // find IndexInfo for this index stat name
			   Optional<IndexInfo> infoOp = indexList.stream().filter(
					                                       				info -> ((IndexInfo) info).getName().equals(indexStat.get("name"))
					                                          ).findFirst();
			   
			   IndexInfo thisIndexInfo = null;
			   
			   if(infoOp.isPresent() && indexStat.containsKey("accesses")) {
				   thisIndexInfo = infoOp.get();
			   } else {
				   
				   continue;
			   }
			   
			   DocumentField2 accesses = DocumentConverter.toFieldTree((Document) indexStat.get("accesses"));
			   
			   // Access info reads as the op count, then "since", then the counter's start time in
			   // ISO UTC.
			   thisIndexInfo.setAccessInfo(accesses.getField("ops").getValue()+" since "+DateArgsParser.formatIsoUtcOptionalMillis((Date) accesses.getField("since").getValue(), false));
			   
			   long daysCount = TimeUtils.daysSince((Date) accesses.getField("since").getValue());
			   
			   // Details and status both depend on the days since the access counter started; for
			   // a hidden index, both are then overwritten with "Hidden".
			   thisIndexInfo.setDetails(ClusteredIndexes.exceedsThreshold(daysCount) ? "Warning" :"Green");
			   thisIndexInfo.setStatus(ClusteredIndexes.exceedsThreshold(daysCount) ? "Unused for "+daysCount+" days" : "Good");
			   
			   if(thisIndexInfo.getLastEvent().isHidden()) {
				   thisIndexInfo.setStatus("Hidden");
				   thisIndexInfo.setDetails("Hidden");
			   }
		   }
			
		} catch (Exception ce) {
			
			// A failure in collStats, listIndexes or $indexStats is logged, and the list built so
			// far is returned, possibly empty or without stats.
			Logger.error("Error in getting indexes list ",ce);
		}
		
		
		return indexList;
	}
	
	
	public void dropIndex(Connection3 connection, String database, String collection, String indexName) {
		
		// Each check throws IllegalStateException before any server call.
		if(null== connection) throw new IllegalStateException("Currently not connected");
		if(StringUtils.isBlank(database)) throw new IllegalStateException("Database name is empty or not valid");
		if(StringUtils.isBlank(collection)) throw new IllegalStateException("Collection name is empty or not valid");
		if(StringUtils.isBlank(indexName)) throw new IllegalStateException("Index name is empty or not valid");
		
		com.mongodb.client.MongoCollection mongodbCollection = connection.getDatabase(database).getCollection(collection);
		
				// drop the index
				mongodbCollection.dropIndex(indexName);
	}
	
	
	public void setIndexHidden(Connection3 connection, String database, String collection, String indexName, boolean hidden) {
		
		if(null== connection) throw new IllegalStateException("Currently not connected");
		if(StringUtils.isBlank(database)) throw new IllegalStateException("Database name is empty or not valid");
		if(StringUtils.isBlank(collection)) throw new IllegalStateException("Collection name is empty or not valid");
		if(StringUtils.isBlank(indexName)) throw new IllegalStateException("Index name is empty or not valid");
		
		com.mongodb.client.MongoDatabase mongodbDatabase = connection.getDatabase(database);
		
	    // The command sent is { collMod: collection, index: { name, hidden } }.
	    Document indexHidden = new Document();
	    indexHidden.append("name", indexName);
	    indexHidden.append("hidden", hidden);

	    Document command = new Document();
	    command.append("collMod", collection);
	    command.append("index", indexHidden);
				
	    Document response = mongodbDatabase.runCommand(command);
	    // A reply that lacks ok, or has an ok other than 1.0, is raised as
	    // IllegalArgumentException carrying the reply as JSON.
	    if (hasCommandError(response)) {
	    	throw new IllegalArgumentException(response.toJson());
		}
	}
	

	private static boolean hasCommandError(Document response) {
		return !response.containsKey("ok") || response.getDouble("ok").doubleValue() != 1.0;
	}


	/**
	 * Refreshes the node in the results view; for a time series collection, the bucket node is
	 * refreshed too, but only when it exists and is editable.
	 */
	public void refreshCollectionNode(CollectionNode3 collectionNode) {
		
		if (null == collectionNode) return;
		
		appWindow.getResultsView().refreshNode(collectionNode);
		
		if(collectionNode.isTimeseries()) {
			
			// also refresh the bucket collection behind a time series collection
			CollectionNode3 timeseriesBucketNode = collectionNode.getDatabaseNode().findCollectionNode("system.buckets." + collectionNode.getName());
			
			if(null != timeseriesBucketNode && timeseriesBucketNode.isEditable()) {
				appWindow.getResultsView().refreshNode(timeseriesBucketNode);
			}
		}
	}


	/**
	 * Removes the index node from this collection, then from its counterpart: the bucket
	 * collection for a time series collection, otherwise the collection named after stripping
	 * "system.buckets.".
	 */
	public void dropIndexNode(CollectionNode3 collectionNode, IndexDefinition index)
	{
        if (null == collectionNode) return;
		
		TreeItemData itemData = new TreeItemData(index.getName(), index.isHidden(), index.getIndexType().equals("Clustered"));
		
		String indexName = index.getName();
		
		// The result for this node is ignored; only the counterpart decides whether the event
		// fires.
		applyIndexChange(collectionNode, itemData, IndexAction.DROP, indexName);

		boolean ddindex = false;
		
		if(collectionNode.isTimeseries()) {

			CollectionNode3 timeseriesBucketNode = collectionNode.getDatabaseNode().findCollectionNode("system.buckets." + collectionNode.getName());
			
			ddindex = applyIndexChange(timeseriesBucketNode, itemData, IndexAction.DROP, indexName);
			
		} else {

			// For an ordinary collection the replace leaves the name unchanged, so the lookup uses
			// the same name; ddindex becomes true only if the node found still held the index.
			CollectionNode3 timeseriesNode = collectionNode.getDatabaseNode().findCollection(collectionNode.getName().replace("system.buckets.", ""));				
			ddindex = applyIndexChange(timeseriesNode, itemData, IndexAction.DROP, indexName);
		}
		
	   if(ddindex) IndexNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED); 
				
	}
	


	
	/**
	 * Toggles the hidden mark on this node only. The time series or bucket counterpart is just
	 * refreshed, and TIMESERIES_INDEX_MODIFIED fires without checking whether anything changed.
	 */
	public void toggleIndexHidden(CollectionNode3 collectionNode, IndexDefinition index) {
		
		if (null == collectionNode) return;
		
		TreeItemData itemData = new TreeItemData(index.getName(), index.isHidden(), index.getIndexType().equals("Clustered"));

		String indexName = index.getName();
		
		applyIndexChange(collectionNode, itemData, IndexAction.HIDE_UN_HIDE, indexName);

		if(collectionNode.isTimeseries()) {

			CollectionNode3 timeseriesBucketNode = collectionNode.getDatabaseNode().findCollectionNode("system.buckets." + collectionNode.getName());

			appWindow.getResultsView().refreshNode(timeseriesBucketNode);
			
			IndexNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
		
		} else if(collectionNode.getName().startsWith("system.buckets.")) {

			CollectionNode3 timeseriesNode = collectionNode.getDatabaseNode().findCollection(collectionNode.getName().replace("system.buckets.", ""));
			appWindow.getResultsView().refreshNode(timeseriesNode);
			IndexNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
		}
	}
	
	/**
	 * Returns false without touching the tree when the node is null or not editable. An existing
	 * index named indexName is dropped, toggled, or replaced by a node built from itemData, and
	 * ADD or PASTE on an existing name does nothing. A missing index is added only for ADD or
	 * PASTE, and only if no node already has itemData's name. The tree is refreshed afterwards
	 * whenever the node is editable.
	 */
	private boolean applyIndexChange(CollectionNode3 collectionNode, TreeItemData itemData, IndexAction action, String indexName) {
		
		boolean indexModified = false;
		
		if (null == collectionNode || !collectionNode.isEditable()) return indexModified;

			if (collectionNode.containsIndex(indexName)) {

				IndexNode indexNode = collectionNode.findIndex(indexName);
				
				if (IndexAction.DROP.equals(action)) {
					collectionNode.removeIndexNode(indexNode);
					indexModified = true;
				}
				else if (IndexAction.HIDE_UN_HIDE.equals(action)) {
					collectionNode.toggleHidden(indexNode);
					indexModified = true;

				}
				else if (IndexAction.DROP_AND_RECREATE.equals(action)) {
					collectionNode.removeIndexNode(indexNode);
					// The new node takes itemData's name, which may differ from the dropped
					// indexName.
					new IndexNode(itemData, collectionNode.getIndexGroup());
					indexModified = true;

				}
				
			} else {

				if (!collectionNode.containsIndex(itemData.getName()) && (IndexAction.ADD.equals(action) || IndexAction.PASTE.equals(action))) {
					new IndexNode(itemData, collectionNode.getIndexGroup());
					indexModified = true;

				}

			}
			
			// refresh rebuilds the node's children with their labels, and update redraws the
			// node's own label.
			appWindow.getResultsView().getTreeViewer().refresh(collectionNode,true);
			appWindow.getResultsView().getTreeViewer().update(collectionNode, null);
			
			return indexModified;
	}

	/**
	 * Applies the action to this node and, for a time series collection, to its bucket node as
	 * well; the returned flag reflects only this node.
	 */
	public boolean performIndexAction(CollectionNode3 collectionNode, IndexDefinition index,
			                          final IndexAction action, String indexName) {
		
		// The tree entry takes name and hidden flag from the definition and is marked clustered
		// when the index type is "Clustered".
		TreeItemData itemData = new TreeItemData(index.getName(), index.isHidden(), index.getIndexType().equals("Clustered"));
		
		boolean applied = applyIndexChange(collectionNode, itemData, action, indexName);
		
		if(collectionNode.isTimeseries()) {
			CollectionNode3 timeSeriesBucketNode = collectionNode.getDatabaseNode().findCollectionNode("system.buckets."+collectionNode.getName());
			applyIndexChange(timeSeriesBucketNode, itemData, action, indexName);
		}
		return applied;
	}
	
	
	/**
	 * Method to return list of index names on the given collection
	 */
	public List listIndexNames(Connection3 connection, String database, String collection) {
		
		if(null== connection) throw new IllegalStateException("Currently not connected");
		if(StringUtils.isBlank(database)) throw new IllegalStateException("Database name is empty or not valid");
		if(StringUtils.isBlank(collection)) throw new IllegalStateException("Collection name is empty or not valid");
		
		com.mongodb.client.MongoCollection mongodbCollection = connection.getDatabase(database).getCollection(collection);
		
		List indexes = new ArrayList();
		
		// Collects the name field of each index document in the order listIndexes returns them.
		for (Object doc : mongodbCollection.listIndexes()) {
		   indexes.add((String) ((Document) doc).get("name"));
		}
		
		return indexes;
	}
	
	/**
	 * Method to check if given collection is a time series collection
	 */
	public boolean isTimeseriesCollection(Connection3 connection, String database, String collection) {
		
		if(null== connection) throw new IllegalStateException("Currently not connected");
		if(StringUtils.isBlank(database)) throw new IllegalStateException("Database name is empty or not valid");
		if(StringUtils.isBlank(collection)) throw new IllegalStateException("Collection name is empty or not valid");
		
		// Looks the collection up in the connection manager's tree rather than asking the server;
		// a collection not found there counts as not time series.
		CollectionNode3 foundNode = appWindow.getConnectionManager().findCollection(connection, database, collection);
		
		if(null!=foundNode ) {
			return foundNode.isTimeseries();
		}
		
		return false;
	}
	
}
