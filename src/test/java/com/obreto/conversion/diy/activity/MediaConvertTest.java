/*
 * Runs each conversion screen, starting from a main-screen tile or from a direct intent, on files
 * MediaFixtures makes and inserts into MediaStore. It then checks the written file by probing its
 * codec, format, size or frame rate. The picker's selection rules are checked through its toasts
 * and its selected-count text. MediaFixtures.setUp runs before each test.
 */
package com.obreto.conversion.diy.activity;

import static com.obreto.conversion.diy.activity.MediaFixtures.clickItem;
import static com.obreto.conversion.diy.activity.MediaFixtures.next;
import static com.obreto.conversion.diy.activity.MediaFixtures.only;
import static com.obreto.conversion.diy.activity.MediaFixtures.openTile;
import static com.obreto.conversion.diy.activity.MediaFixtures.pick;
import static com.obreto.conversion.diy.activity.MediaFixtures.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import format.conversion.diy.R;

/**
 * Picture, video and audio conversion and audio extraction, driven from the
 * main screen's tiles through the picker, on small media files made with ffmpeg; then the picker's
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MediaConvertTest {

    @Before
    public void setUp() throws Exception {
        MediaFixtures.setUp();
    }

    @Test
    public void pictureBecomesFullSizePngInPicturesFolder() throws Exception {
        // A picture that cannot be read leaves no file behind.
        File broken = new File(MediaFixtures.dir, "broken.jpg");
        // A text file saved with a .jpg name is inserted next to a real picture, so the two are
        // picked together.
        java.nio.file.Files.writeString(broken.toPath(), "not a picture");
        MediaFixtures.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, broken.getPath());
        MediaFixtures.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaFixtures.picture("shot.jpg"));
        Activity picker = openTile(0);
        pick(picker, 0);
        pick(picker, 1);
        Activity convert = next(picker, PicConvertActivity.class);

        // Format item 1 is PNG, as the codec probe below confirms.
        clickItem(convert.findViewById(ResourceIds.formatListId), 1);
        convert.findViewById(ResourceIds.backButtonId).performClick();
        waitForToast("转换完成");

        // Exactly one PNG must be present, so the broken picture produced no output.
        File png = only(AppDriver.app().getImgPath(), ".png");
        assertEquals("png", MediaFixtures.probe(png, "stream=codec_name"));
        assertEquals("64", MediaFixtures.probe(png, "stream=width"));
        // The result must also be handed to the media scanner, which the shadow records by
        // absolute path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getAbsolutePath()));
    }

    @Test
    public void videoBecomesAviAtTheFrameRateChosenInThePopup() throws Exception {
        // The file name contains a space.
        MediaFixtures.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaFixtures.video("my clip.mp4"));
        Activity picker = openTile(1);
        pick(picker, 0);
        Activity convert = next(picker, VideoConvertActivity.class);
        TextView size = convert.findViewById(ResourceIds.showVideoSizeId);
        TextView rate = convert.findViewById(ResourceIds.videoPlTextId);
        // Size and rate are read from the clip itself: 320x240 at 25 fps.
        assertEquals("320x240", size.getText().toString());
        assertEquals("25", rate.getText().toString());

        // Options: the source rate minus 5, 9, 13, ... down to the first one not above 5.
        rate.performClick();
        View popup = latestPopup().getContentView();
        RecyclerView options = popup.findViewById(ResourceIds.popupSelectListId);
        assertEquals(List.of("20", "16", "12", "8", "4"), AppDriver.texts(options));
        // Index 2 is 12, that is 25 - 13; confirming the popup copies it to the rate field.
        clickItem(options, 2);
        popup.findViewById(ResourceIds.popupConfirmId).performClick();
        assertEquals("12", rate.getText().toString());

        clickItem(convert.findViewById(ResourceIds.formatNameListId), 1);
        convert.findViewById(ResourceIds.proceedButtonId).performClick();
        waitForToast("转换完成");

        // The output extension is upper case, so the search uses .AVI.
        File avi = only(AppDriver.app().getVideoPath(), ".AVI");
        assertEquals("avi", MediaFixtures.probe(avi, "format=format_name"));
        // Only the first line of the probe output is compared with 12/1.
        assertEquals("12/1", MediaFixtures.probe(avi, "stream=r_frame_rate").split("\n")[0]);
        assertTrue(convert.isFinishing());
    }

    @Test
    public void audioBecomesWaveInMusicFolder() throws Exception {
        MediaFixtures.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaFixtures.tone("tone.mp3"));
        Activity picker = openTile(2);
        pick(picker, 0);
        Activity convert = next(picker, AudioConvertActivity.class);

        // Format item 1 yields a WAV file in the music folder.
        clickItem(convert.findViewById(ResourceIds.id_list_view_format_name), 1);
        convert.findViewById(ResourceIds.btnConvert).performClick();
        waitForToast("转换完成");

        File wav = only(AppDriver.app().getAudioPath(), ".wav");
        assertEquals("wav", MediaFixtures.probe(wav, "format=format_name"));
    }

    @Test
    public void audioFormatFfmpegCannotWriteIsReportedAsFailure() throws Exception {
        Intent intent = new Intent(AppDriver.app(), AudioConvertActivity.class);
        com.doris.media.picker.model.MediaModel tone = new com.doris.media.picker.model.MediaModel();
        tone.setPath(MediaFixtures.tone("tone.mp3"));
        tone.setType(3);
        // The picker is skipped: the DATA extra carries one audio model built by hand.
        intent.putParcelableArrayListExtra("DATA", new java.util.ArrayList<>(List.of(tone)));
        Activity convert = AppDriver.launch(intent);

        // Format item 6 writes .APE files; the conversion must end with the failure toast and
        // leave no such file.
        clickItem(convert.findViewById(ResourceIds.id_list_view_format_name), 6);
        convert.findViewById(ResourceIds.btnConvert).performClick();
        waitForToast("转换失败");
        assertTrue(MediaFixtures.files(AppDriver.app().getAudioPath()).stream().noneMatch(f -> f.getName().endsWith(".APE")));
    }

    @Test
    public void extractAudioWritesMp3AndReportsFailureWithoutFile() throws Exception {
        MediaFixtures.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaFixtures.video("clip.mp4"));
        NewMainActivity main = AppDriver.launch(NewMainActivity.class);
        // Tile 6 starts the picker for a result instead of opening a conversion screen.
        clickItem(main.findViewById(ResourceIds.recyclerMainId), 6);
        Intent pickIntent = AppDriver.nextStarted();
        Activity picker = AppDriver.launch(pickIntent);
        AppDriver.run(300);
        pick(picker, 0);
        picker.findViewById(R.id.top_bar_right_image).performClick();
        // The picker answers with result code 1156, and Robolectric does not pass results between
        // activities, so receiveResult hands it to the main screen.
        assertEquals(1156, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(pickIntent, 1156, shadowOf(picker).getResultIntent());
        waitForToast("提取成功~");

        File mp3 = only(AppDriver.app().getAudioPath(), ".mp3");
        assertEquals("mp3", MediaFixtures.probe(mp3, "stream=codec_name"));

        // A picked file without an audio track: the tip says so and no file is left.
        shadowOf(main).receiveResult(pickIntent, 1156,
                new Intent().putExtra("PATH", MediaFixtures.picture("still.png")));
        // The second result names a picture through the PATH extra; with no audio track to take,
        // extraction fails and the first mp3 must still be the only one.
        waitForToast("提取失败！");
        assertEquals(mp3, only(AppDriver.app().getAudioPath(), ".mp3"));
    }

    @Test
    public void pickerRefusesEmptySelectionAndASingleGifPicture() throws Exception {
        MediaFixtures.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaFixtures.picture("a.jpg"));
        Activity picker = openTile(3);
        // On the GIF tile, confirming is refused first with nothing picked and then with a single
        // picture, and the picker stays open.
        picker.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        pick(picker, 0);
        picker.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals("请选择两个以上文件", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickerLimitsPicturesToNineAndVideosToOne() throws Exception {
        // Ten pictures against a limit of nine: the tenth pick is refused with a toast, and the
        // counter stops at 9.
        for (int i = 0; i < 10; i++) {
            MediaFixtures.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaFixtures.picture(i + ".jpg"));
        }
        Activity pictures = openTile(0);
        for (int i = 0; i < 10; i++) {
            pick(pictures, i);
        }
        assertEquals("图片最多选择数为9", ShadowToast.getTextOfLatestToast());
        assertEquals("9", ((TextView) pictures.findViewById(ResourceIds.ivTextSelectNumId)).getText().toString());

        MediaFixtures.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaFixtures.video("a.mp4"));
        MediaFixtures.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaFixtures.video("b.mp4"));
        Activity videos = openTile(1);
        pick(videos, 0);
        // The second video pick does not raise the count, which stays at 1.
        pick(videos, 1);
        assertEquals("1", ((TextView) videos.findViewById(ResourceIds.ivTextSelectNumId)).getText().toString());
    }

    private static PopupWindow latestPopup() {
        // Idles the main looper first, so a popup posted by the click has been shown before it is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(AppDriver.app()).getLatestPopupWindow();
    }
}
