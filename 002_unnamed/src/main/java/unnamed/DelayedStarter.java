/*
 * Thread that waits about 700 ms on its own monitor, ignoring interruption, then passes the midlet
 * to MainMidlet.launch.
 */
package unnamed;

import com.MainMidlet;

public final class DelayedStarter extends Thread {
   private final MainMidlet midlet;

   public DelayedStarter(MainMidlet midlet) {
      this.midlet = midlet;
   }

   public synchronized void run() {
      // short pause before launching
      try {
         this.wait(700L);
      } catch (InterruptedException e) {
         ;
      }

      MainMidlet.launch(this.midlet);
   }
}
