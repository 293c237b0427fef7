/*
 * Drives the GIF-making screens end to end under Robolectric. Media made by MediaFixtures is
 * inserted into MediaStore, picked through openTile and pick, and the export is read back with the
 * JDK's GIF ImageReader to check frame count, width, per-frame delay and pixel colours through
 * near. Video screens need ShadowMediaPlayer to report a length and a size: prepare sets these for
 * the trim screen's VideoView, and playersPlayOneSecondOf320x240 sets them for every player made
 * later. The qualifiers fix the screen size, so drag distances and crop sizes come from a known
 * layout.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.model.MediaModel;
import com.jaygoo.widget.RangeSeekBar;
import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.adapter.GifAdapter;
import com.zero.magicshow.core.widget.MagicImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import format.conversion.diy.R;

/**
 * Pictures to GIF and video to GIF, driven from the main screen's tiles on pictures
 * and a short video made with ffmpeg; then the rules they rest on: the crop ratio, the 61 s limit,
 * and reordering and deleting frames by dragging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GifJobsTest {

    /** The solid colours of the test pictures, one each. */
    private static final int[] COLOURS = {0xFFFF00, 0x0000FF, 0xFF0000};
    /** The colour of the frame placeholders ic_canvas_frame_d01..d09. */
    private static final int FRAME_COLOUR = 0x1364BF;

    @Before
    public void setUp() throws Exception {
        MediaFixtures.setUp();
    }

    @Test
    public void picturesBecomeGifWithOneFramePerPictureAtProgressPlus50Ms() throws Exception {
        // Three 320x240 pictures in COLOURS order, so frame i of the GIF should show COLOURS[i].
        ArrayList<MediaModel> pictures = pictures(3, 320, 240);
        // The picker lists the newest first, so inserting the last one first puts picture i at i.
        for (int i = pictures.size() - 1; i >= 0; i--) {
            MediaFixtures.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.get(i).getPath());
        }
        Activity picker = openTile(3);
        pick(picker, 0);
        pick(picker, 1);
        pick(picker, 2);
        Activity editor = next(picker, PicGifConvertActivity.class);
        waitForFirstFrame(editor);

        ((SeekBar) editor.findViewById(R.id.sb_editor)).setProgress(100);
        // Progress 100 gives a frame delay of 100 + 50 = 150 ms, so the label reads 3 frames times
        // 0.15 s = 0.45 s.
        assertEquals("3张/0.45s", ((TextView) editor.findViewById(R.id.iv_time_bs)).getText().toString());
        editor.findViewById(R.id.top_bar_right_image).performClick();
        waitForToast("导出成功~");

        File gif = only(AppDriver.app().getImgPath(), ".gif");
        ImageReader reader = gifReader(gif);
        // getNumImages(true) scans the whole stream, so frames are counted even when the header
        // gives no count.
        assertEquals(3, reader.getNumImages(true));
        assertEquals(320, reader.getWidth(0));
        for (int i = 0; i < 3; i++) {
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            // GIF delays are stored in hundredths of a second, so the 150 ms chosen above is
            // written as 15.
            assertEquals("15", control.getAttribute("delayTime"));
            // This is the centre pixel of a 320x240 frame, compared with tolerance because palette
            // quantisation shifts colours a little.
            int centre = reader.read(i).getRGB(160, 120);
            assertTrue(String.format("frame %d is #%06X", i, centre & 0xFFFFFF), near(COLOURS[i], centre));
        }
        // A successful export also closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void videoBecomesGifAtTheChosenFrameRate() throws Exception {
        String video = MediaFixtures.video("clip.mp4");
        MediaFixtures.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        Activity picker = openTile(4);
        pick(picker, 0);
        VideoTrimActivity trim = next(picker, VideoTrimActivity.class);
        // The trim screen's VideoView never prepares by itself, so prepare reports a 1000 ms,
        // 320x240 clip to it before any control is used.
        prepare(trim, 1000);
        trim.findViewById(ResourceIds.qtvFpsId).performClick();
        // The fps control opens a dialog; its option labelled 10 is tapped, and the control must
        // then show that choice.
        AppDriver.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10");
        assertEquals("10", ((TextView) trim.findViewById(ResourceIds.qtvFpsId)).getText().toString());

        // Every player the editor makes plays the trimmed clip: 1 s of 320x240.
        playersPlayOneSecondOf320x240();
        // Saving starts the editor instead of showing it here, so the intent is taken from the
        // started queue and the trimmed file it names is probed directly.
        trim.findViewById(R.id.top_bar_right_image).performClick();
        Intent intent = AppDriver.nextStarted();
        assertNotNull(intent);
        assertEquals(VideoGifEditorActivity.class.getName(), intent.getComponent().getClassName());
        String clip = intent.getStringExtra("paramsPath");
        // An r_frame_rate of 10/1 shows that the trimmed clip was written at the chosen 10 fps;
        // codec_type confirms it has a video stream.
        assertEquals("10/1", MediaFixtures.probe(new File(clip), "stream=r_frame_rate"));
        assertEquals("video", MediaFixtures.probe(new File(clip), "stream=codec_type"));

        // The editor is launched by hand from the captured intent; each run(500) gives the screen
        // time to settle before the next tap.
        Activity editor = AppDriver.launch(intent);
        AppDriver.run(500);
        editor.findViewById(ResourceIds.BTN_CANCEL_FRAME).performClick();
        AppDriver.run(500);
        // Frame item 1 is chosen and saved; the border check at the end depends on this frame
        // being applied.
        clickItem(editor.findViewById(ResourceIds.RV_FRAMES), 1);
        editor.findViewById(ResourceIds.BTN_SAVE_FRAME).performClick();
        AppDriver.run(500);
        editor.findViewById(ResourceIds.BTN_CANCEL_STICKER).performClick();
        AppDriver.run(500);
        RecyclerView stickers = editor.findViewById(ResourceIds.RV_STICKERS);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        editor.findViewById(R.id.top_bar_right_image).performClick();
        Dialog apply = AppDriver.dialog();
        assertNotNull(apply);
        // Export goes through a confirmation dialog, and tapping its 应用 button starts it.
        AppDriver.click(apply.getWindow().getDecorView(), "应用");
        waitForToast("导出成功~");

        File gif = only(AppDriver.app().getImgPath(), ".gif");
        ImageReader reader = gifReader(gif);
        // Only more than one frame is required, not an exact count.
        assertTrue(reader.getNumImages(true) > 1);
        assertEquals(320, reader.getWidth(0));
        // The frame is a border: it shows at the edge and lets the video show in the middle.
        BufferedImage first = reader.read(0);
        // x = 2 lies in the border at the left edge, and x = 160 is the centre, where the video
        // must show through instead.
        assertTrue(near(FRAME_COLOUR, first.getRGB(2, 120)));
        assertFalse(near(FRAME_COLOUR, first.getRGB(160, 120)));
    }

    @Test
    public void editorClosesOnAVideoItCannotPlayAndReleasesItsPlayer() throws Exception {
        // No media info is known for the picture, so the player cannot take it.
        Intent intent = new Intent(AppDriver.app(), VideoGifEditorActivity.class)
                .putExtra("paramsPath", MediaFixtures.picture("still.png"));
        Activity broken = AppDriver.launch(intent);
        AppDriver.run(100);
        // The failure path must finish the activity and leave the error toast as the latest one.
        assertTrue(broken.isFinishing());
        assertEquals("视频错误！", ShadowToast.getTextOfLatestToast());

        // From here on, any player reports 1 s of 320x240, so the second editor can start playing.
        playersPlayOneSecondOf320x240();
        ActivityController<VideoGifEditorActivity> editor = Robolectric.buildActivity(VideoGifEditorActivity.class,
                intent.putExtra("paramsPath", MediaFixtures.video("clip.mp4"))).setup();
        AppDriver.run(100);
        // The editor's private player field is read so its state can be checked through the
        // shadow.
        MediaPlayer player = ReflectionHelpers.getField(editor.get(), "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Going through pause, stop and destroy must release the player, which the shadow reports
        // as END.
        editor.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void cropKeepsTheChosenRatio() throws Exception {
        Intent intent = new Intent(AppDriver.app(), PicGifConvertActivity.class);
        // Two 400x300 pictures are passed directly as the DATA extra, skipping the picker.
        intent.putParcelableArrayListExtra("DATA", pictures(2, 400, 300));
        Activity editor = AppDriver.launch(intent);
        waitForFirstFrame(editor);

        editor.findViewById(R.id.ib_crop).performClick();
        AppDriver.run(100);
        // The third ratio is 4:5.
        clickItem(editor.findViewById(R.id.recycler_canvas_crop), 2);
        // Choosing a ratio shows the crop view; confirming must hide it again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.crop_image_view).getVisibility());
        editor.findViewById(R.id.ib_crop_confirm).performClick();
        AppDriver.run(100);

        GifAdapter frames = (GifAdapter) ((RecyclerView) editor.findViewById(R.id.recycler_gif)).getAdapter();
        // After the crop, the first frame's path points at the cropped file.
        File cropped = new File(frames.getData().get(0).getPath());
        // From 400x300 at 4:5 the full height of 300 is kept and the width becomes 300 * 4 / 5 =
        // 240, allowing 1 pixel of rounding.
        assertEquals("300", MediaFixtures.probe(cropped, "stream=height"));
        assertEquals(240, Integer.parseInt(MediaFixtures.probe(cropped, "stream=width")), 1);
        assertEquals(View.GONE, editor.findViewById(R.id.crop_image_view).getVisibility());
    }

    @Test
    public void trimRejectsAClipLongerThan61Seconds() throws Exception {
        MediaModel model = new MediaModel();
        model.setPath(MediaFixtures.video("long.mp4"));
        Intent intent = new Intent(AppDriver.app(), VideoTrimActivity.class).putExtra("MediaModel", model);
        VideoTrimActivity trim = AppDriver.launch(intent);
        // The length the screen sees is the 90 000 ms that prepare registers.
        prepare(trim, 90_000);
        RangeSeekBar range = trim.findViewById(ResourceIds.rangeSeekBarId);
        // A range of 10 000 to 71 200 ms is 61.2 s, shown as 01:01, which is just over the 61 s
        // limit.
        range.setProgress(10_000, 71_200);
        assertEquals("01:01", ((TextView) trim.findViewById(ResourceIds.tvClippingTimeId)).getText().toString());

        trim.findViewById(R.id.top_bar_right_image).performClick();
        Dialog tip = AppDriver.dialog();
        assertNotNull(tip);
        // Saving shows the over-length tip instead of moving on.
        assertTrue(AppDriver.texts(tip.getWindow().getDecorView()).contains("视频时长最长不超过1分钟！"));
        AppDriver.run(500);
        // Even after half a second more, no activity has been started.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void framesAreReorderedByDraggingAndDeletedByDroppingAtTheBottom() throws Exception {
        // Three 64x48 pictures; paths records their starting order a, b, c.
        ArrayList<MediaModel> frames = pictures(3, 64, 48);
        List<String> paths = frames.stream().map(MediaModel::getPath).collect(Collectors.toList());
        Intent intent = new Intent(AppDriver.app(), GifFrameActivity.class);
        intent.putParcelableArrayListExtra("paramsImageList", frames);
        GifFrameActivity screen = AppDriver.launch(intent);
        RecyclerView list = screen.findViewById(ResourceIds.recycler_gif_frame);
        AppDriver.run(100);

        // First frame dragged onto the second one: [b, a, c].
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // dx carries the first item's right edge a quarter of a width past the second item's right
        // edge. For items 100 wide side by side that is 200 - 100 + 25 = 125.
        drag(list, first, second.getRight() - first.getRight() + first.getWidth() / 4f, 0);
        // Last frame dropped near the bottom of the list: [b, a].
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        // dy brings the item's bottom to 10 px above the list's bottom, where a drop deletes the
        // frame. For a list 640 high and an item ending at 100 that is 530.
        drag(list, third, 0, list.getHeight() - third.getBottom() - 10);

        screen.findViewById(R.id.top_bar_right_image).performClick();
        // Confirming sets the activity result, whose list must hold b then a.
        ArrayList<MediaModel> result = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("paramsImageList");
        assertEquals(List.of(paths.get(1), paths.get(0)),
                result.stream().map(MediaModel::getPath).collect(Collectors.toList()));
    }

    /** Long-presses the item, moves it by (dx, dy) and lets it go, drawing the list as a screen would. */
    private static void drag(RecyclerView list, View item, float dx, float dy) throws Exception {
        // The touch starts at the item's centre in the list's coordinates, and every move is
        // measured from there.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout makes the held touch count as a long press before any
        // move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten moves, each a tenth of (dx, dy). The list is drawn after each one and 40 ms are let
        // pass, so the movement arrives gradually.
        for (int step = 1; step <= 10; step++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
            list.draw(canvas);
            AppDriver.run(40);
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        list.draw(canvas);
        // After release, the list is drawn again and given time, so the dropped item settles
        // before the caller reads the result.
        AppDriver.run(600);
        list.draw(canvas);
        AppDriver.run(100);
    }

    /** Waits until the editor shows its first frame, whose size the export and the crop use. */
    private static void waitForFirstFrame(Activity editor) throws Exception {
        MagicImageView preview = editor.findViewById(R.id.magic_image_view);
        // Returns only once the preview holds a bitmap, which means the first frame has been
        // loaded.
        AppDriver.waitFor(() -> preview.getBitmap() != null);
    }

    /** Every player made from now on plays a clip of 1 s of 320x240. */
    private static void playersPlayOneSecondOf320x240() {
        // Any data source now reports a 1000 ms length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Runs for each new shadow player and sets its private video size fields to 320x240.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
    }

    /** Lets the trim screen's player report a video of 320x240 and the given length. */
    private static void prepare(VideoTrimActivity trim, int durationMs) throws Exception {
        VideoView view = trim.findViewById(ResourceIds.videoViewId);
        // The path the screen gave its VideoView is the key the media info must be registered
        // under.
        String path = shadowOf(view).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // A separate player is prepared with that info and handed to the view's
        // OnPreparedListener, as if the view had prepared it, so the screen reads duration and
        // size from it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 240);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        AppDriver.run(100);
    }

    private static ArrayList<MediaModel> pictures(int count, int width, int height) throws Exception {
        ArrayList<MediaModel> list = new ArrayList<>();
        // count must be at most COLOURS.length, which is 3, because picture i takes COLOURS[i].
        for (int i = 0; i < count; i++) {
            MediaModel model = new MediaModel();
            model.setPath(MediaFixtures.make("p" + i + ".png", "-f", "lavfi", "-i",
                    String.format("color=c=0x%06X:size=%dx%d", COLOURS[i], width, height), "-frames:v", "1"));
            model.setType(1);
            list.add(model);
        }
        return list;
    }

    /** Whether two colours differ by at most 24 in each channel (YUV and GIF palettes move them a little). */
    private static boolean near(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red, and alpha is ignored. Example: 0xFFFF00
        // against 0xF0FF10 differs by 15, 0 and 16, so it passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }

    private static ImageReader gifReader(File gif) throws Exception {
        ImageInputStream in = ImageIO.createImageInputStream(gif);
        // next() takes the first reader the JDK has registered for the gif format.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(in);
        return reader;
    }
}
