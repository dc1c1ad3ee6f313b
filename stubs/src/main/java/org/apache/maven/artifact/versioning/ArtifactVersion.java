// Stand-in for maven-artifact's ArtifactVersion (library not served here): the version of a mod as FML reports it.
package org.apache.maven.artifact.versioning;

public interface ArtifactVersion extends Comparable<ArtifactVersion> {
    int getMajorVersion();

    int getMinorVersion();

    int getIncrementalVersion();
}
