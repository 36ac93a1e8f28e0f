/*
 * Events sent to clients: refresh from the shared handler, plus service connect and disconnect.
 */
package app.nfc.service;

/** public callback listener */

public interface ServiceCallback {
    void onRefresh();

    void onConnected();

    void onDisconnected();
}
