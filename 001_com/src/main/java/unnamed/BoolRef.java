package unnamed;

public final class BoolRef implements UiEvent {
	
	public boolean value;
	
    public final Class getType() {
    	// class reference is resolved once and cached
    	Class class1 = FocusHandler.cachedClass;
        if(class1 == null) {
            try {
                class1 = FocusHandler.cachedClass = Class.forName("unnamed.FocusHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return class1;
    }

    public BoolRef(boolean b) {
    	value = b;
    }
}
