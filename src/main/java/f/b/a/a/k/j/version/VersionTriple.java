package f.b.a.a.k.j.version;

/**
 * Version triple = a representation of a major, minor and patch version number
 *
 */
public class VersionTriple{


    public VersionTriple(int major, int minor, int patch)
    {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
    public int major;
    public int minor;
    public int patch;
}
