package app.license.moas;

/**
 * A reply of the MOAS licence server: an ErrorResponse or a SuccessResponse.
 */
public interface MoasResponse {
}
