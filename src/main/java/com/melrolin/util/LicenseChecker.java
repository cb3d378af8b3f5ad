package com.melrolin.util;

import com.melrolin.common.LicenseInfo;
import com.melrolin.virtualdock.LicenseLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Properties;

/**
 * The instance lock: one running copy of the application holds a file lock in its preferences
 * directory until it shuts down.
 */
public class LicenseChecker {

    private static final String LOCK_FILE = "instance.lock";

    private RandomAccessFile lockFile = null;
    private FileLock lock = null;

    /**
     * Takes the lock in the given directory, creating the directory when missing.
     * @return false when another instance (or another checker) holds the lock, or it cannot be
     * taken.
     */
    public final synchronized boolean isValid(String directory) {
        // A checker that already holds the lock reports true without opening the file a second
        // time.
        if (lock != null) {
            return true;
        }
        File dir = new File(directory);
        // The result of mkdirs is ignored: if the directory is missing, the open below throws and
        // the method returns false.
        dir.mkdirs();
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(new File(dir, LOCK_FILE), "rw");
            FileChannel channel = file.getChannel();
            // tryLock returns null while another process holds the lock. It throws
            // OverlappingFileLockException when this JVM already holds it through another channel.
            lock = channel.tryLock();
        } catch (IOException ioe) {
            lock = null;
        } catch (OverlappingFileLockException ofle) {
            // held by another checker in this process
            lock = null;
        }
        if (lock == null) {
            // When the lock was not taken, the file is closed at once. When it was taken, the file
            // stays open, because closing the channel releases the lock.
            close(file);
            return false;
        }
        lockFile = file;
        return true;
    }

    /**
     * Tablet mode: the lock is taken and the license stored in the directory's
     * preferences.properties is neither invalid nor expired.
     */
    public final boolean checkLicense(String directory) {
        if (!isValid(directory)) {
            return false;
        }
        // Only read once the lock is held, so a second instance returns false before the
        // preferences are touched.
        Properties properties = Utils.loadProperties(new File(directory, "preferences.properties"));
        LicenseInfo info = new LicenseLoader().loadLicense(properties);
        return !info.isInvalid() && !info.isExpired();
    }

    /**
     * Releases the lock, if held.
     */
    public final synchronized void shutdown() {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ioe) {
                // closing the file below releases it too
            }
            lock = null;
        }
        // Runs even without a lock; a second call finds both fields null and does nothing.
        close(lockFile);
        lockFile = null;
    }

    private static void close(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ioe) {
            }
        }
    }
}
