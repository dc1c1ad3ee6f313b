// Stand-in for maven-artifact's DefaultArtifactVersion (library not served here): a dotted version string, compared by
// its numbers.
package org.apache.maven.artifact.versioning;

public class DefaultArtifactVersion implements ArtifactVersion {
    private final String version;
    private final int[] numbers = new int[3];

    public DefaultArtifactVersion(String version) {
        this.version = version;
        String[] parts = version.split("[.-]");
        for (int i = 0; i < numbers.length && i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException exception) {
                break;
            }
        }
    }

    @Override
    public int getMajorVersion() {
        return numbers[0];
    }

    @Override
    public int getMinorVersion() {
        return numbers[1];
    }

    @Override
    public int getIncrementalVersion() {
        return numbers[2];
    }

    /**
     * Only the three numbers are compared, so qualifiers are ignored: 1.0-SNAPSHOT equals 1.0
     * here, while maven-artifact orders the snapshot first.
     */
    @Override
    public int compareTo(ArtifactVersion other) {
        int major = Integer.compare(getMajorVersion(), other.getMajorVersion());
        int minor = Integer.compare(getMinorVersion(), other.getMinorVersion());
        return major != 0 ? major : minor != 0 ? minor : Integer.compare(getIncrementalVersion(), other.getIncrementalVersion());
    }

    @Override
    public String toString() {
        return version;
    }
}
