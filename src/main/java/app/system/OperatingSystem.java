package app.system;

/**
 * Operating systems SystemEnvironment can report; Unknown is used when no check matches.
 */
public enum OperatingSystem {
    Windows,
    Linux,
    Mac,        // MacOSX
    Unknown
}
