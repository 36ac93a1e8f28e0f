package app.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions to request and whether Bluetooth and GPS must be on; the list starts empty and
 * both flags false.
 */
public class PermissionState2 {

	public List<String> permissions = new ArrayList<String>();

	public boolean bluetoothRequired = false;

	public boolean gpsRequired = false;


}
