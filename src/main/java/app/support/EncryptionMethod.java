package app.support;

public enum EncryptionMethod {

    EM_UNKNOWN,
    EM_DES;    // Data Encryption Standard
}
