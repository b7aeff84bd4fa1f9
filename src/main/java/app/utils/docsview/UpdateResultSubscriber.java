/*
 * Collects the results of a reactive batch update and sums their modified counts into the view's
 * progress. It then hands the completion task to the UI thread with either the error or the total
 * modified count. On completion it also passes the source list, the target list and all gathered
 * results to batch data capture.
 */
package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Flow;

import app.capture.DataCapture;
import t3.utils.task.BaseTask;

class UpdateResultSubscriber implements Flow.Subscriber {

    final DocsViewListener view;
    final BaseTask callback;
    final MongoDocumentEditor helper;
    final List sourceList;
    final List targetList;
    final int batchSize;

    List results;
    private long modifiedCount;

    UpdateResultSubscriber(MongoDocumentEditor helper, DocsViewListener view, int batchSize, BaseTask callback, List sourceList, List targetList) {
        this.helper = helper;
        this.view = view;
        this.batchSize = batchSize;
        this.callback = callback;
        this.sourceList = sourceList;
        this.targetList = targetList;
        this.results = new ArrayList();
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        // Demand is unbounded, so every result is delivered without further requests.
        subscription.request(Long.MAX_VALUE);
    }

    public void accumulate(UpdateResult result) {
        // Progress is cumulative. For example, results that modify 3 and then 2 documents report 3
        // and then 5 against batchSize.
        modifiedCount += result.getModifiedCount();
        view.updateProgress(modifiedCount, batchSize);
        results.add(result);
    }

    @Override
    public void onError(Throwable throwable) {
        // On error, the results gathered so far are not sent to data capture.
        callback.setError(throwable);
        view.asyncExecOnUiThread(callback);
    }

    @Override
    public void onComplete() {
        callback.setProcessedCount(modifiedCount);
        view.asyncExecOnUiThread(callback);
        DataCapture.reportBatch(sourceList, targetList, results);
    }

    @Override
    public void onNext(Object result) {
        accumulate((UpdateResult) result);
    }

}
