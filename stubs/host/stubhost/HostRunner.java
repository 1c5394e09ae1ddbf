// The start command's host: launches the app as the launcher does (or the screen named by -Dscreen, with
// -Dextras="key=value;i:count=3;b:flag=true", as another app or a notification would) and runs it for
// -Dseconds (default 20), printing each screen as it appears. Run by `mvn test -Dtest=HostRunner`.
package stubhost;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    @Test
    public void run() {
        Host host = new Host(System.out);
        String screen = System.getProperty("screen");
        if (screen == null) {
            host.launch();
        } else {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen);
            for (String e : System.getProperty("extras", "").split(";")) {
                if (!e.contains("=")) continue;
                String k = e.substring(0, e.indexOf('=')), v = e.substring(e.indexOf('=') + 1);
                // Extras can only be strings, ints or booleans, while another app's intent may
                // carry any type.
                if (k.startsWith("i:")) intent.putExtra(k.substring(2), Integer.parseInt(v));
                else if (k.startsWith("b:")) intent.putExtra(k.substring(2), Boolean.parseBoolean(v));
                else intent.putExtra(k, v);
            }
            host.start(intent);
        }
        host.run(Long.getLong("seconds", 20) * 1000);
    }
}
