/*
 * Checks the upload library against the test server. entry writes a random file and builds its
 * UploadEntry, UploadManager runs the uploads, and the watcher records every status the manager
 * reports. seen keeps each entry's changes in order, last keeps its latest entry, and running with
 * mostRunning tracks the peak number uploading together. assertUploaded checks that the file was
 * closed and then compares the stored row and the bytes the server kept. cancelEndsTheProbe tries
 * a connection probe against a socket that never replies.
 */
package ku6.ku6uploadlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import ku6.ku6uploadlibrary.core.ConnectThread;
import ku6.ku6uploadlibrary.core.UploadTask;

import ku6.ku6uploadlibrary.db.DBController;
import ku6.ku6uploadlibrary.entities.UploadEntry;
import ku6.ku6uploadlibrary.entities.UploadEntry.UploadStatus;
import ku6.ku6uploadlibrary.notify.DataWatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    static final int MB = 1024 * 1024;
    final Application app = RuntimeEnvironment.getApplication();
    final Host host = new Host(null);
    final UploadManager manager = UploadManager.getInstance(app);
    /**
     * Per entry id, the statuses in the order reported; a status is added only when it differs
     * from the one before.
     */
    final Map<String, List<UploadStatus>> seen = new HashMap<>();
    final Map<String, UploadEntry> last = new HashMap<>();
    final Set<String> running = new HashSet<>();
    /**
     * The largest size running reached while the watcher was attached.
     */
    int mostRunning;

    final DataWatcher watcher = new DataWatcher() {
        @Override
        public void notifyUpdate(UploadEntry e) {
            last.put(e.id, e);
            List<UploadStatus> s = seen.computeIfAbsent(e.id, k -> new ArrayList<>());
            // Consecutive repeats, such as several uploading updates in a row, collapse into one.
            if (s.isEmpty() || s.get(s.size() - 1) != e.status) s.add(e.status);
            if (e.status == UploadStatus.uploading) running.add(e.id); else running.remove(e.id);
            mostRunning = Math.max(mostRunning, running.size());
        }
    };

    @After
    public void tearDown() {
        manager.removeObserver(watcher);
        // The chunk delay is a JVM-wide property, so it is cleared for later tests, after the
        // observer is detached from the manager.
        System.clearProperty("stubserver.chunkMillis");
    }

    /** The status last told to the observer (the entry itself is the live one the worker changes first). */
    UploadStatus status(UploadEntry e) {
        List<UploadStatus> s = seen.get(e.id);
        // Null when the entry has never been reported.
        return s == null ? null : s.get(s.size() - 1);
    }

    UploadEntry entry(long size) throws Exception {
        File f = File.createTempFile("upload", ".bin", app.getCacheDir());
        byte[] b = new byte[(int) size];
        // Seeding with the size makes the content repeatable per size, so two 4.5 MB entries get
        // identical bytes.
        new Random(size).nextBytes(b);
        Files.write(f.toPath(), b);
        UploadEntry e = new UploadEntry();
        e.id = UUID.randomUUID().toString();
        e.name = f.getPath();
        // Each upload targets its own URL under the entry's id, which is where assertUploaded
        // looks for the server's copy.
        e.url = "http://upload.example/clips/" + e.id + ".bin";
        return e;
    }

    /** Whether a descriptor of this process is still open on the file. */
    static boolean open(File f) {
        // Lists this process's open descriptors, which Linux exposes under /proc as links, and
        // resolves each one to its target.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (fd.getCanonicalFile().equals(f.getCanonicalFile())) return true;
            } catch (IOException gone) {
                // closed while listed
            }
        }
        return false;
    }

    void assertUploaded(UploadEntry e) throws Exception {
        // Allows up to 2 s for the file to be closed.
        host.until(() -> !open(new File(e.name)), 2000); // each run, a paused one too, closed the file
        UploadEntry stored = DBController.getInstance(app).queryById(e.id);
        assertEquals(UploadStatus.complete, stored.status);
        // The stored length must equal the full file size.
        assertEquals(new File(e.name).length(), stored.currentLength);
        assertArrayEquals(Files.readAllBytes(new File(e.name).toPath()),
                Files.readAllBytes(new File("target/stub-server/data/files/upload.example/clips/" + e.id + ".bin").toPath()));
    }

    @Test
    public void uploadsInChunksThreeAtOnceTheRestWaiting() throws Exception {
        System.setProperty("stubserver.chunkMillis", "1000");
        manager.addObserver(watcher);
        List<UploadEntry> entries = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Sizes are 4.5, 3.5, 2.5 and 1.5 MB, added about 1.1 s apart. With 1 MB chunks taking
            // a second each, the first three are still running when the fourth arrives, so the
            // fourth must wait.
            if (i > 0) host.run(1100); // the manager takes one action a second
            UploadEntry e = entry((long) (5 - i) * MB - MB / 2);
            entries.add(e);
            manager.add(e);
        }
        host.until(() -> entries.stream().allMatch(e -> status(e) == UploadStatus.complete), 20000);
        // Exactly three ran at once, and the fourth went waiting, uploading, complete with nothing
        // in between.
        assertEquals(3, mostRunning);
        assertEquals(List.of(UploadStatus.waiting, UploadStatus.uploading, UploadStatus.complete), seen.get(entries.get(3).id));
        for (UploadEntry e : entries) assertUploaded(e);
    }

    @Test
    public void pauseAndResumeContinueFromTheLastChunk() throws Exception {
        System.setProperty("stubserver.chunkMillis", "2500");
        manager.addObserver(watcher);
        // 2.5 MB is sent as chunks of 1, 1 and 0.5 MB. At 2.5 s per chunk, pausing right after the
        // first chunk is recorded lands inside the second.
        UploadEntry e = entry(2 * MB + MB / 2);
        manager.add(e);
        host.until(() -> last.containsKey(e.id) && last.get(e.id).currentLength == MB, 10000);
        manager.pause(e); // while the second chunk is on its way
        host.run(1100);
        assertFalse(Thread.currentThread().isInterrupted()); // pausing stops the upload, not the caller
        manager.resume(e); // before that chunk is through
        // Waits for either end state, so a failed upload fails the assertion below instead of
        // timing out.
        host.until(() -> status(e) == UploadStatus.complete || status(e) == UploadStatus.error, 20000);
        assertEquals(UploadStatus.complete, status(e));
        // Counts only this entry's successful POST lines in the server log; there must be three,
        // one per chunk.
        long posts = Files.readAllLines(new File("target/stub-server/server.log").toPath()).stream()
                .filter(l -> l.endsWith("POST upload.example/clips/" + e.id + ".bin -> 200")).count();
        assertEquals(3, posts); // each chunk sent once
        assertUploaded(e);
    }

    /**
     * A probe of a server that takes its request and never answers: cancel, called from this thread, ends the
     * probe, and this thread is not interrupted.
     */
    public static void cancelEndsTheProbe(Function<String, Runnable> probeOf, Consumer<Runnable> cancel) throws Exception {
        // Port 0 lets the system choose a free port, bound on loopback with a backlog of one.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Runnable probe = probeOf.apply("http://127.0.0.1:" + silent.getLocalPort() + "/");
            Thread worker = new Thread(probe);
            worker.start();
            try (Socket s = silent.accept()) {
                new BufferedReader(new InputStreamReader(s.getInputStream())).readLine(); // its request line
                Thread.sleep(300); // it waits for the reply
                cancel.accept(probe);
                // Thread.interrupted also clears the flag, so a stray interrupt on this thread
                // both fails here and does not leak into later code.
                assertFalse(Thread.interrupted());
                // The worker must then finish within 5 s.
                worker.join(5000);
                assertFalse(worker.isAlive());
            }
        }
    }

    @Test
    public void cancellingTheProbeEndsItNotTheCaller() throws Exception {
        // The task wraps a 10-byte entry and posts to the main looper; the probe is a
        // ConnectThread for that task, and cancel is its own cancel method.
        UploadTask task = new UploadTask(entry(10), new Handler(Looper.getMainLooper()), null);
        cancelEndsTheProbe(url -> new ConnectThread(url, task), probe -> ((ConnectThread) probe).cancel());
    }
}
