/*
 * Shows an NFC tag read through a background service and returns its ID and user data to the
 * calling activity. onCreate starts and binds NFCService, registers a listener and prepares
 * foreground dispatch. Each onResume hands the tag from the current intent to nfcServiceHelper,
 * together with a ReaderConfig built from preferences. Service callbacks then redraw the screen
 * through updateUi, which shows status, technologies, ID and a hex dump per slice, and vibrates
 * when the status changes. finishScan returns the result, either from the Accept button or
 * automatically when the tag kind needs no confirmation. If the service is not connected on the
 * first resume, the read is deferred until onConnected.
 */
package com.milerio.android.nfcscanner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.support.StringUtils;

import app.mlkit.plugin.NfcScannerKeys;
import app.nfc.ByteSlice;
import app.nfc.CommStatus;
import app.nfc.CommandState;
import app.nfc.LedState;
import app.nfc.NfcHelper;
import app.nfc.NfcSettings;
import app.nfc.NfcTagReader;
import app.nfc.ReaderConfig;
import app.nfc.ResponseBuffer;
import app.nfc.prefs.Outcome;
import app.nfc.prefs.ResetOnCancelListener;
import app.nfc.prefs.WirelessSettingsClickListener;
import app.nfc.service.NfcServiceManager;
import app.nfc.service.ServiceCallback;
import app.nfc.tech.IsoDepTechnology;
import app.nfc.tech.NdefTechnology;
import app.nfc.tech.NfcATechnology;
import app.nfc.tech.NfcBTechnology;
import app.nfc.tech.NfcFTechnology;
import app.nfc.tech.NfcVTechnology;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.nfcscanner.service.NFCService;
import com.milerio.android.nfcscanner.service.ServiceNotConnectedException;

import java.util.List;

public class NFCReaderActivity extends Activity implements ServiceCallback {
    private static final String			LOG_TAG	= "NFCReaderActivity";

    /**
     * Obtained in onCreate; read by the formatting and acceptance checks and by readTagFromIntent.
     */
    public NfcSettings nfcSettings;

    /**
     * Filled in onCreate. updateUi shows exactly one of defaultView and splashView: the splash
     * while there is no tag object, the default view once there is one.
     */
    public ScrollView defaultView;
    public TextView splashView;
    public TextView statusView;
    public TextView techListView;
    public TextView tagIdView;
    public TextView dataView;
    public TextView detailsView;
    public Button acceptButton;

    /**
     * Null on devices without NFC, so every use checks it first.
     */
    public NfcAdapter                 nfcAdapter	     = null;
    /**
     * Targets this activity with SINGLE_TOP, so a tag found during foreground dispatch reaches
     * onNewIntent of this instance instead of starting a new one.
     */
    public PendingIntent              pendingIntent	 = null;

    /**
     * All tag objects and settings pass through this helper. Its calls can throw
     * ServiceNotConnectedException, which callers here turn into a deferred read or an internal
     * error message.
     */
    public final NfcServiceManager	nfcServiceHelper	= new NfcServiceManager(this, this);

    /**
     * Default colour of the status view, captured in onCreate and used to undo the red and green
     * status colours.
     */
    public static int defaultTextColor;

    /**
     * Set by onResume and cleared by the first focus gain after it, so the adapter check runs once
     * per resume.
     */
    public boolean resumed = false;
    /**
     * True from onCreate, with or without saved state, until the service first connects.
     */
    public boolean freshLaunch = false;
    /**
     * Set when onResume could not read during a fresh launch; onConnected consumes it.
     */
    public boolean pendingScan = false;

    /**
     * Connection flag and status from the previous updateUi call. They are compared with the
     * current ones so that vibration fires once per change, not on every refresh.
     */
    public boolean lastConnected = false;
    public CommStatus lastStatus = CommStatus.COMMSTAT_INIT;

    /** Flag to indicate that an alert dialog is currently open */
    public AlertDialog	adapterDisabledDialog  = null;

    @Override
	public void onConnected() {
    	freshLaunch = false; // conclude fresh launch now
    	
		// The flag is cleared before the read so that the read deferred by onResume runs only
		// once.
		if (pendingScan) {
			pendingScan = false;
			try {
				readTagFromIntent();
			} catch (ServiceNotConnectedException e) {
				showInternalError();
			}
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onRefresh() {
		// Called by the service whenever the tag state should be redrawn.
		try {
			updateUi();
		} catch (ServiceNotConnectedException e) {
			showInternalError();
		}
	}

    /**
     * Finishes the activity.
     * 
     * @param accepted
     *            true, if the tag/user data shall be returned as scan result, false if this was called, for
     *            example, due to the back button press
     * @param command
     *            command state object from which the tag/user data will be retrieved if accepted is true
     */
    public final void finishScan(boolean accepted, CommandState command) {
		// Replaces the service's tag object with an empty NfcTagReader. A missing connection is
		// ignored because the activity finishes regardless.
		try {
			nfcServiceHelper.setTagObject(new NfcTagReader());
		} catch (ServiceNotConnectedException e) {
			// ignore
		}

		// Sends the STOP_SERVICE action to NFCService on every finish, whether the tag was
		// accepted or not.
		Intent stopIntent = new Intent(nfcServiceHelper.context, NFCService.class);
		stopIntent.setAction("com.milerio.android.nfc.STOP_SERVICE");
		nfcServiceHelper.context.startService(stopIntent);

        if (accepted) {
            Intent result = new Intent();
            // formatTagId and formatUserData return null when there is no payload or no buffer, so
            // either extra may be null.
            result.putExtra("SCAN_RESULT_TAG", formatTagId(command));
            result.putExtra("SCAN_RESULT_USERDATA", formatUserData(command));

            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_OK);
        }

        finish();
    }

    /**
     * Sends the scan result if the tag can be accepted. Otherwise only logs a message.
     * 
     * @param command command state object from which the tag/user data will be retrieved
     */
    public final void acceptTag(CommandState command) {
        // isFinishing stops a second finishScan when auto-accept and a button click, or two
        // refreshes, both reach this point.
        if (!isFinishing()) {
        	if (canAccept(command)) {
        		finishScan(true, command);
        	} else {
        		Log.d(LOG_TAG, "Why is Accept not disabled??????????????????");
        	}
        }
    }

    public final void updateUi() throws ServiceNotConnectedException {
    	// A null tag object means nothing has been read yet; the else branch then shows the
    	// splash.
    	CommandState command = nfcServiceHelper.getTagObject();
    	
    	if (command != null) {
    		defaultView.setVisibility(View.VISIBLE);
    		splashView.setVisibility(View.GONE);
    		
    		// True when either the status or the connected flag differs from the previous refresh.
    		boolean stateChanged = (lastStatus != command.status) || (lastConnected != command.active);
    		
    		Outcome vibrateOutcome = Outcome.FAILURE;
    		
        	/* set the status text and colour */
        	switch(command.status) {
        	
        	// While the tag is still connected in INIT, the status text is left as it was.
        	case COMMSTAT_INIT:       // ready for use; no comm has taken place, yet
        		if (!command.active) {
            		statusView.setText(R.string.nfcscanner_commstat_init_disconnected);
            		statusView.setTextColor(defaultTextColor);
        		}
        		break;
        		
        	// Vibrates only while the tag is connected, and only on the refresh where this state
        	// first appears.
        	case COMMSTAT_WRONG_TECH: // tag doesn't support the required technology
        		// Vibration for WRONG_TECH state while tag connected
        		if (command.active) {
        			statusView.setText(R.string.nfcscanner_commstat_wrong_tech_connected);
        			statusView.setTextColor(Color.RED);
        			if (stateChanged) {
        				vibrateOnResult(vibrateOutcome);
        			}
        		} else {
        			statusView.setText(R.string.nfcscanner_commstat_wrong_tech_disconnected);
        			statusView.setTextColor(Color.RED);
        		}
        		break;
        		
        	// The transceiving state never vibrates.
        	case COMMSTAT_TRANSCEIVING: // transceive method has been called
        		statusView.setText(R.string.nfcscanner_commstat_transceiving);
        		statusView.setTextColor(Color.GREEN);
        		break;
        		
        	case COMMSTAT_OK:         // last action completed successfully
        		// The success vibration fires once, on the first refresh that shows a connected
        		// tag with OK.
        		if (command.active) {
            		statusView.setText(R.string.nfcscanner_commstat_ok_connected);
            		statusView.setTextColor(Color.GREEN);
            		if (stateChanged) {
            			vibrateOnResult(Outcome.SUCCESS);
            		}
        		} else {
            		statusView.setText(R.string.nfcscanner_commstat_ok_disconnected);
            		statusView.setTextColor(defaultTextColor);
        		}
        		break;
        		
        	case COMMSTAT_FAILED:     // last action failed, retry not successful
        		// Vibration for FAILED state
        		statusView.setText(R.string.nfcscanner_commstat_failed);
        		statusView.setTextColor(Color.RED);
        		// Skipping the vibration after DATA_INVALID means a read that goes DATA_INVALID
        		// and then FAILED vibrates only once.
        		if (command.active && stateChanged && (lastStatus != CommStatus.COMMSTAT_DATA_INVALID)) {
            		vibrateOnResult(vibrateOutcome);
        		}
        		break;
        		
        	case COMMSTAT_DATA_INVALID: // tag response data invalid
        		// Vibration for DATA_INVALID state
        		statusView.setText(R.string.nfcscanner_commstat_data_invalid);
        		statusView.setTextColor(Color.RED);
        		if (command.active && stateChanged) {
            		vibrateOnResult(vibrateOutcome);
        		}
        		break;
        	}
        	
        	// Stored after the switch, so the next call compares against this refresh.
        	lastConnected = command.active;
        	lastStatus = command.status;

        	String tagId = this.formatTagId(command);
        	String userData = this.formatUserData(command);
        	
        	StringBuilder sb = new StringBuilder();
        	// One technology name per line. trim drops the last newline, and a null list gives
        	// empty text.
        	String[] techList = command.techList;
        	if (techList != null) {
        		for (String t : techList) {
        			sb.append(t).append("\n");
        		}
        	}
        	
        	String techs = sb.toString().trim();
        	ResponseBuffer rb = command.buffer;

        	StringBuilder details = new StringBuilder();
        	if (rb != null) {
        		boolean grouped = isGroupHex(command);
        		boolean reversed = isReverseUserData(command);

        		// When reversed, the slices are walked from the last to the first. For example,
        		// with 3 items startIdx visits 2, 1, 0; otherwise it visits 0, 1, 2.
        		int startIdx = reversed ? (rb.items.size()-1) : 0;
        		for (int i = 0; i < rb.items.size(); i++) {
        			ByteSlice bs = rb.items.get(startIdx);
        			sb = new StringBuilder();

        			// Bytes of the backing array that lie outside the slice are shown in
        			// parentheses, before and after it.
        			byte[] before = null;
        			if (bs.offset > 0) {
        				before = new byte[bs.offset];
        				System.arraycopy(bs.bytes, 0, before, 0, bs.offset);
        			}

        			byte[] data = bs.copyBytes();

        			byte[] after = null;
        			// For example, with bytes.length 8, offset 2 and length 4: before holds 2
        			// bytes, data holds 4, and copyLen is 8 - 2 - 4 = 2.
        			int copyLen = bs.bytes.length - bs.offset - bs.length;
        			if (copyLen > 0) {
        				after = new byte[copyLen];
        				System.arraycopy(bs.bytes, bs.offset + bs.length, after, 0, after.length);
        			}
        			
        			// before and after are fresh arrays, so reversing them leaves bs.bytes
        			// untouched.
        			if (reversed) {
        				if (before != null) {
            				NfcHelper.reverseBytes(before);
        				}
        				NfcHelper.reverseBytes(data);
        				if (after != null) {
            				NfcHelper.reverseBytes(after);
        				}
        			}

        			if (bs.ints != null) {
        				// Each int is cast to byte, so only its low 8 bits reach toHex; for
        				// example, 259 becomes 3. One int prints as [x], two as [x..y].
        				sb.append("[").append(NfcHelper.toHex((byte) bs.ints[0]));
        				if (bs.ints.length == 2) {
        					sb.append("..").append(NfcHelper.toHex((byte) bs.ints[1]));
        				}
        				sb.append("]");
        				sb.append("   ");
        			}

        			// The reversed order prints after first and before last, so the line reads as
        			// the whole backing array reversed.
        			if (reversed) {
        				if (after != null) {
            				sb.append("(").append(NfcHelper.toHexString(after, grouped)).append(")").append(grouped ? " " : "");
        				}
        				sb.append(NfcHelper.toHexString(data, grouped));
        				if (before != null) {
        					sb.append(grouped ? " " : "");
            				sb.append("(").append(NfcHelper.toHexString(before, grouped)).append(")");
        				}
        			} else {
        				if (before != null) {
            				sb.append("(").append(NfcHelper.toHexString(before, grouped)).append(")").append(grouped ? " " : "");
        				}
        				sb.append(NfcHelper.toHexString(data, grouped));
        				if (after != null) {
            				sb.append(grouped ? " " : "");
            				sb.append("(").append(NfcHelper.toHexString(after, grouped)).append(")");
        				}
        			}

        			sb.append("   ");
        			// The text column covers only the slice bytes, not the parenthesised parts.
        			// Zero bytes show as a middle dot, so the column keeps one character per byte.
        			StringBuilder ascii = new StringBuilder();
        			for (byte b: data) {
        				ascii.append(b != 0 ? ((char) b) : '\u00b7');
        			}
        			sb.append("|").append(ascii.toString()).append("|");
        			sb.append("\n");

        			details.append(sb.toString());
        			startIdx += reversed ? (-1) : 1;
        		}
        	}
        	
        	String info = details.toString();
        	techListView.setText(techs);
        	tagIdView.setText(tagId);
        	dataView.setText(userData);
        	detailsView.setText(info);
    	} else {
    		defaultView.setVisibility(View.GONE);
    		splashView.setVisibility(View.VISIBLE);
    	}
    	// canAccept(null) is false, so the button stays disabled while the splash is shown.
    	boolean allowToAccept = canAccept(command);
    	acceptButton.setEnabled(allowToAccept);
    	
    	// accept automatically if no confirmation is needed for this tag type
    	if ( isNfcV(command) ? !nfcSettings.isVConfirmNeeded() :
    		isOtherTag(command) && !nfcSettings.isOtherConfirmNeeded() ) {
    		
	        // The ternary decides by tag kind. An NfcV tag is accepted automatically when V
	        // confirmation is off, and a listed other kind when other confirmation is off. A null
	        // or unlisted tag never is, and canAccept must hold as well.
	        if (allowToAccept) {
	        	acceptTag(command);
	        }
    	}
    }


    /**
     * Returns null without a command or payload. Whether the ID is reversed, and whether the hex
     * is grouped, are looked up per tag kind with separate keys for NfcV and the other kinds.
     */
    public final String formatTagId(CommandState command) {
        String out = null;
        if (command != null) {
            byte[] tagId = command.payload;
            if (tagId != null) {
            	boolean reversed = false;
            	if (isNfcV(command)) {
            		reversed = StringUtils.getBoolean(nfcSettings.context,
            				R.bool.nfcscanner_default_nfc_v_reverse_uid, nfcSettings.prefs,
            				NfcScannerKeys.nfcKey("NFC_V_REVERSE_UID"));
            	} else {
            		if (isOtherTag(command)) {
                		reversed = StringUtils.getBoolean(nfcSettings.context,
                				R.bool.nfcscanner_default_nfc_other_reverse_tagid, nfcSettings.prefs,
                				NfcScannerKeys.nfcKey("NFC_OTHER_REVERSE_TAGID"));
            		}
            	}
                out = reversed ? NfcHelper.toReversedHexString(tagId, isGroupHex(command)) : NfcHelper.toHexString(tagId, isGroupHex(command));
            }
        }
        return out;
    }

    /**
     * Joins the bytes of all slices into one array and formats it as hex. It returns null when
     * there is no buffer or the item list is empty.
     */
    public final String formatUserData(CommandState command) {
        String out = null;
        if (command != null) {
            ResponseBuffer rb = command.buffer;
            if (rb != null) {
            	byte[] raw = null;
            	List<ByteSlice> items = rb.items;
            	if (items != null && items.size() != 0) {
            		if (rb.items.size() == 1) {
            			raw = rb.items.get(0).copyBytes();
            		} else {
            			// rb.count is taken as the total length of all slices. A smaller count
            			// makes arraycopy throw; a larger one leaves trailing zero bytes in the
            			// output.
            			raw = new byte[rb.count];
            			int pos = 0;
            			for (int i = 0; i < rb.items.size(); i++) {
            				byte[] tmp = rb.items.get(i).copyBytes();
            				System.arraycopy(tmp, 0, raw, pos, tmp.length);
                        	pos += tmp.length;
            			}
            		}
            	}
            	
            	if (raw != null) {
					out = (isReverseUserData(command) ? NfcHelper.toReversedHexString(raw, isGroupHex(command))
							: NfcHelper.toHexString(raw, isGroupHex(command)));
				}
            }
        }
        return out;
    }

    /**
     * Only NfcV tags can have their user data reversed; every other kind returns false.
     */
    public final boolean isReverseUserData(CommandState command) {
    	boolean ret = false;
    	if (isNfcV(command)) {
    		ret = StringUtils.getBoolean(nfcSettings.context,
    				R.bool.nfcscanner_default_nfc_v_reverse_user_data, nfcSettings.prefs,
    				NfcScannerKeys.nfcKey("NFC_V_REVERSE_USER_DATA"));
    	} else {
    		if (isOtherTag(command)) {
    			// user data of other tags is never reversed
    		}
    	}
    	return ret;
	}


	/**
	 * NfcV and the other listed kinds read separate preferences; unlisted or null tags get false.
	 */
	public final boolean isGroupHex(CommandState command) {
    	boolean ret = false;
    	if (isNfcV(command)) {
    		ret = StringUtils.getBoolean(nfcSettings.context,
    				R.bool.nfcscanner_default_nfc_v_group_hex, nfcSettings.prefs,
    				NfcScannerKeys.nfcKey("NFC_V_GROUP_HEX"));
    	} else {
    		if (isOtherTag(command)) {
        		ret = StringUtils.getBoolean(nfcSettings.context,
        				R.bool.nfcscanner_default_nfc_other_group_hex, nfcSettings.prefs,
        				NfcScannerKeys.nfcKey("NFC_OTHER_GROUP_HEX"));
    		}
    	}
    	return ret;
	}


	/**
	 * A tag is acceptable when it is non-null and not WRONG_TECH, and two settings are met. If
	 * sending the ID is on, a payload must exist. For NfcV with a positive block length, the
	 * buffer must exist and the status must be OK.
	 */
	public final boolean canAccept(CommandState command) {
    	boolean ret = (command != null) && (command.status != CommStatus.COMMSTAT_WRONG_TECH);
    	if (ret) {
        	boolean sendTagId = false;
        	if (isNfcV(command)) {
        		sendTagId = StringUtils.getBoolean(nfcSettings.context,
        				R.bool.nfcscanner_default_nfc_v_send_uid, nfcSettings.prefs,
        				NfcScannerKeys.nfcKey("NFC_V_SEND_UID"));
        	} else {
        		if (isOtherTag(command)) {
            		sendTagId = StringUtils.getBoolean(nfcSettings.context,
            				R.bool.nfcscanner_default_nfc_other_send_tagid, nfcSettings.prefs,
            				NfcScannerKeys.nfcKey("NFC_OTHER_SEND_TAGID"));
        		}
        	}
        	if (sendTagId) {
        		ret = command.payload != null;
        	}
    	}
    	
    	if (ret) { 
        	boolean hasUserData = false;
        	if (isNfcV(command)) {
        		// A block length above zero means NfcV user data was requested, so the read must
        		// have completed with data.
        		int blocks = nfcSettings.getVDataBlockLength();
        		hasUserData = blocks > 0;
        	} else {
        		if (isOtherTag(command)) {
        			// no user data is required for other tags
        		}
        	}

        	if (hasUserData) {
        		ret = command.buffer != null && command.status == CommStatus.COMMSTAT_OK;
        	}
    	}

        return ret;
    }

    public final boolean isNfcV(CommandState command) {
    	// The tag kind is identified by comparing command.name with the technology class name.
    	return (command != null) && NfcVTechnology.getClassName().equals(command.name);
    }

    public final boolean isOtherTag(CommandState command) {
    	// Only these five technologies count as other tags; any other name matches neither check.
    	return (command != null) &&
    		(
    			NfcATechnology.getClassName().equals(command.name) ||
    			NfcBTechnology.getClassName().equals(command.name) ||
    			NfcFTechnology.getClassName().equals(command.name) ||
    			IsoDepTechnology.getClassName().equals(command.name) ||
    			NdefTechnology.getClassName().equals(command.name)
    		);
    }


	/**
	 * Only the status view changes; the other views keep their last content.
	 */
	public final void showInternalError() {
		Log.e(LOG_TAG, "INTERNAL ERROR");
		statusView.setText("INTERNAL ERROR");
		statusView.setTextColor(Color.RED);
	}

	/**
     * Performs the vibration when reading completes (succeeds or fails) depending on user configuration.
     * 
     * @param outcome success or outcome of the read process
     */
    public final void vibrateOnResult(Outcome outcome) {
    	// the vibration mode is the stored NFC_VIBRATE value; OFF if it is no valid mode
    	String vibrateMode = nfcSettings.prefs.getString(NfcScannerKeys.nfcKey("NFC_VIBRATE"),
    			getString(R.string.nfcscanner_default_nfc_vibrate));
    	// LedState.valueOf needs an exact constant name, so a null or unknown stored value leaves
    	// OFF, and OFF never vibrates.
    	LedState ledState = LedState.OFF;
    	if (vibrateMode != null) {
    		try {
    			ledState = LedState.valueOf(vibrateMode);
    		} catch (IllegalArgumentException e) {
    			// keep OFF
    		}
    	}
    	boolean vibrate = false;
    	
    	// SUCCESS vibrates on success only, FAILURE on failure only, ON always, OFF never.
    	switch(ledState) {
		case SUCCESS:
			vibrate = (outcome == Outcome.SUCCESS);
			break;
		case FAILURE:
			vibrate = (outcome == Outcome.FAILURE);
			break;
		case ON:
			vibrate = true;
			break;
    	}
    	
        if (vibrate) {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null) {
                // A failure gives a 100 ms pulse, a success a longer 500 ms one.
                switch (outcome) {
                case FAILURE:
                    v.vibrate(100);
                    break;
                case SUCCESS:
                    v.vibrate(500);
                    break;
                }
            }
        }
    }

    public final void readTagFromIntent() throws ServiceNotConnectedException {
        // Only the three NFC discovery actions build a reader. Any other intent, such as the
        // launch intent, just refreshes the screen.
        String action = getIntent().getAction();
        NfcTagReader tag = null;
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ) {
            tag = new NfcTagReader(getIntent());
        }
        if (tag != null) {
        	Log.d(LOG_TAG, "tag intent received...!");

        	ReaderConfig cfg = new ReaderConfig();
        	cfg.sleepMillis = 250;
        	cfg.otherTagsEnabled = nfcSettings.isOtherEnabled();
        	cfg.nfcVEnabled = nfcSettings.isVEnabled();

        	String value;
        	// The default start block comes from a string resource. An empty stored value falls
        	// back to it, and a non-numeric value makes parseInt throw NumberFormatException.
        	int defStart = Integer.parseInt(nfcSettings.context.getString(R.string.nfcscanner_default_nfc_v_data_block_start));
        	value = nfcSettings.prefs.getString(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_START"), String.valueOf(defStart));
        	cfg.startBlock = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : defStart;
        	// The same block length that canAccept uses to decide whether user data is required.
        	cfg.blockCount = nfcSettings.getVDataBlockLength();
        	cfg.addressFlag = StringUtils.getBoolean(nfcSettings.context,
        			R.bool.nfcscanner_default_nfc_v_address_flag, nfcSettings.prefs,
        			NfcScannerKeys.nfcKey("NFC_V_ADDRESS_FLAG"));
        	// These fields take their values from keys with different names: hasLengthByte from
        	// NFC_V_OPTION_FLAG, extendedAddress from NFC_V_MULTI_BLOCK_READ.
        	cfg.hasLengthByte = StringUtils.getBoolean(nfcSettings.context,
        			R.bool.nfcscanner_default_nfc_v_option_flag, nfcSettings.prefs,
        			NfcScannerKeys.nfcKey("NFC_V_OPTION_FLAG"));
        	cfg.extendedAddress = StringUtils.getBoolean(nfcSettings.context,
        			R.bool.nfcscanner_default_nfc_v_multi_block_read, nfcSettings.prefs,
        			NfcScannerKeys.nfcKey("NFC_V_MULTI_BLOCK_READ"));

        	// Tag and settings are set under one lock on this activity, so code synchronizing on
        	// it sees them together. The settings go first: the hand-over already decides by them.
        	synchronized (this) {
        		nfcServiceHelper.applySettings(cfg);
        		nfcServiceHelper.setTagObject(tag);
        	}
        }
        // Runs even when no tag was read, so the splash and button state are refreshed too; it can
        // throw ServiceNotConnectedException as well.
        updateUi();
    }

    /**
     * Event handler for accept button
     * 
     * @param target target button
     */
    public void onAcceptClick(View target) {
    	CommandState command;
		try {
			// The tag object is fetched at click time, so the accept check sees the current state.
			command = nfcServiceHelper.getTagObject();
	    	acceptTag(command);
		} catch (ServiceNotConnectedException e) {
			showInternalError();
		}
    }

    /**
     * Event handler for back button
     */
    @Override
    public void onBackPressed() {
    	// A null command is fine here because finishScan reads it only when accepted.
    	finishScan(false, null);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(LOG_TAG, "onCreate()");

		setContentView(R.layout.activity_nfcreader);


		// Uses the application context, so the shared settings object holds no reference to this
		// activity.
		nfcSettings = NfcSettings.getInstance(this.getApplicationContext());
		
		defaultView = (ScrollView) findViewById(R.id.viewDefault);
		splashView = (TextView) findViewById(R.id.viewSplash);
		statusView = (TextView) findViewById(R.id.txtStatus);
		techListView = (TextView) findViewById(R.id.txtTechList);
		tagIdView = (TextView) findViewById(R.id.txtTagId);
		dataView = (TextView) findViewById(R.id.txtData);
		detailsView = (TextView) findViewById(R.id.txtDetails);
		acceptButton = (Button) findViewById(R.id.btnAccept);

		defaultView.setVisibility(View.GONE);
		splashView.setVisibility(View.VISIBLE);
		
		// The Accept button is shown only if an enabled tag kind requires confirmation; otherwise
		// accepting is automatic.
		boolean expectVData = nfcSettings.isVEnabled() && nfcSettings.isVConfirmNeeded();
		boolean expectOtherData = nfcSettings.isOtherEnabled() && nfcSettings.isOtherConfirmNeeded();
		
		if (expectVData || expectOtherData) {
			acceptButton.setVisibility(View.VISIBLE);
		} else {
			acceptButton.setVisibility(View.GONE);
		}
		// Stays disabled until updateUi finds an acceptable tag.
		acceptButton.setEnabled(false);
		
		defaultTextColor = statusView.getTextColors().getDefaultColor();

        // Without NFC hardware the splash shows a notice instead, and getDefaultAdapter returns
        // null.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
        	splashView.setText(R.string.nfcscanner_alert_hardware_unavailable);
        }

        /* also after a re-creation such as a rotation, reads wait until the new bind connects */
        freshLaunch = true;
        pendingScan = false;

        /* start the NFC service, register the listener and bind to the service */
        Intent startIntent = new Intent(nfcServiceHelper.context, NFCService.class);
        // The service is started as well as bound, so it keeps running after unbinding; finishScan
        // stops it.
        nfcServiceHelper.context.startService(startIntent);
        // Changes to the shared static listener list lock the handler, matching onDestroy.
        synchronized (NfcServiceManager.handler) {
        	NfcServiceManager.handler.listeners.add(nfcServiceHelper.listener);
        }
        Intent bindIntent = new Intent(nfcServiceHelper.context, NFCService.class);
        nfcServiceHelper.context.bindService(bindIntent, nfcServiceHelper.connection, Context.BIND_AUTO_CREATE);
        // Lets onDestroy unbind only if this instance bound.
        nfcServiceHelper.bound = true;

		/* get the default NFC adapter, null if there is none */
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// FLAG_MUTABLE is required because NFC foreground dispatch adds the tag extras to this
		// intent.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				PendingIntent.FLAG_MUTABLE);
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy()");
		// Unbinds and removes the listener only if this instance bound.
		if (nfcServiceHelper.bound) {
			synchronized (NfcServiceManager.handler) {
				NfcServiceManager.handler.listeners.remove(nfcServiceHelper.listener);
			}
			nfcServiceHelper.context.unbindService(nfcServiceHelper.connection);
			nfcServiceHelper.bound = false;
			// unbindService reports no disconnect, so the stopped service is dropped here
			NfcServiceManager.service = null;
		}
		super.onDestroy();
	}


	@Override
	public void onNewIntent(Intent intent) {
		// Without setIntent, getIntent would keep returning the launch intent. With it, the
		// onResume that follows reads the new tag.
		setIntent(intent);
	}


	@Override
	public void onPause() {
		if (nfcAdapter != null) {
			// Foreground dispatch must be turned off while the activity is still in the
			// foreground.
			nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		
		resumed = true;

		if (nfcAdapter != null) {
			// With null filters and tech lists, every tag goes to this activity while it is in
			// front.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}

		// Every resume reads the current intent again, including one already handled before a
		// pause.
		try {
			readTagFromIntent();
		} catch (ServiceNotConnectedException e) {
			// During a fresh launch the service may not be bound yet, so the read waits for
			// onConnected; later failures show an internal error.
			if(freshLaunch){
				pendingScan = true;
			} else {
				showInternalError();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (resumed) { // ignore multiple callbacks for focus gained
				resumed = false;
				/* Check to see that the Adapter is enabled */
				if ((nfcAdapter != null) && !nfcAdapter.isEnabled() && (adapterDisabledDialog == null)) {
					// The dialog appears only when an adapter exists but is disabled and no dialog
					// is currently held.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.nfcscanner_dialog_adapter_disabled_title);
					builder.setMessage(R.string.nfcscanner_dialog_adapter_disabled_message);
					builder.setPositiveButton(R.string.nfcscanner_dialog_adapter_disabled_ok,
							new WirelessSettingsClickListener(this));
					builder.setOnCancelListener(new ResetOnCancelListener(this));
					// While this field is non-null, later focus gains do not open another dialog.
					adapterDisabledDialog = builder.show();
				}
			}
		}
	}


}
