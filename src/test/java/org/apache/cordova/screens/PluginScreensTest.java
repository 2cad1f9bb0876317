package org.apache.cordova.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrara.oksavingbank.R;
import com.garrara.oksavingbank.StartedApp;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.apache.cordova.bankbook.BankbookActivity;
import org.apache.cordova.bmg.game.GameActivity;
import org.apache.cordova.nativepdfviewer.NativePDFViewerActivity;
import org.apache.cordova.nativetransfercertificate.TransferCertificateActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The screens that plugins start: each opens with its layout from the page's call and answers the plugin. */
@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {
    private StartedApp app;

    @Before
    public void start() {
        app = StartedApp.start();
    }

    @Test
    public void theBankbookAndTheTransferCertificateAreSavedAsImagesInPictures() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        assertTrue(pictures.mkdirs());
        PluginCall bankbook = new PluginCall(app, "Bankbook", "saveBankbook", "[{\"accountName\":\"보통예금\","
                + "\"accountNumber\":\"123-45-6789\",\"userName\":\"홍길동\",\"regDate\":\"2024.01.02\","
                + "\"issueDate\":\"2024.03.04\",\"seizPrtionYn\":\"Y\"}]");
        BankbookActivity book = bankbook.screen(BankbookActivity.class);
        assertEquals("홍길동", text(book, R.id.txt_user_name));
        assertEquals("123-45-6789", text(book, R.id.txt_account_number));
        assertEquals("압류방지전용통장", text(book, R.id.txt_info1));
        app.runUntil(() -> book.findViewById(R.id.layout_bankbook_main).getWidth() > 0, Duration.ofSeconds(5));
        book.findViewById(R.id.btn_save).performClick();
        assertEquals("0000", new JSONObject(bankbook.answer(book).getMessage()).getString("resultCode"));

        PluginCall transfer = new PluginCall(app, "TransferCertificate", "saveTransferCertificate", "[{"
                + "\"transactionType\":\"이체\",\"transactionDateTime\":\"2024.03.04 10:11\",\"withdrawalAccount\":\"123-45-6789\","
                + "\"sender\":\"홍길동\",\"transferAmount\":\"10,000\",\"fee\":\"0\",\"depositBank\":\"예시은행\","
                + "\"depositAccount\":\"987-65-4321\",\"receiver\":\"김철수\",\"receiver_display\":\"김철수\",\"sender_display\":\"홍길동\"}]");
        TransferCertificateActivity certificate = transfer.screen(TransferCertificateActivity.class);
        assertEquals("면제", text(certificate, R.id.txt_fee));
        assertEquals(View.GONE, certificate.findViewById(R.id.txt_fee_amount).getVisibility());
        assertEquals("김철수", text(certificate, R.id.txt_receiver_display));
        app.runUntil(() -> certificate.findViewById(R.id.layout_transfer_main).getWidth() > 0, Duration.ofSeconds(5));
        certificate.findViewById(R.id.btn_save).performClick();
        assertEquals("0000", new JSONObject(transfer.answer(certificate).getMessage()).getString("resultCode"));

        String[] saved = pictures.list();
        assertEquals(2, saved.length);
    }

    @Test
    public void aSaveThatCannotWriteAnswers1111AMissingFieldStartsNoScreenAndGoingBackAnswersAnError() throws Exception {
        String transferArgs = "[{"
                + "\"transactionType\":\"이체\",\"transactionDateTime\":\"2024.03.04 10:11\",\"withdrawalAccount\":\"1\","
                + "\"sender\":\"홍길동\",\"transferAmount\":\"10,000\",\"fee\":\"500\",\"depositBank\":\"예시은행\","
                + "\"depositAccount\":\"2\",\"receiver\":\"김철수\",\"receiver_display\":\"김\",\"sender_display\":\"홍\"}]";
        PluginCall transfer = new PluginCall(app, "TransferCertificate", "saveTransferCertificate", transferArgs);
        TransferCertificateActivity certificate = transfer.screen(TransferCertificateActivity.class);
        assertEquals("500", text(certificate, R.id.txt_fee_amount));
        app.runUntil(() -> certificate.findViewById(R.id.layout_transfer_main).getWidth() > 0, Duration.ofSeconds(5));
        // no Pictures folder on this storage
        certificate.findViewById(R.id.btn_save).performClick();
        assertEquals("1111", new JSONObject(transfer.answer(certificate).getMessage()).getString("resultCode"));

        StartedApp.Call missing = app.exec("Bankbook", "saveBankbook", "[{\"accountName\":\"보통예금\"}]");
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), missing.results.get(0).getStatus());
        for (Intent started; (started = shadowOf(app.activity).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null && started.getComponent().getClassName().equals(BankbookActivity.class.getName()));
        }

        // going back answers the page with an error
        PluginCall again = new PluginCall(app, "TransferCertificate", "saveTransferCertificate", transferArgs);
        TransferCertificateActivity left = again.screen(TransferCertificateActivity.class);
        left.findViewById(R.id.btn_gnb_back).performClick();
        assertEquals(PluginResult.Status.ERROR.ordinal(), again.answer(left).getStatus());
        PluginCall book = new PluginCall(app, "Bankbook", "saveBankbook", "[{\"accountName\":\"보통예금\",\"accountNumber\":\"1\","
                + "\"userName\":\"홍길동\",\"regDate\":\"2024.01.02\",\"issueDate\":\"2024.03.04\"}]");
        BankbookActivity bookScreen = book.screen(BankbookActivity.class);
        bookScreen.findViewById(R.id.btn_gnb_back).performClick();
        assertEquals(PluginResult.Status.ERROR.ordinal(), book.answer(bookScreen).getStatus());
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void thePdfIsDownloadedPagedThroughAndAgreedToAtItsEnd() throws Exception {
        PluginCall call = new PluginCall(app, "NativePDFViewer", "openPDF",
                "[\"약관\",\"이용약관\",\"" + StartedApp.namingServer("terms.pdf", Files.readAllBytes(Path.of("stubs/bankserver/files/www/pdf/terms.pdf"))) + "\",\"끝까지 읽어 주세요\"]");
        NativePDFViewerActivity screen = call.screen(NativePDFViewerActivity.class);
        assertEquals("약관", text(screen, R.id.tv_title));
        assertEquals("끝까지 읽어 주세요", text(screen, R.id.pdf_hint));
        app.runUntil(() -> text(screen, R.id.tv_item_title).endsWith("(1/2)"), Duration.ofSeconds(10));
        assertEquals("이용약관 (1/2)", text(screen, R.id.tv_item_title));

        screen.findViewById(R.id.btn_confirm).performClick();
        app.runUntil(() -> text(screen, R.id.tv_item_title).endsWith("(2/2)"), Duration.ofSeconds(5));
        assertEquals("이용약관 (2/2)", text(screen, R.id.tv_item_title));
        PDFView pdf = screen.findViewById(R.id.pdf_view);
        pdf.scrollTo(0, Integer.MAX_VALUE);
        assertEquals("동의", text(screen, R.id.btn_confirm));
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("0000", new JSONObject(call.answer(screen).getMessage()).getString("resultCode"));
        assertTrue(new File(screen.getFilesDir(), "terms.pdf").isFile());
    }

    @Test
    public void aPdfThatCannotBeDownloadedIsReportedAndAnswers1111() throws Exception {
        PluginCall call = new PluginCall(app, "NativePDFViewer", "openPDF",
                "[\"약관\",\"이용약관\",\"" + StartedApp.server().url() + "/pdf/none.pdf\",\"\"]");
        NativePDFViewerActivity screen = call.screen(NativePDFViewerActivity.class);
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null, Duration.ofSeconds(10));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("문서를 내려받지 못했습니다.", ((TextView) notice.findViewById(R.id.txt_msg)).getText().toString());
        notice.findViewById(R.id.btn_right).performClick();
        assertEquals("1111", new JSONObject(call.answer(screen).getMessage()).getString("resultCode"));
    }

    @Test
    public void theGamesOpenTheServersRunningEventsAndTheFinishedGameAnswersItsScore() throws Exception {
        String server = StartedApp.server().url();
        PluginCall game = new PluginCall(app, "BMGGame", "startGame", "[{}]");
        GameActivity first = game.screen(GameActivity.class);
        WebView firstView = find(first.getWindow().getDecorView(), WebView.class);
        app.runUntil(() -> shadowOf(firstView).getLastLoadedUrl() != null, Duration.ofSeconds(10));
        String guest = shadowOf(firstView).getLastLoadedUrl();
        assertTrue(guest, guest.matches(java.util.regex.Pattern.quote(server + "/ext/game.html?app_user=Guest")
                + "[0-9a-f-]{8}&route=oksavingbank&ostype=android"));

        PluginCall roulette = new PluginCall(app, "BMGGame", "startGameRoulette", "[{\"custNo\":\"C100\"}]");
        GameActivity screen = roulette.screen(GameActivity.class);
        // the first game, left for the roulette, is answered with an error
        assertEquals(PluginResult.Status.ERROR.ordinal(), game.first().getStatus());
        WebView view = find(screen.getWindow().getDecorView(), WebView.class);
        app.runUntil(() -> shadowOf(view).getLastLoadedUrl() != null, Duration.ofSeconds(10));
        assertEquals(server + "/ext/game.html?type=roulette&app_user=C100&route=oksavingbank&ostype=android",
                shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent:#Intent;i.score=42;i.rank=3;end"));
        assertTrue(screen.isFinishing());
        JSONObject answer = new JSONObject(roulette.answer(screen).getMessage());
        assertEquals("0000", answer.getString("resultCode"));
        assertEquals("42", answer.getString("gameScore"));
        assertEquals("3", answer.getString("gameRank"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
