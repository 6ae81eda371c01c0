package unnamed;

class RouteCallback {
   Session session;

   public RouteCallback(Session session) {
      this.session = session;
   }

   public void refreshTracking() {
      this.session.trackingSession.getOverlay().setSegments(this.session.connectionManager.segments);
   }

   public void onResult(MapData result, int status) {
      if(status != 1) {
         this.session.routeService.cancel();
      }

      if(status == 3) {
         this.session.handler.onCancelled();
      } else if(status != 0) {
         this.session.handler.onError(status, "\u7481\uff04\u757b\u6fb6\u8fab\u89e61:WayPointLess,2:CalcRouteFailed,3:Cancel");
      } else {
         if(result != null) {
            this.session.trackingSession.getOverlay().setRoute(result.points, result.reversePoints);
            this.session.trackingSession.getOverlay().setSegments(result.segments);
            this.session.pollTimer.setPoints(result.points);
            if(this.session.view != null) {
               this.session.view.showRoute(result.segments, result.nodes);
            }
         }

         this.session.trackingSession.repaint();
         this.session.routeService.setRoute(result);
         if(this.session.routeService.isComplete()) {
            this.session.handler.onRouteFinished();
         } else {
            this.session.handler.onRouteReady();
         }
      }
   }

   public void reset() {
      this.session.trackingSession.getOverlay().setRoute(null, null);
      this.session.trackingSession.getOverlay().setSegments((RecordHeader[])null);
      this.session.trackingSession.repaint();
      this.session.pollTimer.setPoints((MapPoint[])null);
      this.session.routeService.clear();
      if(this.session.view != null) {
         this.session.view.showRoute(null, null);
      }

   }
}
