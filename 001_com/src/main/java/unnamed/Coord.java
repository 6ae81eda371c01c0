package unnamed;

public final class Coord implements UiEvent {

    public final Class getType() {
        // class reference is resolved once and cached
        Class class1 = PointerHandler.cachedClass;
        if(class1 == null) {
            try {
                class1 = PointerHandler.cachedClass = Class.forName("unnamed.PointerHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return class1;
    }

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x;
    public int y;
}
