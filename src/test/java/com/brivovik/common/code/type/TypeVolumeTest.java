package com.brivovik.common.code.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeVolumeTest {

    @Test
    public void joinsVolumesInNumberOrderOnceAllHaveArrived() {
        TypeVolume volume = new TypeVolume();
        assertEquals(1, volume.setData(3, "guid", 2, new byte[] {3, 4}));
        assertEquals(2, volume.setData(3, "guid", 1, new byte[] {1, 2}));
        assertNull(volume.getAllData());
        assertEquals(2, volume.setData(3, "guid", 1, new byte[] {9}));
        assertEquals(3, volume.setData(3, "guid", 3, new byte[] {5}));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, volume.getAllData());
    }

    @Test
    public void anotherSetRestartsAndBadInputClears() {
        TypeVolume volume = new TypeVolume();
        volume.setData(2, "first", 1, new byte[] {1});
        assertEquals(1, volume.setData(2, "second", 2, new byte[] {2}));
        assertEquals(-1, volume.setData(2, "second", 0, new byte[] {3}));
        assertEquals(0, volume.getDecodedSize());
    }

    @Test
    public void g4cElementsSurviveAParcel() {
        TypeG4C g4c = new TypeG4C();
        g4c.addElement(2, "Date");
        g4c.addElement(1, "Name");
        Parcel parcel = Parcel.obtain();
        g4c.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertArrayEquals(new String[] {"Name", "Date"}, TypeG4C.CREATOR.createFromParcel(parcel).getAllDataToStringArray());
    }

    @Test
    public void volumesSurviveAParcel() {
        TypeVolume volume = new TypeVolume();
        volume.setData(2, "guid", 2, new byte[] {3});
        volume.setData(2, "guid", 1, new byte[] {1, 2});
        Parcel parcel = Parcel.obtain();
        volume.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertArrayEquals(new byte[] {1, 2, 3}, TypeVolume.CREATOR.createFromParcel(parcel).getAllData());
    }
}
