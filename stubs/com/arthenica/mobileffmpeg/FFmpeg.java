// Stand-in for mobile-ffmpeg (com.arthenica:mobile-ffmpeg-*, not served): runs the system ffmpeg
// (/usr/bin/ffmpeg, or the path in system property "ffmpeg.path") with the same arguments and
// returns its exit code. The command string is split like mobile-ffmpeg does: on spaces, except
// inside single or double quotes, which are removed.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String TAG = "mobile-ffmpeg";

    private FFmpeg() {}

    public static int execute(String command) {
        return execute(parseArguments(command));
    }

    public static int execute(String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg"));
        cmd.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(cmd)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .start();
            try (BufferedReader out = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = out.readLine()) != null) Log.d(TAG, line);
            }
            return process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255; // RETURN_CODE_CANCEL
        } catch (Exception e) {
            // Starting the external ffmpeg can fail here, for example when there is no binary at
            // the path; that is logged and returned as 1, whereas mobile-ffmpeg runs the ffmpeg
            // library bundled in the app through JNI.
            Log.e(TAG, "cannot run ffmpeg", e);
            return 1;
        }
    }

    static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false, inDouble = false, started = false;
        for (char c : command.toCharArray()) {
            if (c == '\'' && !inDouble) {
                inSingle = !inSingle;
                started = true;
            } else if (c == '"' && !inSingle) {
                inDouble = !inDouble;
                started = true;
            } else if (c == ' ' && !inSingle && !inDouble) {
                if (started) args.add(current.toString());
                current.setLength(0);
                started = false;
            } else {
                current.append(c);
                started = true;
            }
        }
        if (started) args.add(current.toString());
        return args.toArray(new String[0]);
    }
}
