package unnamed;

/// Holder of the screen stack under the name the favourites use for their alerts
/// (set once by AppContext.init, with the AppState aliases).
public class ScreenManager {

    public static ScreenNavigator alerts;
}
