/*
 * Export sink that runs every operation of a reschema over each source document and fans the
 * results out to one exporter per target collection, while writing operation log text to a file.
 * Calls go open, then write once per document, then finish and close. open opens every collection
 * exporter and the log file, and close closes them and ends the log with a closing line. Per
 * document, each target collection starts from one empty document. Operations run in list order,
 * each consuming the current documents of its target collection and adding what it produces to the
 * buffers of collections that have exporters.
 */
package t3.eldanex.gui.reschema;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField2;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.export.sink.ExportSink;
import t3.utils.export.sink.ProgressReporter;
import t3.eldanex.gui.transform.DocumentsByCollection;
import t3.eldanex.gui.transform.Operation;

public class ExportWriter implements ExportSink {
    private Map<CollectionRef, DocumentExporterToCollection> writers;
    private List<Operation> changes;
    private File file;
    private PrintWriter printWriter;


    public ExportWriter(Map<CollectionRef, DocumentExporterToCollection> writers,
                        List<Operation> changes,
                         File file) {
        this.writers = writers;
        this.changes = changes;
        this.file = file;
    }

    @Override
    public void open() {
        for (Map.Entry<CollectionRef, DocumentExporterToCollection> e : writers.entrySet()) {
            e.getValue().open();
        }

        // If the log file cannot be opened, printWriter stays null, and both the log lambda in
        // write and the closing line in close skip it, so the export goes on without a log.
        try {
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        } catch (IOException e) {
            Logger.error("Failed to write to export log");
        }
    }

    @Override
    public void write(DocumentField2 doc, ProgressReporter reporter) {
        // apply each operation to the buffered documents of its target collection,
        // collecting the produced documents per collection before writing them
        Map<CollectionRef, List<DocumentField2>> buffers = new HashMap<>();
        // Only collections with an exporter get a buffer, and each starts with one empty document
        // so the first operation on that collection has a target document to fill.
        for (Map.Entry<CollectionRef, DocumentExporterToCollection> e : writers.entrySet()) {
            List<DocumentField2> buffer = new ArrayList<>();
            buffer.add(new DocumentField2()); // initial document is empty
            buffers.put(e.getKey(), buffer);
        }

        for (Operation change : changes) {
            CollectionRef target = change.getTargetCollection();
            List<DocumentField2> documentsForTarget = buffers.get(target);
            // The target's buffer is swapped for an empty list before applying, so the operation's
            // outputs replace its inputs. For example, a buffer of one empty document passed
            // through an operation that yields one document for this target ends as that single
            // document, ready for the next operation on the same collection.
            buffers.put(target, new ArrayList<>());

            for (DocumentField2 currentTarget : documentsForTarget) {
                DocumentsByCollection newDocs = change.apply(currentTarget,
                        doc, s -> {
                            if (printWriter != null) {
                                printWriter.println(s);
                            }
                        });

                for (Map.Entry<CollectionRef, List<DocumentField2>> rs : ((Map<CollectionRef, List<DocumentField2>>) newDocs.getDocuments()).entrySet()) {
                    List<DocumentField2> exportBuffer = buffers.get(rs.getKey());
                    // Documents produced for a collection without an exporter are dropped.
                    if (exportBuffer != null)
                        exportBuffer.addAll(rs.getValue());
                }
            }
        }

        // Writing starts only after all operations have run, so each exporter receives the final
        // documents of its collection for this source document.
        for (Map.Entry<CollectionRef, List<DocumentField2>> e : buffers.entrySet()) {
            DocumentExporterToCollection exporter = writers.get(e.getKey());
            for (DocumentField2 exportDoc : e.getValue()) {
                exporter.write(exportDoc, reporter);
            }
        }
    }

    @Override
    public void close() {
        for (Map.Entry<CollectionRef, DocumentExporterToCollection> e : writers.entrySet()) {
            e.getValue().close();
        }

        if (printWriter != null) {
            printWriter.println("Reschema finished.");
            printWriter.close();
        }
    }

    @Override
    public void finish(ProgressReporter reporter) {
        for (Map.Entry<CollectionRef, DocumentExporterToCollection> e : writers.entrySet()) {
            e.getValue().finish(reporter);
        }
    }
}
