package app.password.setup;

import java.util.ArrayList;

import app.license.Scanner;

/**
 * List of the given scanners which are not null.
 * 
 */
public class PasswordItemList extends ArrayList<Scanner> {

	public final Scanner secondItem;
	public final Scanner firstItem;
	public final Scanner thirdItem;
	public final Scanner fourthItem;
	
	/**
	 * Constructor.
	 * 
	 * @param configuration
	 * @param firstItem
	 * @param secondItem
	 * @param thirdItem
	 * @param fourthItem
	 */
	public PasswordItemList(CameraConfiguration configuration, Scanner firstItem, 
			Scanner secondItem, Scanner thirdItem, Scanner fourthItem) {
		super();
		
		// The fields keep the nulls, so they show which positions were given, unlike the list.
		this.firstItem = firstItem;
		this.secondItem = secondItem;
		this.thirdItem = thirdItem;
		this.fourthItem = fourthItem;
		
		// Nulls are skipped but order is kept: (a, null, c, null) gives the list [a, c] of size 2.
		if (firstItem != null) {
			add(firstItem);
		}
		
		if (secondItem != null) {
			add(secondItem);
		}
		
		if (thirdItem != null) {
			add(thirdItem);
		}
		
		if (fourthItem != null) {
			add(fourthItem);
		}
	}
}
