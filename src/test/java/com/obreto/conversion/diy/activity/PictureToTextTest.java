package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.doris.media.picker.model.MediaModel;
import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ad.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

/** Picture to text, from the main screen's tile 5 and the picker, with the OCR stand-in (tesseract) answering. */
@RunWith(RobolectricTestRunner.class)
public class PictureToTextTest {

    @Before
    public void setUp() throws Exception {
        OcrServer.start(0);
    }

    @Test
    public void theRecognisedTextOfThePictureIsShown() throws Exception {
        MediaFixtures.setUp();
        MediaFixtures.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture("HELLO 123"));
        AppDriver.initAdSdk();
        // the config's ad-free answer lets the job past the gate at once
        AdConfig.isVip = false;
        AdConfig.adEnabled = false;
        Activity picker = MediaFixtures.openTile(5);
        // position 0 is the camera
        MediaFixtures.pick(picker, 1);
        ShowPicText show = MediaFixtures.next(picker, ShowPicText.class);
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

    /** Opens the screen and waits for it to show a result. */
    private static String shownText(Intent intent) throws Exception {
        ToTextActivity screen = AppDriver.launch(intent);
        TextView result = screen.findViewById(R.id.toTextResult);
        AppDriver.waitFor(() -> result.getText().length() > 0);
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
