package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The lists' JSON cache that shows the last data before a request answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageUtilsTest {

    @Test
    public void cachedJsonComesBackByNameAndNothingWithoutAnSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtils.cacheResult("plaza_cache.json", "{\"flag\":1,\"msg\":\"好\"}");
        assertEquals("{\"flag\":1,\"msg\":\"好\"}", StorageUtils.getDataFromDisk("plaza_cache.json"));
        assertNull(StorageUtils.getDataFromDisk("attention_cache.json"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(StorageUtils.getDataFromDisk("plaza_cache.json"));
    }
}
