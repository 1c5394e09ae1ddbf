// The upload library's README example, run through the host: uploads one file (-Dfile, else a new 2.5 MiB
// file of random bytes) to the replacement server and prints each state the library reports. Run by
// `mvn test -Dtest=UploadExample`.
package stubhost;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import ku6.ku6uploadlibrary.UploadManager;
import ku6.ku6uploadlibrary.entities.UploadEntry;
import ku6.ku6uploadlibrary.notify.DataWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadExample {
    @Test
    public void run() throws Exception {
        Host host = new Host(null);
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(System.getProperty("file", "target/upload-example.bin"));
        if (!file.exists()) {
            byte[] b = new byte[5 << 19];
            new Random().nextBytes(b);
            Files.write(file.toPath(), b);
        }

        UploadEntry entry = new UploadEntry();
        entry.id = file.getName();
        entry.name = file.getPath();
        entry.url = "http://upload.example/example/" + file.getName();
        UploadManager manager = UploadManager.getInstance(context);
        manager.addObserver(new DataWatcher() {
            @Override
            public void notifyUpdate(UploadEntry e) {
                System.out.println(e.status + " " + e.currentLength + "/" + e.totalLength
                        + (e.errorReason == null ? "" : " " + e.errorReason));
            }
        });
        manager.add(entry);

        host.until(() -> {
            UploadEntry e = manager.queryUploadEntry(entry.id);
            return e != null && (e.status == UploadEntry.UploadStatus.complete || e.status == UploadEntry.UploadStatus.error);
        }, 600000);
    }
}
