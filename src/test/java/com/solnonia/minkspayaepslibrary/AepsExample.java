/*
 * Launches the register activity the way a caller app would and reports what the caller gets back.
 * It builds the launch intent from a properties file and then applies command-line overrides. It
 * starts the local server and prepares the device, replays the requested steps with a folder for
 * screens, and prints the result code and sorted extras of the activity that finished. The server
 * is stopped even when the run fails.
 */
package com.solnonia.minkspayaepslibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.orangepayment.host.Host;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The AEPS library started as a caller app starts it, not a test: mvn test-compile exec:exec@example,
 * optionally with -Dextras="partner_agent_id=AG104;type=4" over the extras in aeps-example.properties
 * and -Dsteps="tap Proceed" (see Host.play). It prints each screen and the result the caller gets back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AepsExample {

    @Test
    public void run() throws Exception {
        Properties extras = new Properties();
        try (Reader in = new FileReader("aeps-example.properties")) {
            extras.load(in);
        }
        // Each semicolon-separated key=value pair adds an entry or overrides one from the file. A
        // pair without '=' is skipped, and only the first '=' splits, so a value may itself
        // contain '='. For example, partner_agent_id=AG104;type=4 gives two entries.
        for (String pair : System.getProperty("extras", "").split(";")) {
            if (pair.contains("=")) {
                extras.setProperty(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolnoniaRegisterActivity.class);
        for (String key : extras.stringPropertyNames()) {
            String value = extras.getProperty(key);
            // Extras are put with the types the activity reads: type as an int, the coordinates as
            // doubles and the rest as strings. A non-numeric type or coordinate throws here.
            if (key.equals("type")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (key.equals("latitude") || key.equals("longitude")) {
                intent.putExtra(key, Double.parseDouble(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // The TreeMap sorts the keys, so the printed extras always come out in the same order.
        System.out.println("Caller starts SolnoniaRegisterActivity with " + new TreeMap<>(extras));
        Host.startServer();
        try {
            Host.prepareDevice();
            Host host = new Host();
            host.start(intent);
            host.play(System.getProperty("steps", ""), new File("target/screens"));
            Activity finished = host.finished();
            // No result is printed when no activity has finished, for example when the steps leave
            // a screen open.
            if (finished != null) {
                int code = shadowOf(finished).getResultCode();
                Intent data = shadowOf(finished).getResultIntent();
                System.out.println("Result to the caller: " + (code == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
                // A finish without result data prints no extras, and the TreeSet sorts the keys so
                // the listing is stable.
                Bundle result = data == null ? new Bundle() : data.getExtras();
                for (String key : new TreeSet<>(result.keySet())) {
                    System.out.println("  " + key + " = " + result.get(key));
                }
            }
        } finally {
            Host.stopServer();
        }
    }
}
