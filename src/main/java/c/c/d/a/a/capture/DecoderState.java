/*
 * Handler phases: waiting, decoding, result found, stopped.
 */
package c.c.d.a.a.capture;

public enum DecoderState {
	WAITING, RUNNING, DONE, STOPPED;

}
