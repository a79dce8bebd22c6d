/*
 * Drives the feedback flow on the crash page from start to send. It fires the page-finished
 * callback by hand so the feedback button script is loaded, calls the JavaScript bridge directly,
 * and walks two choice dialogs. It then switches to audio, records by writing the file the app
 * records into, and plays that file back across a pause and resume of the activity. After sending,
 * it polls the stub FeedbackApi until the submission is stored and the page has been handed the
 * summary script. The dialog helpers act on the latest dialog, so each press must follow the step
 * that opened that dialog.
 */
package crc.carsapp.modules.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import crc.carsapp.R;
import crc.carsapp.TestHost;
import crc.carsapp.modules.eventReports.EventAlbumItemFragment;
import crc.carsapp.modules.eventReports.EventAlbumTest;
import crc.carsapp.modules.eventReports.EventReportAlbumActivity;
import stubserver.FeedbackApi;

/** J6: on the event page, pick a feedback item, record an audio note, play it back, send it; the page then shows the count. */
@RunWith(RobolectricTestRunner.class)
public class EventFeedbackTest {
    @Rule public TestHost host = new TestHost();

    /**
     * Looks the view up in the most recently shown dialog, so it follows the feedback dialog as
     * later steps replace it.
     */
    private static View dialogView(int id) { return ShadowDialog.getLatestDialog().findViewById(id); }

    private static String label() { return ((TextView) dialogView(R.id.feedback_record_play_label)).getText().toString(); }

    /**
     * Settling after the click lets posted work and dialog changes finish before the label or the
     * next dialog is read.
     */
    private static void press(int id) {
        dialogView(id).performClick();
        TestHost.settle();
    }

    @Test
    public void recordedNoteIsSentAndCounted() throws Exception {
        EventReportAlbumActivity album = EventAlbumTest.openCrashAlbum(host.start());
        EventAlbumItemFragment page = (EventAlbumItemFragment) album.getCurrentItemFragment();
        WebView web = page.getView().findViewById(R.id.album_webview);
        // the page finished loading (Robolectric's WebView never says so itself): the feedback tree arrives, the button shows
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        TestHost.settle();
        assertEquals("javascript:showFeedbackBtn()", shadowOf(web).getLastLoadedUrl());

        // the page's button calls Android.startFeedback()
        ((EventAlbumItemFragment) shadowOf(web).getJavascriptInterface("Android")).startFeedback();
        TestHost.settle();
        // Choices are picked by position in each list, index 2 and then index 0; the trailing
        // comments name the entries those positions are expected to hold.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);   // Something is different
        TestHost.settle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // The location is wrong
        TestHost.settle();
        press(R.id.feedback_mic_label);                                          // text entry: record instead

        // This path must match the file the app records into and plays back. The media info
        // registered here, 2000 ms long, is what lets the shadow player open that file.
        String path = album.getCacheDir() + File.separator + "audioFeedback.m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertEquals("Record", label());
        press(R.id.feedback_record_play_btn);
        assertEquals("Stop", label());
        // The shadow recorder writes nothing, so 2048 zero bytes go into the file between start
        // and stop. The stored audioBytes of 2048 later ties the upload to this file.
        try (FileOutputStream out = new FileOutputStream(path)) { out.write(new byte[2048]); } // what the microphone recorded
        press(R.id.feedback_record_play_btn);
        assertEquals("Play", label());
        assertEquals(View.VISIBLE, dialogView(R.id.feedback_submit_button).getVisibility());
        press(R.id.feedback_record_play_btn);
        assertEquals("Pause", label());
        // leaving the app while it plays pauses it; back in the app, play goes on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(album);
        TestHost.settle();
        assertEquals("Play", label());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(album);
        press(R.id.feedback_record_play_btn);
        assertEquals("Pause", label());
        press(R.id.feedback_record_play_btn);
        assertEquals("Play", label());
        press(R.id.feedback_submit_button);

        // Sending finishes off the test thread, so this polls up to 100 times at 50 ms each, about
        // 5 s in all. It stops once the stub has a stored submission and the page has been given
        // renderFeedbackSummary, since either one can happen before the other.
        List<ObjectNode> stored = FeedbackApi.submissions("KY-2101");
        for (int i = 0; i < 100 && (stored.isEmpty() || !shadowOf(web).getLastLoadedUrl().startsWith("javascript:renderFeedbackSummary")); i++) {
            Thread.sleep(50);
            TestHost.settle();
            stored = FeedbackApi.submissions("KY-2101");
        }
        assertEquals(1, stored.size());
        assertEquals("wrong-location", stored.get(0).get("feedbackNodeId").asText());
        assertEquals(2048, stored.get(0).get("audioBytes").asInt());
        assertEquals("Thank you, your feedback was sent.", ShadowToast.getTextOfLatestToast());
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:renderFeedbackSummary({\"totalCount\":1,") && js.contains("\"formats\":") && js.contains("file://"));
    }
}
