package com.zalvavan.pimiwidget;

import android.content.Context;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.tools.ToolProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: WorkManager, the forecast and place-search stand-ins, the contacts. */
public final class TestSupport {
    private TestSupport() {
    }

    public static WorkManager initWorkManager(Context context) {
        Configuration configuration = new Configuration.Builder().build();
        // Each test has a new application, so the previous test's WorkManager, which would run
        // workers with that test's application, is dropped first.
        WorkManagerImpl.setDelegate(null);
        try {
            Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WorkManager.initialize(context, configuration);
        return WorkManager.getInstance(context);
    }

    public static List<WorkInfo> uniqueWork(Context context, String name) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
    }

    /** Compiles stubs/ForecastServer.java, starts it on a free port and points the app at it. */
    public static HttpServer startForecastServer() throws Exception {
        HttpServer server = startStub("ForecastServer", new Class<?>[]{int.class}, 0);
        System.setProperty("pimi.forecast.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/forecast");
        return server;
    }

    /** Compiles stubs/PlaceSearchServer.java, starts it on a free port with its place table and points the app at it. */
    public static HttpServer startPlaceSearchServer() throws Exception {
        HttpServer server = startStub("PlaceSearchServer", new Class<?>[]{int.class, Path.class}, 0, Path.of("stubs/places.tsv"));
        System.setProperty("pimi.search.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/search");
        return server;
    }

    private static HttpServer startStub(String name, Class<?>[] types, Object... args) throws Exception {
        File out = Files.createTempDirectory("stub").toFile();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "stubs/" + name + ".java");
        if (rc != 0) {
            throw new IllegalStateException("stub did not compile");
        }
        ClassLoader loader = new URLClassLoader(new URL[]{out.toURI().toURL()}, ClassLoader.getSystemClassLoader());
        return (HttpServer) loader.loadClass(name).getMethod("start", types).invoke(null, args);
    }

    /** Runs the main looper, where WorkManager and the location requests deliver, until the work has finished. */
    public static WorkInfo awaitWork(Context context, UUID id) throws Exception {
        for (int i = 0; i < 3000; i++) {
            ShadowLooper.idleMainLooper();
            WorkInfo info = WorkManager.getInstance(context).getWorkInfoById(id).get();
            if (info.getState().isFinished()) {
                return info;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the work did not finish");
    }

    /** Registers a contacts provider that holds birthday events, as "name|start date" rows. */
    public static List<String> birthdayContacts() {
        Robolectric.setupContentProvider(BirthdayContacts.class, ContactsContract.AUTHORITY);
        BirthdayContacts.rows.clear();
        return BirthdayContacts.rows;
    }

    /** The contacts' birthday events, answered in the columns asked for. */
    public static final class BirthdayContacts extends ContentProvider {
        static final List<String> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i).split("\\|");
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(ContactsContract.Data.CONTACT_ID, i).add(ContactsContract.Data.DISPLAY_NAME, row[0])
                        .add(ContactsContract.CommonDataKinds.Event.START_DATE, row[1]);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
