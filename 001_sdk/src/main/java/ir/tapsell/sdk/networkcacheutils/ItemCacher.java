/*
 * Persists objects as JSON text files and converts objects to and from JSON, all through the
 * single shared GSON instance. Readers take the first line of a file, parse it, and return null on
 * any failure. Writers create missing parent folders, overwrite the target file, log failures
 * instead of throwing, and are static synchronized so they lock on the class object. Writes do not
 * overlap each other, but reads are not locked and can run during a write. Every file method
 * throws before touching the file when the context is null.
 */
package ir.tapsell.sdk.networkcacheutils;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import ir.tapsell.sdk.logger.ExceptionUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class ItemCacher {

    /**
     * Shared converter used by every method here; the strategy excludes no field or class, and
     * serializeNulls writes null fields as explicit "key": null entries instead of leaving them
     * out.
     */
    public static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).serializeNulls().create();

    /**
     * Reads a JSON array from the first line of the file into an array of the requested array
     * type, for example String[].class; a missing file or unparsable text yields null rather than
     * an exception.
     */
    public static <T> T[] getItemsFromFile(Context context, File inputFile, Class<T[]> clazz) throws Throwable {
        if (context == null)
            throw new Throwable("null context");
        T[] data = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(inputFile);
            br = new BufferedReader(fr);
            // Only the first line is parsed, so the file must hold its JSON on one line; the save
            // methods here meet this because GSON is not set to pretty-print and escapes newlines
            // inside strings.
            String inputData = br.readLine();
            // An empty file gives a null line, and Gson returns null for it, so the method returns
            // null as well.
            data = GSON.fromJson(inputData, clazz);
        } catch (Throwable e) {
        } finally {
            // The buffered reader is closed before the underlying FileReader, and any error while
            // closing is ignored so the parsed data is still returned.
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable te) {
                }
                br = null;
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable te) {
                }
                fr = null;
            }
        }
        return data;
    }

    /**
     * Single-object version of getItemsFromFile, with the same first-line parsing and the same
     * null result when the file is missing or unreadable.
     */
    public static <T> T getItemFromFile(Context context, File inputFile, Class<T> clazz) throws Throwable {
        if (context == null)
            throw new Throwable("null context");
        T data = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(inputFile);
            br = new BufferedReader(fr);
            String inputData = br.readLine();
            data = GSON.fromJson(inputData, clazz);
        } catch (Throwable e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable te) {
                }
                br = null;
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable te) {
                }
                fr = null;
            }
        }
        return data;
    }

    /**
     * Writes the list as a JSON array, replacing any earlier content, because FileWriter truncates
     * the target file when it opens it.
     */
    public static synchronized <T> void saveItemsToFile(Context context, File outputFile, List<T> data) throws Throwable {
        if (context == null)
            throw new Throwable("null context");
        // Missing parent directories are created first so that opening the writer does not fail on
        // a fresh path; the result of mkdirs is not checked.
        File folder = outputFile.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(outputFile);
            bw = new BufferedWriter(fw);
            bw.write(GSON.toJson(data));
            bw.flush();
            // Closing here also closes the wrapped FileWriter; bw is then set to null so the
            // finally block skips it.
            bw.close();
            bw = null;
        } catch (Throwable te) {
            // Write errors are only logged and never reach the caller, so a failed save looks the
            // same as a successful one.
            ExceptionUtils.sendStackTraceToLog(te);
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                } catch (Throwable te) {
                }
                try {
                    bw.close();
                } catch (Throwable te) {
                }
                bw = null;
            }
            // fw is still non-null after a normal write, so it is flushed and closed again here,
            // and any exception from doing so on the already closed stream is ignored.
            if (fw != null) {
                try {
                    fw.flush();
                } catch (Throwable te) {
                }
                try {
                    fw.close();
                } catch (Throwable te) {
                }
                fw = null;
            }
        }
    }

    /**
     * Array overload of the list writer; the file it produces can be read back with
     * getItemsFromFile.
     */
    public static synchronized <T> void saveItemsToFile(Context context, File outputFile, T[] data) throws Throwable {
        if (context == null)
            throw new Throwable("null context");
        File folder = outputFile.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(outputFile);
            bw = new BufferedWriter(fw);
            bw.write(GSON.toJson(data));
            bw.flush();
            bw.close();
            bw = null;
        } catch (Throwable te) {
            ExceptionUtils.sendStackTraceToLog(te);
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                } catch (Throwable te) {
                }
                try {
                    bw.close();
                } catch (Throwable te) {
                }
                bw = null;
            }
            if (fw != null) {
                try {
                    fw.flush();
                } catch (Throwable te) {
                }
                try {
                    fw.close();
                } catch (Throwable te) {
                }
                fw = null;
            }
        }
    }

    /**
     * Writes a single object, which getItemFromFile with the same class can read back.
     */
    public static synchronized <T> void saveItemToFile(Context context, File outputFile, T data) throws Throwable {
        if (context == null)
            throw new Throwable("null context");
        File folder = outputFile.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(outputFile);
            bw = new BufferedWriter(fw);
            bw.write(GSON.toJson(data));
            bw.flush();
            bw.close();
            bw = null;
        } catch (Throwable te) {
            ExceptionUtils.sendStackTraceToLog(te);
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                } catch (Throwable te) {
                }
                try {
                    bw.close();
                } catch (Throwable te) {
                }
                bw = null;
            }
            if (fw != null) {
                try {
                    fw.flush();
                } catch (Throwable te) {
                }
                try {
                    fw.close();
                } catch (Throwable te) {
                }
                fw = null;
            }
        }
    }

    /**
     * Returns the same compact JSON that the save methods write to files.
     */
    public static String serializeObject(Object data) {
        return GSON.toJson(data);
    }

    /**
     * Returns null for null or empty input and throws Gson's parse exception on malformed JSON,
     * because no error handling wraps the call.
     */
    public static <T> T unSerializeObject(String input, Class<T> clazz) {
        return GSON.fromJson(input, clazz);
    }

    /**
     * Makes a deep copy by a JSON round trip, so transient and static fields, which Gson skips by
     * default, come back with their default values.
     */
    public static <T> T cloneObject(T data, Class<T> clazz) {
        return unSerializeObject(serializeObject(data), clazz);
    }

    /**
     * Compares the JSON forms ignoring case, so field names and values are both case-folded;
     * {"a":"X"} equals {"a":"x"}, and two null arguments both become "" and compare equal.
     */
    public static boolean areEqualIgnoreCaseInData(Object data1, Object data2) {
        String str1 = data1 == null ? "" : GSON.toJson(data1);
        String str2 = data2 == null ? "" : GSON.toJson(data2);
        return str1.equalsIgnoreCase(str2);
    }
}
