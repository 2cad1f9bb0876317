package com.priretec.fido.sw.asm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.api.proc_tz.ASMRegProcTZ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ASMProcessorActivityTest {

    // Each request type, as a FIDO client writes it, goes into process(); the ASM database's name is one of
    // the values that the first commit hid, so opening it stops every request before its handler runs.
    @Test
    public void everyRequestStopsAtTheHiddenAsmDatabaseName() {
        Context context = RuntimeEnvironment.getApplication();
        List<Message> answers = new ArrayList<>();
        ASMProcessorActivity asm = answeringInto(answers);
        String version = "\"asmVersion\":{\"major\":1,\"minor\":0}";
        List<String> requests = Arrays.asList(
                "{\"requestType\":\"GetInfo\"," + version + "}",
                "{\"requestType\":\"Register\"," + version + ",\"authenticatorIndex\":0,\"args\":{\"appID\":\"https://fido.example\","
                        + "\"username\":\"user\",\"finalChallenge\":\"eyJjaGFsbGVuZ2UiOiJhYmMifQ\",\"attestationType\":15880}}",
                "{\"requestType\":\"Authenticate\"," + version + ",\"authenticatorIndex\":0,\"args\":{\"appID\":\"https://fido.example\","
                        + "\"finalChallenge\":\"eyJjaGFsbGVuZ2UiOiJhYmMifQ\"}}",
                "{\"requestType\":\"Deregister\"," + version + ",\"authenticatorIndex\":0,\"args\":{\"appID\":\"https://fido.example\",\"keyID\":\"a2V5\"}}",
                "{\"requestType\":\"GetRegistrations\"," + version + ",\"authenticatorIndex\":0}",
                "{\"requestType\":\"OpenSettings\"," + version + ",\"authenticatorIndex\":0}");
        for (String request : requests) {
            Bundle bundle = new Bundle();
            bundle.putString("message", request);
            assertStopsAtAsmDatabase(() -> asm.process(bundle, 1, context));
        }
        Intent getInfo = new Intent().putExtra("message", requests.get(0));
        assertStopsAtAsmDatabase(() -> asm.getInfo(context, getInfo));
        Intent getRegistrations = new Intent().putExtra("message", requests.get(4));
        assertStopsAtAsmDatabase(() -> asm.getRegistrations(context, getRegistrations));
        ShadowLooper.idleMainLooper();
        assertEquals(0, answers.size());
    }

    // The TrustZone register stages answer a register request that is missing with the ASM error status.
    @Test
    public void trustZoneRegisterAnswersAMissingRequestWithTheErrorStatus() {
        List<Message> answers = new ArrayList<>();
        ASMProcessorActivity asm = answeringInto(answers);
        new ASMRegProcTZ(asm, null, null, null).sendEmptyMessage(ASMRegProc.Stage01_Start);
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertEquals("{\"statusCode\":1}", answers.get(0).getData().getString("message"));
    }

    // A handler that reports a request done gets the ASM's OK status sent to the client.
    @Test
    public void normalResponseCarriesTheOkStatus() {
        List<Message> answers = new ArrayList<>();
        ASMProcessorActivity asm = answeringInto(answers);
        asm.returnNormalResponse();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertEquals("{\"statusCode\":0}", answers.get(0).getData().getString("message"));
    }

    private static ASMProcessorActivity answeringInto(List<Message> answers) {
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        });
        return asm;
    }

    private static void assertStopsAtAsmDatabase(Runnable call) {
        try {
            call.run();
            fail("the request went past the ASM database");
        } catch (StringIndexOutOfBoundsException e) {
            boolean fromAsmDatabase = false;
            for (StackTraceElement frame : e.getStackTrace()) {
                fromAsmDatabase |= frame.getClassName().equals("com.dalleria.oms.asm.storage.AsmDatabase");
            }
            assertTrue(fromAsmDatabase);
        }
    }
}
