package unnamed;

/// Compares the remote version against the currently installed version to determine if an update is available.
public class VersionChecker {
    /// Current installed application version string.
    private String currentVersion;
    private String remoteVersion;

    public VersionChecker(final String remoteVersion) {
        this.currentVersion = "1.0.4";
        this.remoteVersion = null;
        this.remoteVersion = remoteVersion;
    }

    public byte compareVersion() {
        final Version current = new Version(this.currentVersion);
        final Version remote = new Version(this.remoteVersion);
        // Returns 2 when the remote major is higher, or the major is the same and the minor is
        // ahead by 5 or more. Returns 1 when the minor is ahead by 1 to 4, and 0 otherwise. E.g.
        // same major, minors 0 and 3 give 1; minors 0 and 5 give 2.
        if (remote.getMajor() <= current.getMajor()
                && (remote.getMajor() != current.getMajor() || remote.getMinor() - current.getMinor() < 5)) {
            if (remote.getMajor() == current.getMajor() && remote.getMinor() - current.getMinor() < 5
                    && remote.getMinor() - current.getMinor() > 0) {
                return 1;
            }
            return 0;
        } else {
            return 2;
        }
    }
}
