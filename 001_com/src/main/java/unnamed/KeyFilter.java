package unnamed;

public interface KeyFilter {
    boolean matches(int keyCode);
}
