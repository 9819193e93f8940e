// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

/** The minimum Samsung Pay versions per region, and API level comparison. */
public final class VersionTable {
    /** Rows of region code and minimum version (the version code divided by 100000); none here. */
    public final String[][] countryVersions = new String[0][];

    /** Whether the level is at most the supported one, comparing "major.minor" numerically. */
    public boolean isSdkVersionAvailable(String level, String supported) {
        String[] wanted = level.split("\\.");
        String[] offered = supported.split("\\.");
        for (int i = 0; i < Math.max(wanted.length, offered.length); i++) {
            int w = i < wanted.length ? Integer.parseInt(wanted[i]) : 0;
            int o = i < offered.length ? Integer.parseInt(offered[i]) : 0;
            if (w != o) {
                return w < o;
            }
        }
        return true;
    }
}
