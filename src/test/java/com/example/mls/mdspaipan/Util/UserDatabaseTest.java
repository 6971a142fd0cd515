/*
 * A round-trip test of UserDatabase. A fully filled FavoriteRecord is saved through one instance
 * and read back by id through a new one, and every field must come back. setUp asserts that the
 * storage directories exist before any test touches the collection file.
 */
package com.example.mls.mdspaipan.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.Us.FavoriteRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection file on external storage, through the real UserDatabase (one instance per call, as the screens do). */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
    @Before
    public void setUp() {
        Host.phone();
        // Fails at setup if the directories cannot be made, instead of letting the save fail later
        // without a clear cause.
        assertTrue(new StoragePaths().createAllDirs());
    }

    /**
     * Every field gets a non-default value, and the booleans are mixed true and false, so a
     * dropped or swapped column shows up.
     */
    private static FavoriteRecord record() {
        FavoriteRecord r = new FavoriteRecord();
        r.userName = "张三"; r.sex = 0;
        r.solarYear = 1990; r.solarMonth = 5; r.solarDay = 3; r.hour = 8; r.minute = 30;
        r.lunarYear = 1990; r.lunarMonth = 4; r.lunarDay = 9;
        r.isSolar = false; r.realTime = true; r.realCity = "北京北京"; r.leapMonth = true;
        r.zaowanTime = false; r.summerTime = true;
        r.family = "家"; r.educational = "学"; r.profession = "职"; r.marriage = "婚"; r.rich = "富";
        r.luck = "运"; r.liuYear = "流"; r.other = "他"; r.analysis = "析"; r.share = 1;
        return r;
    }

    @Test
    public void savedRecordReloadsWithEveryField() {
        // Separate instances for save and load, so the reloaded record has to come from storage.
        long id = new UserDatabase().saveUser(record());
        assertTrue(id > 0);
        FavoriteRecord b = new UserDatabase().loadUserById((int) id);
        assertEquals((int) id, b.id);
        assertEquals("张三", b.userName);
        assertEquals(0, b.sex);
        // Reloaded dates join the date parts with hour and minute using '#'. The lunar string
        // reuses the same time, so 1990, 4, 9 with 8:30 gives 1990#4#9#8#30.
        assertEquals("1990#5#3#8#30", b.solarBirthday);
        assertEquals("1990#4#9#8#30", b.lunarBirthday);
        assertFalse(b.isSolar);
        assertTrue(b.realTime);
        assertEquals("北京北京", b.realCity);
        assertTrue(b.leapMonth);
        assertFalse(b.zaowanTime);
        assertTrue(b.summerTime);
        // Each text field holds one distinct character, so the nine-character concatenation
        // catches both missing and swapped fields.
        assertEquals("家学职婚富运流他析", b.family + b.educational + b.profession + b.marriage + b.rich
                + b.luck + b.liuYear + b.other + b.analysis);
        assertEquals(1, b.share);
        // The save time comes from the clock, so only its pattern is checked.
        assertTrue(b.saveTimeText.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
