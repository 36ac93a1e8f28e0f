package app.license.moas;

/**
 * Modes in which an instance of <code>ActivationStore</code> works.
 */

public enum ActivationMode
{
    MODE_INVALID,
    MODE_GETACTIVATIONCODE,
    MODE_FINDPRODUCT;
}
