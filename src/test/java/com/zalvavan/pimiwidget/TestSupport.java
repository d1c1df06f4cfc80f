package com.zalvavan.pimiwidget;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

/** What the widget and worker tests share: WorkManager, and the forecast stand-in. */
public final class TestSupport {
    private TestSupport() {
    }

    public static WorkManager initWorkManager(Context context) {
        Configuration configuration = new Configuration.Builder().build();
        // Each test has a new application, so the previous test's WorkManager is dropped first.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context, configuration);
        return WorkManager.getInstance(context);
    }

    public static List<WorkInfo> uniqueWork(Context context, String name) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
    }

    /** Compiles stubs/ForecastServer.java, starts it on a free port and points the app at it. */
    public static HttpServer startForecastServer() throws Exception {
        File out = Files.createTempDirectory("stub").toFile();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "stubs/ForecastServer.java");
        if (rc != 0) {
            throw new IllegalStateException("stub did not compile");
        }
        ClassLoader loader = new URLClassLoader(new URL[]{out.toURI().toURL()}, ClassLoader.getSystemClassLoader());
        HttpServer server = (HttpServer) loader.loadClass("ForecastServer").getMethod("start", int.class).invoke(null, 0);
        System.setProperty("pimi.forecast.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/forecast");
        return server;
    }
}
