/*
 * Runs on the UI thread and shows the Adx interstitial with the manager, activity and context held
 * by its AdxFullShowTask.
 */
package app.ads;

class AdxFullShowRunner implements Runnable {
    final AdxFullShowTask task;

    AdxFullShowRunner(AdxFullShowTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.adManager.showAdxFullScreen(task.activity, task.context);
    }
}
