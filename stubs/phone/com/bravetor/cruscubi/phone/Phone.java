/*
 * The phone launcher: a stand-in for the device, not a test. It starts AndroidLauncher through
 * Robolectric (create, start, resume), keeps idling the main looper so AsyncTask results and posted
 * work arrive, and reads the phone's buttons from standard input, one a line: back, home, open,
 * quit. It ends when the game's window closes, on quit or at the end of input. Like a phone it
 * keeps the app's saved data between starts (in target/phone).
 */
package com.bravetor.cruscubi.phone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravetor.cruscubi.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Phone.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException, IOException {
        Path kept = Paths.get("target", "phone", "CRUS_CUBI_STORAGE");
        Path saved = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("prefs/CRUS_CUBI_STORAGE");
        if (Files.exists(kept)) {
            Files.createDirectories(saved.getParent());
            Files.copy(kept, saved);
        }

        final BlockingQueue<String> buttons = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        buttons.add(line.trim());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                buttons.add("quit");
            }
        }, "buttons");
        reader.setDaemon(true);
        reader.start();

        ActivityController<AndroidLauncher> phone = Robolectric.buildActivity(AndroidLauncher.class).setup();
        boolean foreground = true;
        while (!phone.get().isFinished()) {
            shadowOf(Looper.getMainLooper()).idle();
            String button = buttons.poll(20, TimeUnit.MILLISECONDS);
            if ("back".equals(button)) {
                phone.get().onBackPressed();
            } else if ("home".equals(button) && foreground) {
                phone.pause().stop();
                foreground = false;
            } else if ("open".equals(button) && !foreground) {
                phone.restart().resume();
                foreground = true;
            } else if ("quit".equals(button)) {
                break;
            } else if (button != null && !button.isEmpty()) {
                System.out.println("Buttons: back, home, open, quit");
            }
        }
        if (foreground) {
            phone.pause().stop();
        }
        phone.destroy();
        if (Files.exists(saved)) {
            Files.createDirectories(kept.getParent());
            Files.copy(saved, kept, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
