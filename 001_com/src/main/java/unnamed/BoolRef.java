package unnamed;

public final class BoolRef implements UiEvent {
	
	public boolean value;
	
    public final Class getClassRef() {
    	// class reference is resolved once and cached
    	Class class1 = bk.cachedClass;
        if(class1 == null) {
            try {
                class1 = bk.cachedClass = Class.forName("bk");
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
