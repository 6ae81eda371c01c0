package unnamed;

public final class Coord implements UiEvent {

    public final Class getClassRef() {
        // class reference is resolved once and cached
        Class class1 = n.cachedClass;
        if(class1 == null) {
            try {
                class1 = n.cachedClass = Class.forName("n");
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
