/*
 * Runs GridFS file operations for a file view: listing with search filters and paging, downloading
 * to disk, deleting, uploading, opening in a desktop program, renaming and replacing metadata.
 * Each operation builds a Runnable, registers its worker thread for the view in runningThreads,
 * and starts it. The worker calls the MongoDB driver, checks the thread's interrupt flag between
 * items and reports progress. It then hands its result or error to the SWT UI thread through
 * Display.asyncExec. That callback first unregisters the worker, then stops if the view is
 * disposed. cancelOperation removes a view's registered worker and interrupts it.
 */
package t3.utils.gridfs2;

import com.google.common.base.Strings;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Date;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NameSanitizer;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import t3.utils.datefilter.ParseException2;
import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gridfs.FileView;
import t3.utils.gridfs.GridFsEntry;
import t3.utils.gridfs.GridFsField;
import t3.utils.gridfs.PagedFileList;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;

public class GridFsFileActions {

    /**
     * Maps each FileView to the worker thread last started for it. Entries are added on the
     * calling thread just before the worker starts, and removed either by cancelOperation or in
     * the worker's UI callback.
     */
    private HashMap runningThreads = new HashMap();

    /**
     * Registers the worker thread of the operation running for the given view.
     */
    private void registerOperation(FileView view, Thread thread) {
        // put replaces any thread already registered for the view, so only the latest worker of a
        // view can be reached through cancelOperation.
        runningThreads.put(view, thread);
    }

    /**
     * Runs at the start of every UI callback; a missing entry usually means cancelOperation
     * already removed it, which is only logged.
     */
    private void unregisterOperation(FileView view) {
        Thread wasRemoved = (Thread)runningThreads.remove(view);
        if (wasRemoved == null) {
            Logger.debug("No associated GridFS operation");
        }
    }

    /**
     * Interruption is cooperative: the loops notice it at their next isInterrupted check, and a
     * driver call that is interrupted can fail with MongoInterruptedException, which describeError
     * reports as "Operation interrupted!".
     */
    public void cancelOperation(FileView view) {
        Thread worker = (Thread)runningThreads.remove(view);

        if (worker == null) {
            Logger.debug("No associated GridFS operation");
        } else {
            worker.interrupt();
        }
    }

    /**
     * Returns false only when the pattern cannot be built; otherwise it starts the asynchronous
     * listing and returns true before any result exists. A null or empty search string lists every
     * file.
     */
    public boolean searchByName(Connection3 c, String databaseName, String collectionName, FileView view, String searchString, int from, int perPage, GridFsField sortField ,int sortOrder) {

        Document query;

        if(Strings.isNullOrEmpty(searchString)) {
            query =  new Document();
        } else {
            try {
                // Pattern.quote makes the search text literal, and the surrounding .* lets it
                // match anywhere in the name, ignoring case; for example "log" matches
                // "Backup.LOG.txt".
                Pattern p = Pattern.compile(String.format(".*%s.*", Pattern.quote(searchString)), Pattern.CASE_INSENSITIVE);
                query = new Document(GridFsField.NAME.toString(), p);
            } catch (Exception ex) {
                return false;
            }
        }

        listFiles(c,databaseName,collectionName,view,query,from,perPage,sortField,sortOrder);

        return true;
    }

    /**
     * Returns false when the text is not a valid ObjectId, since the ObjectId constructor throws
     * IllegalArgumentException for it.
     */
    public boolean findById(Connection3 c, String databaseName, String collectionName, FileView view, String objectId, int from, int perPage, GridFsField sortField, int sortOrder) {
        ObjectId realId;
        try {
            realId = new ObjectId(objectId);
        } catch (IllegalArgumentException ex) {
            return false;
        }

        listFiles(c,databaseName,collectionName,view, new Document("_id", realId),from,perPage,sortField,sortOrder);

        return true;
    }

    public boolean findByUploadDate(Connection3 c, String databaseName, String collectionName, FileView view, String filterQuery, boolean after, int from, int perPage, GridFsField sortField, int sortOrder) {
        // parseInstant yields null for text it cannot parse, which makes this method return false
        // without querying.
        Instant date = t3.utils.datefilter.ExtendedJsonParser.parseInstant(filterQuery);

        if(date == null) {
            return false;
        }

        // after selects $gte (uploaded at or after the instant), otherwise $lte; both bounds are
        // inclusive. Date.from, inherited from java.util.Date, gives a value the driver stores as
        // a BSON date.
        listFiles(c,databaseName,collectionName,view,new Document(GridFsField.UPLOAD_DATE.toString(), new Document(after ? "$gte" : "$lte", Date.from(date))),from,perPage,sortField,sortOrder);

        return true;
    }

    public boolean findBySize(Connection3 c, String databaseName, String collectionName, FileView view, String byteCount, boolean over, int from, int perPage, GridFsField sortField, int sortOrder) {
        long size;
        try {
            // Any text that Long.parseLong rejects, including an empty string, makes the method
            // return false; the size bound below is inclusive like the date bound.
            size = Long.parseLong(byteCount);
        } catch (NumberFormatException ex) {
            return false;
        }

        listFiles(c,databaseName,collectionName,view,new Document(GridFsField.SIZE.toString(), new Document(over ? "$gte" : "$lte", size)),from,perPage,sortField,sortOrder);

        return true;
    }

    /**
     * Counts directly in "<bucket>.files", the collection where the bucket keeps one document per
     * file; the count ignores paging, so it is the full match total.
     */
    private long countFiles(Connection3 c, String databaseName, String collectionName, Document queryDocument) {
        return c.getDatabase(databaseName).getCollection(collectionName + ".files").countDocuments(queryDocument);
    }

    /**
     * from is the row offset, where -1 means the last page; perPage of zero or less means no
     * paging. The method returns at once, and results arrive later through the view.
     */
    private void listFiles(Connection3 c, String databaseName, String collectionName, FileView view, Document queryDocument, int from, int perPage, GridFsField sortField, int sortOrder) {
        Display display = view.getDisplay();

        Runnable r = () -> {
            String error = "";
            boolean isCanceled = false;
            final List files = new ArrayList();

            int pageSize = 0;
            int completed = 0;

            int offset = from;
            int total = 0;

            try {

                // A new bucket handle is created for each operation from the current connection.
                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);

                GridFSFindIterable iter = gBucket.find(queryDocument);

                // sortOrder is the MongoDB sort direction, such as 1 for ascending or -1 for
                // descending; with no sort field the server's natural order is used.
                if (sortField != null) {
                    iter.sort(new Document(sortField.toString(), sortOrder));
                }

                // The total counts the documents in the .files collection that match the query.
                total = (int)countFiles(c, databaseName, collectionName, queryDocument);

                // An offset of -1 means "last page": it becomes total minus perPage, or 0
                // when the whole set fits in one page. Example: total 250, perPage 100 gives
                // offset 150.
                if (offset == -1) {
                    int diff = total - perPage;
                    if (diff > 0) {
                        offset = diff;
                    } else {
                        offset = 0;
                    }
                }

                // With no paging, the iterator is neither skipped nor limited; pageSize then
                // serves only as the progress denominator, for example 250 when total is 250 and
                // offset 0.
                if (perPage <= 0) {
                    pageSize = total - offset;
                } else {
                    // pageSize is the requested perPage, not the number of rows the page will
                    // actually contain.
                    iter.skip(offset).limit(perPage);
                    pageSize = perPage;
                }

                try {
                    for (GridFSFile f : iter) {

                        // Checked once per file, so cancellation takes effect between entries; the
                        // error set below replaces the result, and the collected entries are not
                        // shown.
                        if (Thread.currentThread().isInterrupted()) {
                            isCanceled = true;
                            break;
                        }
                        files.add(GridFsEntry.fromGridFsFile(f));

                        ++completed;
                        reportProgress(view, completed, pageSize);
                    }
                }
                //thrown by GridFSBucket if filename (GridFsField.NAME) is not a string
                //or if 'metadata' field value is not a document (GridFsField.METADATA)
                catch (NullPointerException | BsonInvalidOperationException ex) {
                    // The driver's message prefix selects the longer hint that names the filename
                    // and metadata field types.
                    if(ex.getMessage() != null && ex.getMessage().startsWith("Value expected to be of type ")) {
                        error = String.format("Error in reading bucket entries. Please make sure %s.files or %s.chunks collections do not contain erroneous or irregular entries.\n\nSpecifically, under %s.files collection, make sure 'filename' field has a string value and if 'metadata' field exists it must have a document field value.",
                                collectionName, collectionName, collectionName);
                    } else {
                        error = String.format("Error in reading bucket entries. Please make sure %s.files or %s.chunks collections do not contain erroneous or irregular entries.",
                                collectionName, collectionName);
                    }
                }
            } catch (Exception ex) {
                // Failures while counting, sorting or opening the bucket end here too, so no file
                // list is shown, only the error.
                error = describeError(ex);
            }

            // Cancellation wins over any other error text collected so far.
            if(isCanceled) {
                error = "Operation was canceled.";
            }

            final String safeError = error;

            PagedFileList filesPaged = new PagedFileList();
            filesPaged.files = files;
            filesPaged.offset = offset;
            // fetchedCount records the requested page size, while files holds what was actually
            // read.
            filesPaged.fetchedCount = perPage;
            filesPaged.pageSize = pageSize;
            filesPaged.total = total;

            // SWT widgets may only be touched on the display thread, so all view updates are
            // queued there.
            display.asyncExec(() -> {
                unregisterOperation(view);

                if(view.isDisposed()) {
                    return;
                }

                if (safeError.isEmpty()) {
                    view.refreshView();
                    view.showFiles(filesPaged);
                } else {
                    MessageDialogs.showError(view.getShell(), "Retrieving Files", safeError);
                    view.refreshView();
                }
            });
        };

        // All workers of this class share this thread name, whatever the operation.
        Thread worker = new NamedThread(r, "GridFSViewController::writeWorker");
        registerOperation(view, worker);
        worker.start();
    }
    /**
     * The percentage is truncated to an int; for example 1 of 3 gives 33. A total of zero skips
     * the update and avoids division by zero.
     */
    private void reportProgress(FileView view, int completed, int total) {
        if(total > 0) {
            view.setProgress((int)(((double)completed/total)*100));
        }
    }

    /**
     * Target names and overwrite choices are settled on the calling thread with modal dialogs
     * before any download starts, so this method must be called on the UI thread; only the
     * downloads run on the worker.
     */
    public void downloadFiles(Connection3 c, String databaseName, String collectionName, FileView view, List gridFsEntries, String destinationBasePath) {

        Display display = view.getDisplay();
        // The trailing separator lets sanitized names be appended directly to the base path.
        if (!destinationBasePath.endsWith(File.separator)) {
            destinationBasePath += System.getProperty("file.separator");
        }

        final String savePath = destinationBasePath;

        final ArrayList<Pair<GridFsEntry, File>> filesToWrite = new ArrayList();
        // 0: ask for each existing file, 1: overwrite all, 2: never overwrite
        int overwriteMode = 0;
        // Holds every target File planned in this call, so entries with equal names within one
        // selection are sent to different files.
        final HashSet<File> plannedFiles = new HashSet<>();

        for(GridFsEntry entry : (List<GridFsEntry>)gridFsEntries) {

            // getName keeps only the last path segment, since stored GridFS names can contain
            // paths; for example "/tmp/a/report.pdf" becomes "report.pdf".
            File entryName = new File(entry.getName());
            String safeName = NameSanitizer.sanitizeFileName(entryName.getName());
            File f = new File(destinationBasePath + safeName);
            // Entries that share a name get a numbered suffix so that each one has its own file.
            Pair<String, String> nameParts = splitExtension(safeName);
            // add returns false for a name already planned, and the loop then tries numbered
            // names; two entries named "report.pdf" give "report.pdf" and "report (1).pdf". Only
            // planned names are checked here; files already on disk are handled below.
            for (int n = 1; !plannedFiles.add(f); n++) {
                f = new File(destinationBasePath + nameParts.getFirst() + " (" + n + ")" + nameParts.getSecond());
            }

            if (f.exists()) {
                boolean canWrite = false;

                if(overwriteMode == 0) {
                    // The returned index follows the button order: 0 overwrite, 1 overwrite all, 2
                    // skip, 3 never overwrite, and any other value is treated as cancel. Button 0
                    // is the default.
                    int choice = MessageDialogs.showMessage(view.getShell(),
                            "Write out files",
                            f.getAbsolutePath() + " already exists. Overwrite?",
                            3,
                            new String[]{"&Overwrite",
                                    "Overwrite &all",
                                    "&Do not overwrite",
                                    "&Never overwrite",
                                    "&Cancel"}, 0);
                    if (choice == 0) {
                        canWrite = true;
                    } else if (choice == 1) {
                        // Setting the mode here is applied to this same file by the checks below,
                        // and suppresses the dialog for every later file.
                        overwriteMode = 1;
                    } else if (choice == 2) {
                        canWrite = false;
                    } else if (choice == 3) {
                        overwriteMode = 2;
                    } else {
                        // Cancel returns before the worker is created, so nothing is downloaded,
                        // including files already planned.
                        return;
                    }
                }
                // Once the mode is 1 or 2 it decides every later existing file without asking.
                if (overwriteMode == 1) {
                    canWrite = true;
                } else if (overwriteMode == 2) {
                    canWrite = false;
                }
                if(canWrite) {
                    filesToWrite.add(new Pair(entry, f));
                }
            } else {
                filesToWrite.add(new Pair(entry, f));
            }

        }

        Runnable r = () -> {

            String error = "";
            int written = 0;
            boolean isCanceled = false;
            int pageSize = filesToWrite.size();
            int completed = 0;
            try {

                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);

                for (Pair<GridFsEntry, File> ef : filesToWrite) {

                    if (Thread.currentThread().isInterrupted()) {
                        isCanceled = true;
                        break;
                    }

                    // Each entry is looked up again by id, so a file deleted since the listing is
                    // skipped: it counts as completed but not as written.
                    GridFSFile foundFile = gBucket.find(new Document("_id", ef.getFirst().getId())).first();
                    if (foundFile != null) {
                        // FileOutputStream creates the target or truncates an existing one before
                        // the download writes into it.
                        FileOutputStream streamToDownloadTo = new FileOutputStream(ef.getSecond());
                        gBucket.downloadToStream(foundFile.getId(), streamToDownloadTo);
                        streamToDownloadTo.close();
                        ++written;
                    }
                    ++completed;
                    reportProgress(view, completed, pageSize);
                }
            } catch (Exception ex) {
                error = describeError(ex);
            }

            if (isCanceled) {
                error = "Operation was canceled.";
            }

            final String safeError = error;
            final int safeWritten = written;


            // The written count is shown even after an error or cancel, giving how many files were
            // saved before the loop stopped.
            display.asyncExec(() -> {
                unregisterOperation(view);

                if(view.isDisposed()) {
                    return;
                }

                if (!safeError.isEmpty()) {
                    MessageDialogs.showError(view.getShell(), "Write out files", safeError);
                }
                MessageDialogs.showInformation(view.getShell(), "Write out files", safeWritten + " file(s) written to" + savePath);
                view.refreshView();
            });

        };

        Thread worker = new NamedThread(r, "GridFSViewController::writeWorker");
        registerOperation(view, worker);
        worker.start();
    }

    /**
     * Deletes the given entries one by one on a worker thread, without asking for confirmation;
     * the first failure stops the loop.
     */
    public void deleteFiles(Connection3 c, String databaseName, String collectionName, FileView view, List gridFsEntries) {

        Display display = view.getDisplay();
        final ArrayList<GridFsEntry> filesToBeDeleted = new ArrayList();

        Runnable r = () -> {
            String error = "";
            boolean isCanceled = false;

            int pageSize = gridFsEntries.size();
            int completed = 0;

            try {

                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);

                for (GridFsEntry entry : (List<GridFsEntry>) gridFsEntries) {
                    if (Thread.currentThread().isInterrupted()) {
                        isCanceled = true;
                        break;
                    }
                    // The id is cast to BsonValue to use that delete overload, which removes the
                    // files document and its chunks; a missing file raises an exception that ends
                    // the loop.
                    gBucket.delete((BsonValue) entry.getId());
                    // Only entries whose delete returned normally are recorded here.
                    filesToBeDeleted.add(entry);
                    ++completed;
                    reportProgress(view, completed, pageSize);
                }

            } catch (Exception ex) {
                error = describeError(ex);
            }

            if (isCanceled) {
                error = "Operation was canceled.";
            }

            final String safeError = error;

            display.asyncExec(() -> {
                unregisterOperation(view);

                if (view.isDisposed()) {
                    return;
                }

                // On success each deleted entry is removed from the view before the page is
                // cleared and redrawn.
                if (safeError.isEmpty()) {
                    for(GridFsEntry toBeRemovedEntry : filesToBeDeleted) {
                        view.removeFile(toBeRemovedEntry);
                    }
                    view.clearFiles();
                    view.refreshView();


                } else {
                    // On error the entries already deleted are not removed one by one; instead the
                    // view shows its empty state after the error dialog.
                    MessageDialogs.showError(view.getShell(), "Remove files", safeError);
                    view.refreshView();
                    view.showEmptyState();
                }
            });

        };

        Thread worker = new NamedThread(r, "GridFSViewController::writeWorker");
        registerOperation(view, worker);
        worker.start();
    }


    /**
     * pathAsFilename stores the absolute local path as the GridFS name instead of the bare file
     * name; with overwrite set, a stored file of the same name is deleted before each upload.
     */
    public void uploadFiles(Connection3 c, String databaseName, String collectionName, FileView view, List files, boolean pathAsFilename, boolean overwrite) {

        Display display = view.getDisplay();
        final ArrayList<ObjectId> filesToBeUpdated = new ArrayList();

        Runnable r = () -> {
            String error = "";
            boolean isCanceled = false;

            int pageSize = files.size();
            int completed = 0;

            try {

                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);

                for (File f : (List<File>) files) {

                    if (Thread.currentThread().isInterrupted()) {
                        isCanceled = true;
                        break;
                    }

                    String fName = pathAsFilename ? f.getAbsolutePath() : f.getName();

                    Document query = new Document(GridFsField.NAME.toString(), fName);

                    if (overwrite) {
                        // Only the first stored file with that name is deleted, so other files
                        // with the same name stay in the bucket.
                        GridFSFile foundFile = gBucket.find(query).first();
                        if (foundFile != null) {
                            gBucket.delete(foundFile.getObjectId());
                        }
                    }

                    // try-with-resources closes the local file even when the upload throws;
                    // uploadFromStream returns the new file's ObjectId, which is kept for the UI
                    // callback.
                    try (InputStream streamToUploadFrom = new FileInputStream(f)) {
                        filesToBeUpdated.add(gBucket.uploadFromStream(fName, streamToUploadFrom));
                    }

                    ++completed;
                    reportProgress(view, completed, pageSize);
                }
            } catch (Exception ex) {
                error = describeError(ex);
            }

            if (isCanceled) {
                error = "Operation was canceled.";
            }

            final String safeError = error;

            display.asyncExec(() -> {
                unregisterOperation(view);

                if (view.isDisposed()) {
                    return;
                }

                // The callback queries the database on the UI thread to turn each uploaded id into
                // a view entry; ids that can no longer be found are skipped.
                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);

                GridFsEntry fBackUp = null;

                for(ObjectId oId : filesToBeUpdated) {
                    GridFSFile newFile = gBucket.find(new Document("_id", oId)).first();
                    if(newFile == null) continue;

                    GridFsEntry newFileEntry = GridFsEntry.fromGridFsFile(newFile);

                    if(fBackUp == null) {
                        fBackUp = newFileEntry;
                    }

                    // The entry and the overwrite flag are passed to the view for each upload that
                    // completed before any error or cancel.
                    view.addFileToPage(newFileEntry, overwrite);
                }

                if (!safeError.isEmpty()) {
                    MessageDialogs.showError(view.getShell(), "Add files", safeError);
                }

                // Only the first uploaded entry is selected, and it is null when nothing was
                // uploaded.
                view.selectFile(fBackUp);

                view.refreshView();
            });
        };

        Thread worker = new NamedThread(r, "GridFSViewController::writeWorker");
        registerOperation(view, worker);
        worker.start();
    }

    //splits a file name at its last dot into base name and extension (including the dot)
    private static Pair<String, String> splitExtension(String filename) {
        String name;
        String ext;
        // The split uses the last dot, and the extension keeps its dot: "archive.tar.gz" gives
        // "archive.tar" and ".gz", a name without a dot gives an empty extension, and ".bashrc"
        // gives an empty base name.
        int idx = filename.lastIndexOf('.');
        if(idx == -1) {
            name = filename;
            ext = "";
        } else {
            name = filename.substring(0, idx);
            ext = filename.substring(idx);
        }

        return new Pair<>(name, ext);
    }
    /**
     * Downloads one file into a new temporary file on the worker thread and opens it with the
     * desktop's associated program.
     */
    public void openFile(Connection3 c, String databaseName, String collectionName, FileView view, GridFsEntry file) {

        Display display = view.getDisplay();
        Pair<String,String> filenameData = splitExtension(file.getName());
        String filename = filenameData.getFirst();
        String extension = filenameData.getSecond();

        Runnable r = () -> {
            String error = "";
            boolean isCanceled = false;

            try {
                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);

                GridFSFile foundFile = gBucket.find(new Document("_id", file.getId())).first();

                if (foundFile == null) {
                    error = "Could not find " + file.getName();
                } else {
                    // The fixed prefix keeps the temp-file prefix at three or more characters,
                    // which createTempFile requires, even for an empty name. The extension is the
                    // suffix, so the desktop can choose a program by extension; an empty extension
                    // gives a temp name with no suffix.
                    String outFilename = NameSanitizer.sanitizeFileName("studio3t" + filename);
                    File outFile = File.createTempFile(outFilename, extension);
                    FileOutputStream streamToDownloadTo = new FileOutputStream(outFile);
                    gBucket.downloadToStream(foundFile.getId(), streamToDownloadTo);
                    streamToDownloadTo.close();

                    // The interrupt flag is checked only after the download, so cancelling stops
                    // the launch but the temporary file is still written.
                    if (Thread.currentThread().isInterrupted()) {
                        isCanceled = true;
                    } else {
                        Program.launch(outFile.getAbsolutePath());
                    }
                }
            } catch (Exception ex) {
                error = describeError(ex);
            }

            if (isCanceled) {
                error = "Operation was canceled.";
            }

            final String safeError = error;

            display.asyncExec(() -> {
                unregisterOperation(view);

                if (view.isDisposed()) {
                    return;
                }

                if (!safeError.isEmpty()) {
                    MessageDialogs.showError(view.getShell(), "Open file", safeError);
                }

                view.refreshView();
            });
        };

        Thread worker = new NamedThread(r, "GridFSViewController::writeWorker");
        registerOperation(view, worker);
        worker.start();

    }

    /**
     * Renames the stored file by id on a worker thread; on success the in-memory entry is updated,
     * not reloaded from the database.
     */
    public void renameFile(Connection3 c, String databaseName, String collectionName, FileView view, GridFsEntry gridFsEntry, String newName) {

        Display display = view.getDisplay();

        Runnable r = () -> {
            String error = "";
            try {
                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);
                GridFSFile foundFile = gBucket.find(new Document("_id", gridFsEntry.getId())).first();

                if (foundFile == null) {
                    error = "Could not find " + gridFsEntry.getName() + " in GridFS.\nPlease refresh your view.";
                } else {
                    // The rename uses the id fetched from the database, so only that one file
                    // changes even when others share its old name.
                    gBucket.rename(foundFile.getId(), newName);
                }
            } catch (Exception ex) {
                error = describeError(ex);
            }

            final String safeError = error;

            display.asyncExec(() -> {
                unregisterOperation(view);

                if (view.isDisposed()) {
                    return;
                }

                if (safeError.isEmpty()) {
                    // The local entry changes only after the database rename has succeeded.
                    gridFsEntry.setName(newName);
                    view.clearFiles();
                } else {
                    MessageDialogs.showError(view.getShell(), "Rename file", safeError);
                }

                view.refreshView();

            });
        };

        Thread worker = new NamedThread(r, "GridFSViewController::writeWorker");
        registerOperation(view, worker);
        worker.start();
    }

    /**
     * Returns false when the JSON cannot be parsed, before any thread starts; otherwise it returns
     * true at once, and the outcome is shown later in the UI callback.
     */
    public boolean updateMetadata(Connection3 c, String databaseName, String collectionName, FileView view, GridFsEntry gridFsEntry, String jsonString) {

        Display display = view.getDisplay();

        ExtendedJsonParser parser = new ExtendedJsonParser();

        DocumentField2 metaAST;
        try {
            metaAST = parser.parseSimple(jsonString, false);
        } catch (ParseException2 ex) {
            return false;
        }

        // The parsed tree is turned into a Document here on the calling thread; the tree itself is
        // kept for the view entry after the update.
        Document metaDoc = DocumentConverter.toDocument(metaAST);
        metaAST.setIdFieldName("_id");

        Runnable r = () -> {
            String error = "";

            try {
                GridFSBucket gBucket = getBucket(c, databaseName, collectionName);
                Document q = new Document("_id", gridFsEntry.getId());

                GridFSFile foundFile = gBucket.find().first();
                // The update goes through the plain "<bucket>.files" collection, whose documents
                // hold each file's metadata field.
                MongoCollection col = c.getClient().getDatabase(databaseName).getCollection(collectionName + ".files");
                Document gridFsDoc = (Document) col.find(q).first();

                // The update is skipped with an error message if either lookup finds nothing.
                if (foundFile == null || gridFsDoc == null) {
                    error = "Could not find " + gridFsEntry.getName() + " in GridFS.\nPlease refresh your view.";
                } else {
                    // Updates.set replaces the whole metadata field with the new document, so
                    // fields missing from the JSON are removed.
                    col.updateOne(Filters.eq("_id", gridFsEntry.getId()), Updates.set("metadata", metaDoc));
                }

            } catch (Exception ex) {
                error = describeError(ex);
            }

            final String safeError = error;

            display.asyncExec(() -> {
                unregisterOperation(view);

                if (view.isDisposed()) {
                    return;
                }

                if (safeError.isEmpty()) {
                    gridFsEntry.setInvalid(false);
                    // JSON that TextUtils2.isEmptyJson treats as empty clears the entry's metadata
                    // to null; otherwise the parsed tree is stored on it.
                    gridFsEntry.setMetadata(TextUtils2.isEmptyJson(jsonString) ? null : metaAST);
                    view.clearFiles();
                } else {
                    MessageDialogs.showError(view.getShell(), "Update file", safeError);
                }

                view.refreshView();

            });
        };


        Thread worker = new NamedThread(r, "GridFSViewController::writeWorker");
        registerOperation(view, worker);
        worker.start();

        return true;
    }

    /**
     * The order of the checks matters: MongoSocketException and MongoInterruptedException both
     * extend MongoException, so testing MongoException first would hide them. Interruptions are
     * logged at info level, and other failures at error level.
     */
    private String describeError(Exception ex) {
        String error;
        if (ex instanceof MongoSocketException) {
            error = "Connection error!";
            Logger.error(error);
            Logger.error(ex.getMessage());
        } else if (ex instanceof MongoInterruptedException) {
            error = "Operation interrupted!";
            Logger.info(error);
            Logger.info(ex.getMessage());
        } else if (ex instanceof MongoException) {
            error = "Database error:\n" + ex.getMessage();
            Logger.error(error);
        } else if (ex instanceof IllegalStateException) {
            error = "An unexpected error occurred:\n" + ex.getMessage();
            Logger.error(error);
            Logger.error(ex);
        } else {
            error = "An error occurred while accessing the database:\n" + ex.getMessage();
            Logger.error(error);
            Logger.error(ex);
        }

        return error;
    }
    /**
     * collectionName is the bucket name, so the driver uses "<name>.files" and "<name>.chunks",
     * the same files collection that countFiles and updateMetadata query directly.
     */
    private GridFSBucket getBucket(Connection3 c, String databaseName, String collectionName) {
        return GridFSBuckets.create(c.getDatabase(databaseName), collectionName);
    }
}
