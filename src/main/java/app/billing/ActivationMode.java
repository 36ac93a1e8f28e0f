/*
 * Mode carried by an ActivationRequest; validateLicense issues Auto requests.
 */
package app.billing;

public enum ActivationMode
{
  Auto,

  Activation;
}
