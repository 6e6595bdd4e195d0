/*
 * Re-sends the report records that the local database lists as not yet reported. startRetryReports
 * starts the service with its private action. onHandleIntent then runs retryReports on the
 * IntentService worker thread, which reads the pending ReportModel list from DatabaseManager and
 * hands each record, in list order, to PhoneNetwoker.retryReportModel.
 */
package com.cyrelin.business.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.model.element.ReportModel;
import com.cyrelin.business.network.worker.PhoneNetwoker;

import java.util.List;

public class UploadReportService extends IntentService {
    /**
     * A single networker instance, reused for every model in each retry pass.
     */
    private PhoneNetwoker netwoker = new PhoneNetwoker();

    private static final String ACTION_RETRY_REPORTS = "com.cyrelin.client.service.action.FOO";

    /**
     * Static entry point that builds the intent with ACTION_RETRY_REPORTS, the only action
     * onHandleIntent acts on.
     */
    public static void startRetryReports(Context context) {
        Intent intent = new Intent(context, UploadReportService.class);
        intent.setAction(ACTION_RETRY_REPORTS);
        context.startService(intent);
    }

    public UploadReportService() {
        super("UploadReportService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        // A null intent or any action other than ACTION_RETRY_REPORTS does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_RETRY_REPORTS.equals(action)) {
                retryReports();
            }
        }
    }

    private void retryReports() {
        List<ReportModel> reportModels =
            DatabaseManager.getInstance(this).getUnReportInfoList();
        // An empty pending list makes no network calls.
        for (ReportModel model : reportModels) {
            netwoker.retryReportModel(model);
        }
    }
}
