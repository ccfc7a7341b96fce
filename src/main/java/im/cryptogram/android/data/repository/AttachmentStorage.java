package im.cryptogram.android.data.repository;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Single shared instance, created by the static initializer and published through instance.
 */
public final class AttachmentStorage {

    public static AttachmentStorage instance;

    private static final String folderName = "Cryptogram";
    private static final String pictureFolderName = "Cryptogram Pictures";

    static {
        new AttachmentStorage();
    }

    private AttachmentStorage() {
        instance = this;
    }

    /**
     * Returns a main application directory for the images holder.
     * @return a folder on the external storage.
     */
    public final File getAppDir() {
        // mkdir creates just this one folder, directly under the external storage root.
        final File path = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!path.exists()) {
            path.mkdir();
        }
        return path;
    }

    /**
     * Returns a directory the images from the chat are stored in.
     * @return a folder for chat images.
     */
    public final File getPictureDir() {
        // Goes through getAppDir first, so the parent folder exists before mkdirs runs.
        final File path = new File(getAppDir(), pictureFolderName);
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    /**
     * Saves byte array to the external storage as file.
     * @param bytes byte array with image.
     * @return a file with saved image.
     */
    public final File saveAttachment(final byte[] bytes) {
        final File filePictures = getPictureDir();
        // Named by the current time in milliseconds, e.g. attach_123.jpg at millisecond 123. Two
        // saves in the same millisecond write the same file, and the second replaces the first.
        final File imageFile = new File(filePictures, "attach_" + System.currentTimeMillis() + ".jpg");

        // The FileNotFoundException catch must stay before the IOException one, its superclass, or
        // the code won't compile.
        try (final FileOutputStream out = new FileOutputStream(imageFile)) {
            out.write(bytes);
        } catch (final FileNotFoundException e) {
            // An open failure is only logged; the File below is returned either way.
            e.printStackTrace();
        } catch (final IOException e) {
            throw sneakyThrow(e);
        }
        return imageFile;
    }

    /**
     * Saves a byte array to the external storage by the specified path.
     * @param bytes byte array with image.
     * @param path file's full path.
     */
    public final void writeBytesToPath(final byte[] bytes, final String path) {
        // Passing false for append truncates any existing file at path.
        try (final FileOutputStream out = new FileOutputStream(path, false)) {
            out.write(bytes);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
