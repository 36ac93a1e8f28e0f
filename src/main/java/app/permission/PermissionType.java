/*
 * Maps each runtime permission the app handles to its Android permission name and two string
 * resource IDs: one for the permission group label and one for its explanation text.
 */
package app.permission;

import android.Manifest;

import com.milerio.android.barcodekbd.demo.R;

public enum PermissionType {

	/**
	 * Each constant passes the permission name first, then the label and explanation resource IDs,
	 * matching the constructor's parameter order.
	 */
	CAMERA(Manifest.permission.CAMERA,
			R.string.commons_permissions_group_camera, R.string.commons_permissions_group_camera_explanation),

	READ_CONTACTS(Manifest.permission.READ_CONTACTS,
			R.string.commons_permissions_group_contacts, R.string.commons_permissions_group_contacts_explanation),

	/**
	 * Shares the contacts group label with READ_CONTACTS but has its own accounts explanation, so
	 * the label alone cannot tell these two constants apart.
	 */
	GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS,
			R.string.commons_permissions_group_contacts, R.string.commons_permissions_group_contacts_accounts_explanation),

	ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION,
			R.string.commons_permissions_group_location, R.string.commons_permissions_group_location_explanation),

	READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE,
			R.string.commons_permissions_group_phone, R.string.commons_permissions_group_phone_explanation),

	/**
	 * Uses the same phone group label as READ_PHONE_STATE, with a separate explanation for placing
	 * calls.
	 */
	CALL_PHONE(Manifest.permission.CALL_PHONE,
			R.string.commons_permissions_group_phone, R.string.commons_permissions_group_phone_call_explanation),

	SEND_SMS(Manifest.permission.SEND_SMS,
			R.string.commons_permissions_group_Send_SMS, R.string.commons_permissions_group_Send_SMS_explanation),

	WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE,
			R.string.commons_permissions_group_storage, R.string.commons_permissions_group_storage_explanation);

	// The Android permission name.
	public String permissionName;

	// The associated resource ID for the permission group.
	public int labelResId;

	// The associated resource ID for the permission explanation.
	public int explanationResId;

	/**
	 * Enum constants are built once when the enum class is initialized, so these values are fixed
	 * per constant from then on unless code reassigns the public fields.
	 */
	PermissionType(String permissionName, int labelRes, int explanationRes) {
		this.permissionName = permissionName;
		this.labelResId = labelRes;
		this.explanationResId = explanationRes;
	}
}
