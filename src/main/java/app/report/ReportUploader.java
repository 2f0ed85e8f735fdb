/*
 * Drains the report store in batches on the shared executor. Each batch reads the oldest rows and
 * sends every row not tagged "post" at once as its own GET, and each of those sends deletes its
 * own row. All "post" payloads are then joined through ReportManager.buildPayload into one POST,
 * and those rows are deleted only after it succeeds. Any failed send ends the batch and leaves the
 * remaining rows stored.
 */
package app.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import database.ReportDatabase;
import database.ReportRecord;
import util.ExecutorHolder;
import util.ReportEncoder;

/**
 * Sends stored rows, oldest first, up to ReportManager.maxBatchSize at a time: "get" rows one by
 * one as GET, "post" rows together as one POST body. Sent rows are deleted.
 */
public class ReportUploader {
    public final Context context;

    public ReportUploader(Context context) {
        this.context = context;
    }

    /**
     * Forced, it goes on until the store is empty or a send fails; otherwise it sends one batch.
     */
    public void upload(final boolean force) {
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Locking on the uploader keeps two queued uploads from reading and sending the
                // same rows at the same time.
                synchronized (ReportUploader.this) {
                    // The batch runs before force is checked, so a non-forced call always sends
                    // exactly one batch, whatever it returns.
                    while (uploadBatch() && force) {
                    }
                }
            }
        });
    }

    /** Returns true when a batch was sent in full and more rows may wait. */
    public boolean uploadBatch() {
        List<ReportRecord> records = ReportDatabase.getInstance().queryOldest(ReportManager.maxBatchSize);
        ArrayList<String> posts = new ArrayList<>();
        List<Long> postIds = new ArrayList<>();
        for (ReportRecord record : records) {
            String payload = ReportEncoder.decode(record.payload);
            // Any collector other than "post", null included, takes the GET route.
            if ("post".equals(record.collector)) {
                posts.add(payload);
                postIds.add(record.id);
            } else if (!new ReportSendTask(payload, ReportManager.MODE_GET, record.id).send()) {
                return false;
            }
        }
        if (!posts.isEmpty()) {
            String body = ReportManager.getInstance().buildPayload(posts);
            // Example: rows get, post, post give one GET, then one POST that carries both
            // payloads, then two deletes.
            if (!new ReportSendTask(body, ReportManager.MODE_POST, -1L).send()) {
                return false;
            }
            for (Long id : postIds) {
                ReportDatabase.getInstance().delete(id);
            }
        }
        // An empty query means the store is drained, which is what ends a forced loop.
        return !records.isEmpty();
    }
}
