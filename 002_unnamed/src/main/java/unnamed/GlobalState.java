/*
 * Declares no members, so it behaves exactly as AppState.
 */
package unnamed;

public class GlobalState extends AppState {
}
