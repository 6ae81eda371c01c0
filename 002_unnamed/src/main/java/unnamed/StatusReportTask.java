package unnamed;

import java.util.TimerTask;

class StatusReportTask extends TimerTask {
    private final NaviPage owner;

    private StatusReportTask(NaviPage owner) {
        this.owner = owner;
    }

    public void run() {
        AppState.session.logger.post("w:gudrerut");
    }

    StatusReportTask(NaviPage owner, EmptyTypeA tag) {
        this(owner);
    }
}
