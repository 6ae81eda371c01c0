/*
 * Timer task posting one fixed message to the session's voice prompt bus on each run.
 */
package unnamed;

import java.util.TimerTask;

class StatusReportTask extends TimerTask {
    private final NaviPage owner;

    StatusReportTask(NaviPage owner) {
        this.owner = owner;
    }

    public void run() {
        AppState.session.voicePrompts.post("w:gudrerut");
    }
}
