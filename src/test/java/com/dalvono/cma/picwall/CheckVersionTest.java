package com.dalvono.cma.picwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServerRule;
import stubserver.UpdateArea;

@RunWith(RobolectricTestRunner.class)
// LauncherApplication does not compile yet (see README); the plain Application stands in until it does.
@Config(application = android.app.Application.class)
public class CheckVersionTest {
    private static final String URL = "https://update.vendor.example/sys/ver.do";

    @Rule
    public final StubServerRule server = new StubServerRule();

    private CheckVersionModel check(String version) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appName", "GoldenLauncher");
        params.put("version", version);
        params.put("channel", "10000");
        CheckVersionModel model = new CheckVersionModel();
        new CheckVersion().GetVersionCode(URL, model, RuntimeEnvironment.getApplication(), params);
        return model;
    }

    @Test
    public void aHigherHeldVersionIsAnUpdateAndTheSameIsTheLatest() throws Exception {
        server.get().area(UpdateArea.class).setRelease("GoldenLauncher", 5, "Faster folders");
        CheckVersionModel update = check("4");
        assertEquals("100", update.getCode());
        assertEquals("Faster folders", update.getDesc());
        assertEquals("http://update.vendor.example/download/GoldenLauncher-5.apk", update.getDownloadUrl());

        CheckVersionModel latest = check("5");
        assertEquals("101", latest.getCode());
        assertNull(latest.getDownloadUrl());
    }

    @Test
    public void aRefusedCheckLeavesNoCode() throws Exception {
        assertNull(check("not a number").getCode());
    }
}
