/*
 * Forwards each LocationUpdate from the owning Session. Type 2 updates are also wrapped and queued
 * with the connection manager. The car is placed at the end point when level is nonzero, otherwise
 * at the start point. The car angle is endIndex/1000 in integer division, so 45999 gives 45. The
 * tracking view refreshes before guidance receives the update.
 */
package unnamed;

class EventDispatcher {
    Session owner;

    public EventDispatcher(Session owner) {
        this.owner = owner;
    }

    public void cancel() {
        this.owner.guidance.pauseNavigation();
    }
    
    public void dispatch(LocationUpdate state) {
        EventWrapper evt = new EventWrapper(state);
        if (state.type == 2) {
			this.owner.connectionManager.addFix(evt);
        }
        if (state.location.level != 0) {
            this.owner.trackingSession.setCarPosition(state.location.end);           
        } else {
            this.owner.trackingSession.setCarPosition(state.location.start);
        }
        this.owner.trackingSession.setCarAngle((state.location.endIndex / 1000));
        this.owner.trackingSession.refresh();
        this.owner.guidance.onLocationUpdate(state);
    }
}
