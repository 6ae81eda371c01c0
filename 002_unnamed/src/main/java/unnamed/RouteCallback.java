/*
 * Carries a route calculation result into a Session. onResult updates the tracking overlay, poll
 * timer, guidance and view, then reports to the session's handler, while reset clears that same
 * state. Any status other than 1 pauses navigation first. Status 3 reports a cancel, other nonzero
 * values report an error, and 0 applies the result.
 */
package unnamed;

class RouteCallback {
   Session session;

   public RouteCallback(Session session) {
      this.session = session;
   }

   public void start() {
      NavigationController.getInstance().setSession(this.session);
   }

   public void refreshTracking() {
      this.session.trackingSession.getOverlay().setBusNodes(this.session.connectionManager.getHeaders());
   }

   public void onResult(MapData result, int status) {
      if(status != 1) {
         this.session.guidance.pauseNavigation();
      }

      if(status == 3) {
         this.session.handler.onCancel();
      } else if(status != 0) {
         // Every nonzero status other than 3, including 1, reaches here and is passed with its
         // code.
         this.session.handler.onError(status, "\u7481\uff04\u757b\u6fb6\u8fab\u89e61:WayPointLess,2:CalcRouteFailed,3:Cancel");
      } else {
         // A null result still refreshes tracking and is passed on to guidance.onRouteChanged.
         if(result != null) {
            this.session.trackingSession.getOverlay().setRoutes(result.points, result.reversePoints);
            this.session.trackingSession.getOverlay().setBusNodes(result.segments);
            this.session.pollTimer.setPath(result.points);
            if(this.session.view != null) {
               this.session.view.onLoaded(result.segments, result.nodes);
            }
         }

         this.session.trackingSession.refresh();
         this.session.guidance.onRouteChanged(result);
         // Whether guidance reports completion decides if the handler receives onFinish or onStop.
         if(this.session.guidance.isComplete()) {
            this.session.handler.onFinish();
         } else {
            this.session.handler.onStop();
         }
      }
   }

   public void reset() {
      this.session.trackingSession.getOverlay().setRoutes(null, null);
      this.session.trackingSession.getOverlay().setBusNodes((RecordHeader[])null);
      this.session.trackingSession.refresh();
      this.session.pollTimer.setPath((MapPoint[])null);
      this.session.guidance.onTimer();
      if(this.session.view != null) {
         this.session.view.onLoaded(null, null);
      }

   }
}
