/*
 * Checks how ImageInfo reads an image element from JSON. When both src and url are present, the
 * url comes from src. A numeric string becomes an Integer size and an empty size becomes null. The
 * second element's type is IMAGE_TYPE_SYNOPSIS.
 */
package aero.panasonic.inflight.services.image.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageInfoTest {

    @Test
    public void anImageElementGivesItsUrlAndSizeWithSrcBeforeUrl() throws Exception {
        ImageInfo poster = new ImageInfo(new JSONObject("{\"url\":\"poster.jpg\",\"width\":\"200\",\"height\":\"\"}"));
        ImageInfo synopsis = new ImageInfo(new JSONObject("{\"src\":\"a.jpg\",\"url\":\"b.jpg\",\"height\":\"90\"}"));

        assertEquals("poster.jpg", poster.getUrl());
        assertEquals(Integer.valueOf(200), poster.getWidth());
        assertNull(poster.getHeight());
        assertEquals("a.jpg", synopsis.getUrl());
        assertEquals(Integer.valueOf(90), synopsis.getHeight());
        assertEquals(ImageInfo.IMAGE_TYPE_SYNOPSIS, synopsis.getType());
    }
}
