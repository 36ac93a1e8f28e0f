/*
 * Stages of a connection's request and response cycle, from no connection to a validated response.
 */
package app.billing;

public enum ConnectionState {
    
    NoConnection,
    
    RequestSent,
    
    ResponseReceived,

    ResponseValid 
}
