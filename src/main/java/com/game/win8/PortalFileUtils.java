/*
 * Appends to, reads and empties small text files in the app's private storage; the push handlers
 * use it for their opened and received logs. All the work is done by static methods that take a
 * Context. I/O errors are logged and not passed on, so callers get no failure signal.
 */
package com.game.win8;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PortalFileUtils {
    private static PortalFileUtils portalFileUtils;
    /**
     * File names passed by the push handlers; each push writes one pushId|data line to the
     * matching file.
     */
    public static String PORTAL_PUSH_OPENED_STORAGE_FILENAME = "PushOpen.dat";
    public static String PORTAL_PUSH_RECEIVED_STORAGE_FILENAME = "PushReceived.dat";

    private PortalFileUtils() {
    }

    /**
     * Creates the one instance on the first call; the other methods are static and do not use it.
     */
    public static PortalFileUtils getInstance() {
        if (portalFileUtils == null){
            portalFileUtils = new PortalFileUtils();
        }
        return portalFileUtils;
    }

    public static void writeToFile(String fileName, String data, Context context) {
        try {
            // MODE_APPEND adds to the end of the file and creates it if it is absent.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_APPEND));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            Log.i("PortalFileUtils", "writeToFile " + fileName + " done");
        }
        catch (IOException e) {
            Log.e("PortalFileUtils", "PortalFileUtils.writeToFile File write failed: " + e.toString());
        }
    }

    /**
     * Returns the whole file with every line ending in a newline, even if the last line had none,
     * so "a\nb" comes back as "a\nb\n". A missing file or a read error gives an empty string,
     * because result is only set after the loop completes.
     */
    public static String readFromFile(String fileName, Context context) {
        String result = "";

        try {
            InputStream inputStream = context.openFileInput(fileName);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString).append("\n");
                }
                inputStream.close();
                result = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("PortalFileUtils", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("PortalFileUtils", "Can not read file: " + e.toString());
        }

        return result;
    }

    public static void clearDataOnFile(String fileName, Context context) {
        try {
            // MODE_PRIVATE replaces the existing contents, so writing nothing leaves an empty
            // file, which is created if it was absent.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write("");
            outputStreamWriter.close();
            Log.i("PortalFileUtils", "clearDataOnFile " + fileName + " done");
        }
        catch (FileNotFoundException e) {
            Log.e("PortalFileUtils", "clearDataOnFile File not found: " + e.toString());

        } catch (IOException e) {
            Log.e("PortalFileUtils", "clearDataOnFile Can not read file: " + e.toString());
        }
    }
}
