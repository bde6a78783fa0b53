/*
 * Job entry point that starts AutoSyncService each time the scheduler runs the job.
 */
package org.ralnorix.app.android.digisis.broadcustreceiver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent intent = new Intent(this, AutoSyncService.class);
        startService(intent);
        Log.v("DigiSIS Job Scheduler", "Job started.");
        // True tells the scheduler the work is still going on after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.v("DigiSIS Job Scheduler", "Job ended.");
        // False asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
