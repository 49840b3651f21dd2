package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppExceptionParcelTest {

    private static Bundle roundTrip(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle read = parcel.readBundle(AppExceptionParcelTest.class.getClassLoader());
            read.setClassLoader(AppExceptionParcelTest.class.getClassLoader());
            return read;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void subclassFieldsSurviveABundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("error", new DuplicateFileException(
                Uri.parse("file:///a/x.txt"), Uri.parse("file:///b/x.txt"), "x.txt", true, true, false));

        DuplicateFileException read = roundTrip(bundle).getParcelable("error");

        assertEquals(Uri.parse("file:///a/x.txt"), read.source);
        assertEquals(Uri.parse("file:///b/x.txt"), read.destination);
        assertEquals("x.txt", read.name);
        assertTrue(read.fromMove);
        assertTrue(read.allowRetry);
        assertEquals(false, read.sameLocation);
    }
}
