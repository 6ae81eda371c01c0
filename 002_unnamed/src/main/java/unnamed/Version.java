/*
 * Parses a dotted version string into major, minor and patch numbers at construction time.
 */
package unnamed;

public class Version {
	
	private final String versionString;
	
	private int major = -1;
	
	private int minor = -1;
	
	private int patch = -1;
	
	public Version(String ver) {
		versionString = ver;
		parse();
	}

	/**
	 * A split with fewer than three parts throws IllegalArgumentException, and extra parts are
	 * ignored. A part that is not an integer is logged and leaves that number at -1: "2.x.5" gives
	 * major 2, minor -1 and patch 5.
	 */
	private void parse() {
		String[] vs = StringUtil.split(versionString, '.');
		if(vs.length >= 3) {
			try {
				this.major = Integer.parseInt(vs[0]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				this.minor = Integer.parseInt(vs[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				this.patch = Integer.parseInt(vs[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		else {
			throw new IllegalArgumentException("version error.");
		}
	}
	
	public int getMajor() {
		return this.major;
	}
	
	public int getMinor() {
		return this.minor;
	}
	
}
