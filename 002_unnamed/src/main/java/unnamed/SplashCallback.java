package unnamed;

/// Answer to the splash picture request: keeps the picture (store key splash_img), shown at the next start,
/// and its Last-Modified for the next If-Modified-Since.
class SplashCallback implements LoadCallback {
	private final SplashScreen owner;

	SplashCallback(SplashScreen owner) {
		this.owner = owner;
	}

	public void onError(int code, String message) {
	}

	public void onDone() {
	}

	public void onResponse(byte[] data, String lastModified) {
		try {
			SystemStore.getInstance().save("splash_img", data);
			if (lastModified != null) {
				SystemStore.getInstance().save("lastmodify_splash", lastModified.getBytes("utf-8"));
			}
		} catch (Exception e) {
		}
	}
}
