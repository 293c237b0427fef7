package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.doris.media.picker.model.MediaModel;
import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ad.AdConfig;
import com.obreto.conversion.diy.ad.TTAdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import format.conversion.diy.R;
import standin.server.OcrServer;

/** Job 9: picture to text, with the OCR stand-in (tesseract) answering. */
@RunWith(RobolectricTestRunner.class)
public class PictureToTextTest {

    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        serverUrl = OcrServer.start(0);
    }

    @After
    public void tearDown() {
        System.setProperty(OcrServer.PROPERTY, serverUrl);
        AdConfig.adEnabled = true;
    }

    @Test
    public void theRecognisedTextOfThePictureIsShown() throws Exception {
        // the ad SDK stand-in is started as the launcher screen starts it
        TTAdHelper.initSdk(new TTAdSdk.InitCallback() {
            @Override public void success() { }
            @Override public void fail(int code, String msg) { }
        });
        // the config's ad-free answer lets the job past the gate at once
        AdConfig.isVip = false;
        AdConfig.adEnabled = false;
        Intent intent = new Intent(AppDriver.app(), ShowPicText.class).putExtra("MODEL", model(picture("HELLO 123")));
        ShowPicText show = Robolectric.buildActivity(ShowPicText.class, intent).setup().get();
        show.findViewById(R.id.recognizeButton).performClick();

        Intent next = AppDriver.nextStarted();
        assertEquals(ToTextActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(show.isFinishing());
        String shown = shownText(next);
        assertTrue(shown, shown.contains("HELLO 123"));
    }

    @Test
    public void failuresShowTheirMessage() throws Exception {
        // not a picture: the service answers an error body with no words_result
        File note = new File(AppDriver.app().getCacheDir(), "note.txt");
        Files.write(note.toPath(), "HELLO 123".getBytes(StandardCharsets.UTF_8));
        String shown = shownText(toText(note.getPath()));
        assertTrue(shown, shown.startsWith("ocr result error") && shown.contains("image format error"));

        // the token request fails: nothing answers there
        System.setProperty(OcrServer.PROPERTY, "http://127.0.0.1:9/");
        assertEquals("accessToken request error", shownText(toText(picture("HELLO 123"))));

        // the picture file is gone
        assertEquals("图片读取失败", shownText(toText(new File(AppDriver.app().getCacheDir(), "gone.png").getPath())));
    }

    private static Intent toText(String path) {
        return new Intent(AppDriver.app(), ToTextActivity.class).putExtra("MODEL", model(path));
    }

    private static MediaModel model(String path) {
        MediaModel model = new MediaModel();
        model.setPath(path);
        model.setType(1);
        return model;
    }

    /** Opens the screen and waits up to 20 s for it to show a result. */
    private static String shownText(Intent intent) throws Exception {
        ToTextActivity screen = AppDriver.launch(intent);
        TextView result = screen.findViewById(R.id.toTextResult);
        for (int i = 0; i < 400 && result.getText().length() == 0; i++) {
            AppDriver.run(50);
        }
        return result.getText().toString();
    }

    /** A white picture with the text in black, in a large font. */
    private static String picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
        g.drawString(text, 30, 130);
        g.dispose();
        File file = new File(AppDriver.app().getCacheDir(), "ocr.png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
