/*
 * Checks the home screen: the drawer's six group titles, Google Drive as the first Cloud child,
 * one summary row per media category, and the drawer entry that opens the file browser.
 */
package com.daldarel.view;

import static com.daldarel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.xyzw.otgdriver.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void drawerHasSixGroupsAndAllFilesOpensFilesActivity() {
		media(write(clean(PHONE), "DCIM/a.jpg", "photo"));
		HomeActivity home = home();

		ExpandableListAdapter drawer = home.expDrawerList.getExpandableListAdapter();
		String[] groups = { "Home", "Local", "OTG Cloud", "Categories", "Cloud", "Settings" };
		assertEquals(groups.length, drawer.getGroupCount());
		for (int i = 0; i < groups.length; i++) {
			assertEquals(groups[i], drawer.getGroup(i));
		}
		assertEquals("Google Drive", drawer.getChild(4, 0));

		// The one picture, DCIM/a.jpg, holds the five bytes of "photo", so Pictures reads 1 item
		// and 5Byte, while the empty categories read 0KB.
		assertEquals(Set.of("Audio 0 Audio, 0KB", "Pictures 1 Pictures, 5Byte", "Videos 0 Videos, 0KB"),
				categoryRows(home, R.id.home_list));

		// Group 3, child 4 with id 4, is the all-files entry under Categories.
		home.onChildClick(home.expDrawerList, null, 3, 4, 4);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FilesActivity.class.getName(), next.getComponent().getClassName());
	}
}
