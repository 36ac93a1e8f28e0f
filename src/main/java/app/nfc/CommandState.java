/*
 * Holds one command's name, payload, accepted tech list, status, active flag and response buffer.
 * reset returns it to COMMSTAT_INIT, inactive and with no buffer. The copy constructor shares the
 * other instance's arrays and buffer by reference.
 */
package app.nfc;

public class CommandState {
    public boolean active;
    public ResponseBuffer buffer;
    public String name;
    public byte[] payload;
    public CommStatus status;
    public String[] techList;

    public CommandState(CommandState other) {
        this.techList = other.techList;
        this.name = other.name;
        this.payload = other.payload;
        this.active = other.active;
        this.status = other.status;
        this.buffer = other.buffer;
    }

    public CommandState(String[] techList, String name, byte[] payload) {
        reset(techList, name, payload);
    }

    public void reset(String[] techList, String name, byte[] payload) {
        this.techList = techList;
        this.name = name;
        this.payload = payload;
        this.active = false;
        this.status = CommStatus.COMMSTAT_INIT;
        this.buffer = null;
    }

    /**
     * Returns true only when the new value differs from the old one.
     */
    public boolean setActive(boolean active) {
        boolean changed = this.active != active;
        this.active = active;
        return changed;
    }

    public boolean setBuffer(ResponseBuffer buffer) {
        // Compares by reference, so a distinct but equal buffer still counts as a change.
        boolean changed = this.buffer != buffer;
        this.buffer = buffer;
        return changed;
    }
}
