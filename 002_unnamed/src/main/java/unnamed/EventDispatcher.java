package unnamed;

class EventDispatcher {
    Session owner;

    public EventDispatcher(Session owner) {
        this.owner = owner;
    }

    public void cancel() {
        this.owner.locationService.stop();
    }
    
    public void dispatch(LocationUpdate state) {
        EventWrapper evt = new EventWrapper(state);
        if (state.type == 2) {
			this.owner.connectionManager.enqueue(evt);
        }
        if (state.location.coordSystem != 0) {
            this.owner.trackingSession.record(state.location.secondaryValue);           
        } else {
            this.owner.trackingSession.record(state.location.primaryValue);
        }
        this.owner.trackingSession.record((-state.location.offsetMillis / 1000));
        this.owner.trackingSession.commit();
        this.owner.locationService.onLocation(state);
    }
}
