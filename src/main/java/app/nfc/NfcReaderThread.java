/*
 * Drives one NFC tag through connecting, reading and connection checks in a background loop, and
 * mirrors each outcome into tagHandler for the NFC service. setTagObject is called from another
 * thread to hand in a tag: it closes an active connection, resets the handler when the tag id
 * changed, raises pending and picks IDLE or CONNECT. run then moves CONNECT to READ for NfcV tags
 * with a positive blockCount, or to CHECK_CONNECTION otherwise, reads bytes through readData, and
 * drops to IDLE once the connection is gone. Settings are read only through copies of config, and
 * a step that reports a change ends with notifyListener posting a message to the service handler.
 */
package app.nfc;

import android.nfc.tech.TagTechnology;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.nfc.tech.IsoDepTechnology;
import app.nfc.tech.NdefTechnology;
import app.nfc.tech.NfcATechnology;
import app.nfc.tech.NfcBTechnology;
import app.nfc.tech.NfcFTechnology;
import app.nfc.tech.NfcTechnology;
import app.nfc.tech.NfcVTechnology;

import com.milerio.android.nfcscanner.service.NFCService;

import java.io.IOException;
import java.util.Arrays;

/**
 * Polls one tag through the ReaderState steps. Each step and each hand-over via setTagObject runs
 * under this object's lock.
 */
public class NfcReaderThread extends Thread {
    
    /**
     * Tag being worked on; the field is final and only updated through setTag, and its technology
     * is what connect, close and readData act on.
     */
    public final NfcTagReader tagInfo;

    /**
     * Shared result for the service, holding the active flag, status and read buffer; the boolean
     * results of its setters are OR-ed into notifyNeeded, so a true return triggers a
     * notification.
     */
    public final CommandState tagHandler;
    
    /**
     * Must be an NFCService when non-null, because notifyListener casts it; any other type throws
     * ClassCastException there.
     */
    public final NfcClient listener;
    
    /**
     * Next step for run; written by setTagObject and committed by run at the end of each pass,
     * both while holding this object's lock.
     */
    public ReaderState state;
    
    /**
     * Read here only through copyConfig; each call takes its own snapshot, so two checks in one
     * pass can see different values if config changes between them.
     */
    public ReaderConfig config;
    
    /**
     * {@code true} only if {@link #setTagObject(NfcTagReader)} has been called, but thread has not processed the update yet.
     */
    public boolean pending;
    
    /**
     * Records whether tagHandler was active when setTagObject last ran, taken before closeTag
     * clears the flag; a failed CONNECT falls back to IDLE only when this is false and pending is
     * still set.
     */
    public boolean wasConnected;
    
    /**
     * listener is assigned before setTagObject, so a notification raised by this first hand-over
     * already reaches it; the initial state is whatever setTagObject picks for an empty reader.
     */
    public NfcReaderThread(NfcClient listener) {
        this.tagInfo = new NfcTagReader();
        this.tagHandler = new CommandState(null, null, null);
        this.state = ReaderState.IDLE;
        this.config = new ReaderConfig();
        this.listener = listener;
        setTagObject(new NfcTagReader());
    }
    
    /**
     * Copies under the lock so a snapshot never mixes fields from before and after an update made
     * under the same lock; the lock is reentrant, so callers inside setTagObject or run can use
     * it.
     */
    public ReaderConfig copyConfig() {
        synchronized (this) {
            return new ReaderConfig(this.config);
        }
    }
    
    /**
     * NfcV is governed by nfcVEnabled, every other technology by otherTagsEnabled; null is never
     * usable.
     */
    public final boolean canUseTech(NfcTechnology tech) {
        if (tech == null) {
            return false;
        }
        
        ReaderConfig cfg = copyConfig();
        
        if (tech instanceof NfcVTechnology) {
            return cfg.nfcVEnabled;
        } else {
            return cfg.otherTagsEnabled;
        }
    }
    
    /**
     * Only NfcV tags with a positive blockCount are data tags; with blockCount 0 an NfcV tag is
     * just connected and then watched in CHECK_CONNECTION.
     */
    public final boolean isDataTech(NfcTechnology tech) {
        if (tech == null) {
            return false;
        }
        
        ReaderConfig cfg = copyConfig();
        
        if (tech instanceof NfcVTechnology) {
            if (cfg.blockCount > 0) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * After a successful close it returns the handler's setActive(false) result; with no
     * technology or a failing close it logs and returns false, leaving the active flag as it was.
     */
    public final synchronized boolean closeTag() {
    	try {
			if (this.tagInfo.technology == null) {
				throw new IOException("Provided technologies not supported.");
			} else {
				this.tagInfo.technology.close();
			}
			
			return this.tagHandler.setActive(false);
		} catch (IOException e) {
			Log.e("NFCThread", "closeTag() FAILED");
			return false;
		}
    }
    
    /**
     * Posts a Message with what 1 and both args 0; the handler field is read while holding the
     * service's lock, and nothing is sent when it is null.
     */
    public final void notifyListener() {
    	if (this.listener != null) {
    		NFCService service = (NFCService) this.listener;
    		
    		synchronized (service) {
    			Handler handler = service.handler;
    			if (handler != null) {
    				Message message = Message.obtain(null, 1, 0, 0);
    				handler.sendMessage(message);
    			}
			}
    	} else {
    		Log.d("NFCThread", "m_listener == null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    	}
    }
    
    /**
     * Uses one raw read or multiple single reads.
     * 
     * @return response buffer, or {@code null} if nothing was read
     * @throws IOException in case of an IO error
     */
    public final ResponseBuffer readData(NfcTechnology tech) throws IOException {
    	// A null technology and every type except NfcV give null; READ dereferences the result
    	// only for NfcV, which always gets a buffer or an exception.
    	if (tech == null) {
    	    return null;
            }

        // only NfcV tags are read, the other technologies yield no data
        if (tech instanceof NfcATechnology) {
        } else if (tech instanceof NfcBTechnology) {
        } else if (tech instanceof NfcFTechnology) {
        } else if (tech instanceof NfcVTechnology) {
            NfcVTechnology techV = (NfcVTechnology) tech;
            int startBlock;
            int numBlocks;
            boolean extendedAddress;
            int skipBlocks;
            boolean addressed;
            ResponseBuffer buffer;

            ReaderConfig cfg = copyConfig();

            startBlock = cfg.startBlock;
            numBlocks = cfg.blockCount;
            addressed = cfg.addressFlag;
            // skipBlocks is 1 when each response carries a length byte; that byte is skipped
            // together with the one leading response byte at every offset below.
            skipBlocks = cfg.hasLengthByte ? 1 : 0;
            extendedAddress = cfg.extendedAddress;

            // Set before the first transceive so the probe already uses the configured addressing.
            techV.addressed = addressed;
            
            buffer = new ResponseBuffer();
            // Here startBlock and numBlocks act as a byte offset and a byte count; endBlock is the
            // inclusive last byte.
            final int endBlock = startBlock + numBlocks - 1;
            byte[] command;
            byte[] data;

            // Probe read of block 0 alone; its length minus the leading byte and the optional
            // length byte gives the block size, and this response is reused whenever block 0 is
            // part of the range.
            data = techV.transceive(techV.buildCommand(0, 1, extendedAddress, skipBlocks != 0));
            final int blockSize = data.length - skipBlocks - 1;

            int start = 0;
            int count = 1;

            // Example: blockSize 4, startBlock 6, numBlocks 5 give endBlock 10, start 1, count 2
            // and offset 2 in block 1. Without data bytes in the probe, count stays 1.
            if (blockSize > 0) {
                // start is the block holding the first requested byte; after the modulo,
                // startBlock is the offset inside that block.
                start = (startBlock / blockSize);
                count = (endBlock / blockSize) - start + 1;
                startBlock %= blockSize;
            }

            if (extendedAddress) {
                // Trace: with a length byte and count 2, skip is 2 and the slice starts at 2 + 1 +
                // startBlock.
                int skip = skipBlocks != 0 ? count : 1;

                // A second transceive is needed only when the range goes past block 0; otherwise
                // the probe response already holds the bytes.
                if (start != 0 || count != 1) {
                    command = techV.buildCommand(start, count, true, skipBlocks != 0);
                    data = techV.transceive(command);
                }

                // One slice, labelled with its first and last block, takes exactly numBlocks bytes
                // from the computed offset.
                ByteSlice res = new ByteSlice(new int[] { start, start + count - 1 }, data, skip + skipBlocks + startBlock, numBlocks);
                buffer.items.add(res);
                buffer.count += res.length;
            } else {
                // One transceive per block, except block 0, whose probe response is reused.
                for (int i = 0; i < count; ++i) {
                    int idx = start + i;
                    if (idx != 0) {
                        command = techV.buildCommand(idx, 1, false, skipBlocks != 0);
                        data = techV.transceive(command);
                    }
                    if (i == 0) {
                        // First block runs from the in-block offset to the block end, capped at
                        // numBlocks; with the example above that is 4 - 2 = 2 bytes.
                        int len = blockSize - startBlock;
                        if (numBlocks < len) {
                            len = numBlocks;
                        }
                        ByteSlice res = new ByteSlice(new int[] { i }, data, 1 + skipBlocks + startBlock, len);
                        buffer.items.add(res);
                        buffer.count += res.length;
                    } else if (i == count - 1) {
                        // Last block ends at endBlock's byte, e.g. 1 + 10 % 4 = 3 bytes, so 2 + 3
                        // = 5 = numBlocks; when count is 1 this branch is skipped and the
                        // first-block cap alone bounds the length.
                        int len = 1 + (endBlock % blockSize);
                        ByteSlice res = new ByteSlice(new int[] { i }, data, 1 + skipBlocks, len);
                        buffer.items.add(res);
                        buffer.count += res.length;
                    } else {
                        // Middle blocks use the three-argument ByteSlice, starting after the
                        // leading bytes with no explicit length.
                        ByteSlice res = new ByteSlice(new int[] { i }, data, 1 + skipBlocks);
                        buffer.items.add(res);
                        buffer.count += res.length;
                    }
                }
            }
            // buffer.count is the sum of the slice lengths; READ accepts the buffer only when it
            // equals blockCount.
            return buffer;
        } else if (tech instanceof IsoDepTechnology) {
        } else if (tech instanceof NdefTechnology) {
        }
        
        return null;
    }
    
    public void setTagObject(NfcTagReader tag) {
        synchronized (this) {
            Log.d("NFCThread", "setTagObject() -- " + (tag.tag != null ? NfcHelper.toHexString(tag.tag.getId(), false) : "null"));

            boolean notifyNeeded = false;

            // Captured before closeTag below changes the active flag.
            wasConnected = this.tagHandler.active;

            // Consumed by the next pass of run, which clears it whatever step it performs.
            pending = true;

            if (wasConnected) {
                // An open connection is closed on every hand-over, so CONNECT starts from a closed
                // technology even for the same tag.
                if ( closeTag() ) {
                    notifyNeeded = true;
                }
            }

            boolean isNewTag = false;

            // The same Tag object or equal ids both count as unchanged; Arrays.equals treats two
            // null ids as equal, so a swap from one id-less reader to another is not a new tag.
            if (!(this.tagInfo.tag == tag.tag || Arrays.equals(this.tagInfo.getId(), tag.getId()))) {
                Log.d("NFCThread", "NEW TAG!!!!!!!!!!!!!!!!!!!!!!!!");

                isNewTag = true;
                notifyNeeded = true;

                // der Tag (oder dessen UID) hat sich geaendert -> neuer Tag?
                this.tagInfo.setTag(tag.tag);

                // The reset gets the tech list, the technology name and the id, each null when the
                // new reader lacks it.
                this.tagHandler.reset(tag.tag != null ? tag.tag.getTechList() : null, tag.technology != null ? tag.technology.getName() : null, tag.getId());
            }

            NfcTechnology tech = this.tagInfo.technology;

            if (!isDataTech(tech)) {
                // Without a data technology the stored buffer is cleared so no stale bytes stay
                // visible.
                if ( (this.tagHandler.setBuffer(null)) || (notifyNeeded) ) {
                    notifyNeeded = true;
                }
            }

            if (!canUseTech(tech)) {
                // The assignment inside the comparison stores WRONG_TECH and yields true only when
                // the previous status differed.
                boolean statusChanged = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_WRONG_TECH));

                if ( (statusChanged) || (notifyNeeded) ) {
                    notifyNeeded = true;
                }
            }

            // With no technology there is nothing to connect, so the handler goes inactive and the
            // loop idles.
            if (tech == null) {
                boolean statusChanged = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_WRONG_TECH));

                if ( (statusChanged) || (notifyNeeded) ) {
                    notifyNeeded = true;
                }

                if ( (this.tagHandler.setActive(false)) || (notifyNeeded) ) {
                    notifyNeeded = true;
                }

                this.state = ReaderState.IDLE;

                Log.d("NFCThread", "tech not supported --> IDLE");

            } else {
                // Active is set only for a new tag; for the same tag it is cleared here and
                // CONNECT sets it again once the connection succeeds.
                if ( (this.tagHandler.setActive(isNewTag)) || (notifyNeeded) ) {
                    notifyNeeded = true;
                }

                this.state = ReaderState.CONNECT;

                Log.d("NFCThread", "tech supported --> CONNECT");
            }

            // Unlike run, this notifies while still holding the lock.
            if (notifyNeeded) {
                notifyListener();
            }
        }
    }

    @Override
    public void run() {        
        while (true) {
            boolean notifyNeeded = false;
            
            // Each pass holds the lock only for its step; the sleep below runs outside it, so
            // setTagObject can get in between passes.
            synchronized (this) {
            	
            	ResponseBuffer buffer = null;

            	// the state is kept unless a case below changes it
            	ReaderState nextState = this.state;
            	
                switch (this.state) {                    
                    case CONNECT:
                        // vor dem connect schliessen
                        try {
                            Log.d("NFCThread", "CONNECT -- close()");
                            this.tagInfo.close();
                            
                            Log.d("NFCThread", "CONNECT -- connect()");
                            this.tagInfo.connect();
                            
                            NfcTechnology tech = this.tagInfo.technology;
                            
                            // Right after a hand-over of a usable data tag, the handler is reset
                            // again from the freshly connected tag before reading starts.
                            if (canUseTech(tech) && isDataTech(tech) && pending) {
                                this.tagHandler.reset(this.tagInfo.tag != null ? this.tagInfo.tag.getTechList() : null, this.tagInfo.technology != null ? this.tagInfo.technology.getName() : null, this.tagInfo.getId());
                                notifyNeeded = true;
                            }

                            // The setter stands before || so it always runs; written the other way
                            // round, a true notifyNeeded would skip the call.
                            notifyNeeded = this.tagHandler.setActive(true) || notifyNeeded;                            
                            
                            if (canUseTech(tech)) {
                                if (isDataTech(tech)) {
                                    nextState = ReaderState.READ;
                                    notifyNeeded = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_TRANSCEIVING)) || notifyNeeded;
                                    
                                    Log.d("NFCThread", "connection established --> READ");
                                } else {
                                    nextState = ReaderState.CHECK_CONNECTION;
                                    notifyNeeded = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_OK)) || notifyNeeded;
                                    
                                    Log.d("NFCThread", "connection established --> CHECK CONNECTION");
                                }
                            } else {
                                nextState = ReaderState.CHECK_CONNECTION;
                                notifyNeeded = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_WRONG_TECH)) || notifyNeeded;
                                
                                Log.d("NFCThread", "connection established --> CHECK CONNECTION");
                            }
                        } catch (IOException e) {
                            // A failed connect keeps CONNECT and retries next pass, except right
                            // after a hand-over of a tag that was not connected before, which
                            // drops to IDLE.
                            if (pending && !wasConnected) {
                                nextState = ReaderState.IDLE;
                            }
                            
                            notifyNeeded = this.tagHandler.setActive(false) || notifyNeeded;
                            
                            Log.d("NFCThread", "CONNECT -- failed");
                        } catch (IllegalStateException e) {
                            // IllegalStateException ends the attempt: handler inactive and IDLE,
                            // with no retry.
                            notifyNeeded = this.tagHandler.setActive(false) || notifyNeeded;

                            nextState = ReaderState.IDLE;

                            Log.e("NFCThread", "CONNECT -- " + e.getMessage());
                        }
                        
                        break;
                        
                    case CHECK_CONNECTION:
                        Log.d("NFCThread", "CHECK_CONNECTION");
                        
                        TagTechnology tech = this.tagInfo.technology;

                        // While connected the state stays CHECK_CONNECTION, so this check repeats
                        // every sleepMillis until the connection is lost.
                        if (tech == null || !tech.isConnected()) {
                            notifyNeeded = this.tagHandler.setActive(false);
                            
                            nextState = ReaderState.IDLE;
                            
                            Log.d("NFCThread", "connection lost --> IDLE");
                        } else {
                            if (this.tagHandler.setActive(true)) {
                            	notifyNeeded = true;
                            }
                        }
                        
                        break;

                    case READ:
                        try {
                            NfcTechnology techRead = this.tagInfo.technology;
                            buffer = readData(techRead);

                            boolean hasData = false;

                            if (techRead != null) {
                                ReaderConfig cfg = copyConfig();
                                
                                // Data counts as read only when the gathered byte count equals
                                // blockCount, e.g. blockCount 5 needs slices totalling 5 bytes.
                                if (techRead instanceof NfcVTechnology && buffer.count == cfg.blockCount) {
                                    hasData = true;
                                    notifyNeeded = this.tagHandler.setBuffer(buffer) || notifyNeeded;
                                }
                            }

                            if (!hasData) {
                                // Incomplete data is still stored, the status becomes DATA_INVALID
                                // and the state stays READ, so the read is retried next pass.
                                notifyNeeded = this.tagHandler.setBuffer(buffer) || notifyNeeded;

                                notifyNeeded = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_DATA_INVALID)) || notifyNeeded;

                                Log.d("NFCThread", "READ -- data invalid");
                            } else {
                                nextState = ReaderState.CHECK_CONNECTION;
                                
                                notifyNeeded = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_OK)) || notifyNeeded;
                                
                                Log.d("NFCThread", "data successfully read --> CHECK_CONNECTION");
                            }
                        } catch (IOException e) {
                            // After an IO error the read is not retried directly; CHECK_CONNECTION
                            // drops to IDLE if the connection is gone.
                            nextState = ReaderState.CHECK_CONNECTION;
                            
                            notifyNeeded = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_FAILED)) || notifyNeeded;
                            
                            Log.d("NFCThread", "READ -- failed");
                        } catch (IllegalStateException e) {
                            notifyNeeded = (this.tagHandler.status != (this.tagHandler.status = CommStatus.COMMSTAT_FAILED)) || notifyNeeded;

                            notifyNeeded = this.tagHandler.setActive(false) || notifyNeeded;

                            nextState = ReaderState.IDLE;

                            Log.d("NFCThread", "READ -- " + e.getMessage());
                        }

                        break;
                        
                    case IDLE:
                    default:
                        break;
                }
                
                // pending is cleared after any pass, so only the first pass after setTagObject
                // sees the hand-over.
                this.state = nextState;
                pending = false;
            }
            
            // Notified after the lock is released.
            if (notifyNeeded) {
                notifyListener();
            }
            
            try {
				// Config is copied again each pass, so a changed sleepMillis applies from the next
				// sleep; the default is 250 ms.
				Thread.sleep(copyConfig().sleepMillis);
            } catch (InterruptedException e) {
                // interruption ends the thread
                break;
            }
        }
        
        // Reached only through interruption; the tag is closed and the service notified if
        // closeTag returns true.
        if (closeTag()) {
            notifyListener();
        }
    }
}
