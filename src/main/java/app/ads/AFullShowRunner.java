/*
 * Runs on the UI thread and shows the interstitial with the manager, activity and context held by
 * its AFullShowTask.
 */
package app.ads;

class AFullShowRunner implements Runnable {
    final AFullShowTask task;

    AFullShowRunner(AFullShowTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.adManager.showFullScreen(task.activity, task.context);
    }
}
