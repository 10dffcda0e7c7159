package com.util;

import android.os.Environment;

import com.dao.DownloadVideo;
import com.galvitec.quyicun.QuyiApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Files of a video live in one directory: a download's download_path
 * (<card>/quyicun/videoCache/<id>_<vname>), otherwise the play cache <card>/quyicun/videoCache/<id>
 * that deleteCacheFiles removes. Cached JSON answers live in <root>/quyicun/offlineData/.
 */
public class FileDownloadUtil {

    /**
     * Name of the download log inside the video's directory.
     */
    private static final String LOG_FILE = "v_download";
    /**
     * DownloadTask writes this as the last line once every part is downloaded.
     */
    private static final String LOG_FINISHED = "#finished#";

    /**
     * The primary storage root, or null when it is not mounted.
     */
    public static String getSDcardRoot() {
        if (!StorageUtil.isExternalStorageAvailable()) {
            return null;
        }
        return getSDcardRoot_default();
    }

    public static String getSDcardRoot_default() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * root + sub (sub is appended as given), created if missing; null without storage.
     */
    public static String getDefaultLocalDir(String sub) {
        String root = getSDcardRoot();
        if (root == null) {
            return null;
        }
        // sub must start with "/". Example: "/storage/emulated/0" + "/quyicun/offlineData/".
        String path = root + sub;
        // The path is returned whether or not mkdirs succeeded. makeDir is the variant that
        // checks.
        new File(path).mkdirs();
        return path;
    }

    /**
     * The directory of a video, created if missing: the download row's path when the video is in
     * the download table, else its play cache; null without a selected card.
     */
    public static String getVideoDir(String id) {
        String path;
        // id must be numeric text, or Long.parseLong throws NumberFormatException.
        DownloadVideo video = QuyiApplication.downloadVideoDao.load(Long.parseLong(id));
        // A download row without a path falls back to the play cache.
        if (video != null && video.getDownload_path() != null) {
            path = video.getDownload_path();
        } else {
            path = getCacheDir(id);
            if (path == null) {
                return null;
            }
        }
        new File(path).mkdirs();
        return path;
    }

    private static String getCacheDir(String id) {
        if (QuyiApplication.download_selected_sdcard == null) {
            return null;
        }
        // Uses the card chosen for downloads, not getSDcardRoot. Example: id "12" gives
        // <card>/quyicun/videoCache/12.
        return QuyiApplication.download_selected_sdcard + "/quyicun/videoCache/" + id;
    }

    /**
     * path, created if missing; null when it cannot be created.
     */
    public static String makeDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        // mkdirs also returns false when the directory already exists, so isDirectory decides the
        // result.
        return dir.isDirectory() ? path : null;
    }

    public static boolean rename(String dir, String from, String to) {
        return new File(dir, from).renameTo(new File(dir, to));
    }

    /**
     * The absolute path of fileName in the video's directory, or null when it is not there.
     */
    public static String getVideoFromLocal(String id, String fileName) {
        // Creates the directory as a side effect, even when the call is only a check.
        String dir = getVideoDir(id);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, fileName);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static boolean isCacheCompleted(String id, String fileName) {
        // Only checks that the file exists, not how much of it was written.
        return getVideoFromLocal(id, fileName) != null;
    }

    public static boolean isLogFileExisted(String id) {
        return getVideoFromLocal(id, LOG_FILE) != null;
    }

    /**
     * True when the video's download log ends with the "#finished#" line that DownloadTask writes
     * after the last part.
     */
    public static boolean isDownloadCompleted(String id) {
        String path = getVideoFromLocal(id, LOG_FILE);
        if (path == null) {
            return false;
        }
        String log = getLocalString(new File(path));
        // trim lets a trailing newline after the marker still count.
        return log != null && log.trim().endsWith(LOG_FINISHED);
    }

    /**
     * Empties the video's directory (the directory itself stays).
     */
    public static void clearDownloadFiles(String id) {
        String dir = getVideoDir(id);
        if (dir != null) {
            deleteAllFiles(new File(dir));
        }
    }

    /**
     * Removes the play cache of a video; a download's directory is never touched.
     */
    public static void deleteCacheFiles(String id) {
        String dir = getCacheDir(id);
        if (dir != null) {
            deleteDownloadFiles(dir);
        }
    }

    /**
     * Removes the directory at path with everything in it.
     */
    public static void deleteDownloadFiles(String path) {
        File dir = new File(path);
        deleteAllFiles(dir);
        // File.delete removes only an empty directory, so the contents go first.
        dir.delete();
    }

    /**
     * Deletes everything inside dir, keeping dir.
     */
    public static void deleteAllFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first, so the delete below can remove them.
                deleteAllFiles(file);
            }
            file.delete();
        }
    }

    /**
     * Bytes of all files under dir, 0 when it does not exist.
     */
    public static long getDirSize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            // listFiles returns null for a plain file and for a missing path. A file counts its
            // length, a missing path counts 0.
            return dir.isFile() ? dir.length() : 0;
        }
        long size = 0;
        for (File file : files) {
            size += getDirSize(file);
        }
        return size;
    }

    public static void cacheResult(String name, String json) {
        String dir = getDefaultLocalDir("/quyicun/offlineData/");
        if (dir != null) {
            // Replaces whatever was stored under this name before.
            saveStringToLocal(json, new File(dir, name));
        }
    }

    /**
     * The JSON last stored by cacheResult under name, or null.
     */
    public static String getDataFromDisk(String name) {
        String dir = getDefaultLocalDir("/quyicun/offlineData/");
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        return file.exists() ? getLocalString(file) : null;
    }

    public static void saveStringToLocal(String str, File file) {
        Writer writer = null;
        try {
            // UTF-8 is named explicitly so getLocalString reads the text back the same way on any
            // default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String getLocalString(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int length;
            // Reads in 4096-char chunks until the end of the stream.
            while ((length = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives null, the same as a missing file for callers.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
