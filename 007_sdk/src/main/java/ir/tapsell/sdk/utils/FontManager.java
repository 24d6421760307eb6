/*
 * Keeps one Typeface per FontName in a map guarded by the class lock. On a miss, the font resource
 * is copied into the cache dir unless the file is already there, and then loaded from the file. On
 * any failure the error is logged, the file is deleted and DEFAULT is returned. The failure is not
 * stored in the map, so the next call tries again.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import ir.tapsell.sdk.logger.ExceptionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The SDK's fonts, shipped as class-path resources next to this class: copied once to the app's
 * cache folder and loaded from there. A font that can't be loaded gives the default typeface.
 */
public class FontManager {
    public enum FontName {
        FONT_BKOODAK("BKoodak.ttf");

        private final String fileName;

        FontName(String fileName) {
            this.fileName = fileName;
        }
    }

    private static final Map<FontName, Typeface> loaded = new EnumMap<>(FontName.class);

    public static synchronized Typeface getTypeface(Context context, FontName name) {
        Typeface typeface = loaded.get(name);
        if (typeface != null)
            return typeface;
        File file = new File(context.getCacheDir(), name.fileName);
        try {
            // A file that already exists is loaded as it is, without being copied again.
            if (!file.exists()) {
                InputStream in = FontManager.class.getResourceAsStream(name.fileName);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
                out.close();
                in.close();
            }
            typeface = Typeface.createFromFile(file);
        } catch (Throwable t) {
            ExceptionUtils.sendStackTraceToLog(t);
            // Deleting the possibly partial copy makes the next call copy the font afresh. For
            // example, a missing resource makes in null, the read throws, and the empty file just
            // created is removed.
            file.delete();
            return Typeface.DEFAULT;
        }
        loaded.put(name, typeface);
        return typeface;
    }
}
