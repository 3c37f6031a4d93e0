/*
 * Feeds DiskManager.getDiskInfo a router disk report, one "<br>" line per disk with device, type
 * label, free space and total space, and checks the parsed entities and getDiskUrl.
 */
package com.daldarel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daldarel.model.DiskEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskManagerTest {

	@Test
	public void diskInfoNamesTheDiskTypesAndTheirShares() {
		DiskManager manager = DiskManager.getInstance();
		ArrayList<DiskEntity> disks = manager.getDiskInfo("/dev/sda1,Generic USB,10,20<br>\n"
				+ "/dev/sdb1,Card SD,30,40<br>\n/dev/sdc1,Card MicroSD,50,60<br>\n");
		assertEquals(3, disks.size());
		assertEquals("USB", disks.get(0).getDiskName());
		assertEquals("SD", disks.get(1).getDiskName());
		assertEquals("Micro SD", disks.get(2).getDiskName());
		// The path keeps the last segment of the device, and getDiskUrl builds the SMB URL from
		// it.
		assertEquals("sdc1", disks.get(2).getDiskPath());
		assertEquals("50", disks.get(2).getDiskFreeSpace());
		assertEquals("60", disks.get(2).getDiskTotalSpace());
		assertEquals("smb://127.0.0.1/mnt/sdb1/", manager.getDiskUrl("SD"));

		// The manager is a shared instance, so a new report replaces the earlier disks and the SD
		// URL disappears.
		manager.getDiskInfo("/dev/sda1,Generic USB,10,20<br>\n");
		assertNull(manager.getDiskUrl("SD"));
		assertNull(manager.getDiskInfo(null));
	}
}
