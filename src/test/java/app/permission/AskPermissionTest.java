/*
 * Walks the permission list screen: the manager opens AskPermissionsActivity, the list has one row
 * per entry of PermissionUtils.getPermissions(), checking a row requests that single permission,
 * and a granted result checks its box and records SET in PermissionStateStore. The "accept all"
 * button then requests every permission left ungranted.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.permission.AskPermissionsActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AskPermissionTest {

    @Test
    public void listRequestsRowsAndAllThatAreMissing() {
        Application app = RuntimeEnvironment.getApplication();
        // the manager lives as long as the process (one per Application here)
        AskPermissionManager.instance = null;
        // The same list backs the adapter, so its size and order give the expected row count and
        // the camera row index.
        List<PermissionItem> permissions = PermissionUtils.getPermissions();

        // the settings' entry opens the list (the keyboard's prompt leads there too: AppJobsTest)
        AskPermissionManager.getInstance(app, 0).openPermissionsActivity(app, null);
        Intent list = shadowOf(app).getNextStartedActivity();
        AskPermissionsActivity activity = Robolectric.buildActivity(AskPermissionsActivity.class, list).setup().get();
        assertEquals(permissions.size(), activity.getListView().getAdapter().getCount());

        // a row asks for its permission; granted, its box is checked
        int camera = 0;
        // Finds the camera row by scanning the list; without a camera entry the loop ends with an
        // index error.
        while (permissions.get(camera).permission != PermissionType.CAMERA) {
            camera++;
        }
        // The row view is built through the adapter directly, without the list laying it out.
        CheckBox box = (CheckBox) activity.adapter.getView(camera, null, activity.getListView())
                .findViewById(R.id.commons_permissions_checkbox);
        box.performClick();
        assertArrayEquals(new String[] {"android.permission.CAMERA"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // Delivers the grant result directly, as the system would after the request.
        activity.onRequestPermissionsResult(999900, new String[] {"android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Rebuilt from the adapter so the check reads the row as drawn after the result, not the
        // view clicked before.
        box = (CheckBox) activity.adapter.getView(camera, null, activity.getListView())
                .findViewById(R.id.commons_permissions_checkbox);
        assertTrue(box.isChecked());
        assertTrue(PermissionStateStore.instance.getState(PermissionType.CAMERA) == PermissionState.SET);

        // "accept all" asks for the ones still missing
        activity.acceptAllButton.performClick();
        // Expected request: every listed permission except the already granted camera, compared as
        // sets because the order is not fixed.
        Set<String> missing = new HashSet<>();
        for (PermissionItem item : permissions) {
            if (item.permission != PermissionType.CAMERA) {
                missing.add(item.permission.permissionName);
            }
        }
        assertEquals(missing, new HashSet<>(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)));
    }
}
