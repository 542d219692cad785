package de.drarerix.spa;

/**
 * Keys of the values that SPCredentials keeps. The first letter tells the type: s a String, b a
 * boolean.
 */
public enum SPCredentialKey {
    /** The tuning box's 8-digit serial. */
    sSERIAL,
    /** The flag to start Bluetooth LE, set once a serial is saved. */
    bSTARTBTLE
}
