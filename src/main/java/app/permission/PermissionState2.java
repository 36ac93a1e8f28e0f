package app.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts with an empty raw list and both flags false until a request is made and answered.
 */
public class PermissionState2 {

	public List<String> permissions = new ArrayList<String>();

	public boolean granted = false;

	public boolean requested = false;


}
