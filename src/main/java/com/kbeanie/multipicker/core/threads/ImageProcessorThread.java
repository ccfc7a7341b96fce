package com.kbeanie.multipicker.core.threads;

import android.content.Context;

import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.utils.LogUtils;

import java.util.List;

/**
 * Used for post-processing the images in a separate thread. This will do all the work on
 * a separate thread instead of doing it in the same thread and blocking the user.
 */
public final class ImageProcessorThread extends FileProcessorThread {

    private static final String TAG = ImageProcessorThread.class
            .getSimpleName();

    /**
     * Post-processing callback
     */
    private com.kbeanie.multipicker.api.callbacks.ImagePickerCallback callback;

    /**
     * Width of the thumbnail
     */
    private int maxImageWidth = -1;
    /**
     * Height of the thumbnail
     */
    private int maxImageHeight = -1;

    /**
     * Whether to create thumbnails or not
     */
    private boolean shouldGenerateThumbnails;

    /**
     * Whether to extract metadata or not
     */
    private boolean shouldGenerateMetadata;

    public ImageProcessorThread(Context context, List<ChosenImage> chosenFiles, int type) {
        super(context, chosenFiles, type);
    }

    /**
     * Runs the enabled steps in a fixed order: resize, then metadata, then thumbnails. A metadata
     * failure is logged and the image carries on, while a resize or thumbnail failure escapes as
     * the checked exception.
     */
    private ChosenImage postProcessImage(ChosenImage image) throws com.kbeanie.multipicker.api.exceptions.PickerException {

        // Perform resize of the picture, if available
        if (maxImageWidth != -1 && maxImageHeight != -1) {
            image = ensureMaxWidthAndHeight(maxImageWidth, maxImageHeight, image);
        }

        LogUtils.d(TAG, "postProcessImage: " + image.getMimeType());

        // Extract the metadata if required
        if (shouldGenerateMetadata) {
            try {
                image = b(image);
            } catch (Exception e) {
                LogUtils.d(TAG, "postProcessImage: Error generating metadata");
                e.printStackTrace();
            }
        }

        // Generate the thumbnails if required
        if (shouldGenerateThumbnails) {
            image = c(image);
        }

        LogUtils.d(TAG, "postProcessImage: " + image);
        return image;
    }

    /**
     * Extract metadata from the image
     */
    private ChosenImage b(ChosenImage image) {
        // parseInt throws NumberFormatException on non-numeric text; the caller catches any
        // Exception from this method.
        image.setWidth(Integer.parseInt(getWidthOfImage(image.getOriginalPath())));
        image.setHeight(Integer.parseInt(getHeightOfImage(image.getOriginalPath())));
        image.setOrientation(getOrientation(image.getOriginalPath()));
        return image;
    }

    /**
     * Generate thumbnails for the original file
     */
    private ChosenImage c(ChosenImage image) throws com.kbeanie.multipicker.api.exceptions.PickerException {
        image.setThumbnailPath(downScaleAndSaveImage(image.getOriginalPath(), 1));
        image.setThumbnailSmallPath(downScaleAndSaveImage(image.getOriginalPath(), 2));
        return image;
    }

    private void onDone() {
        try {
            if (callback != null) {
                // The listener runs on the UI thread with the whole list, after processing on this
                // thread has ended. Without a listener no callback is posted.
                getActivityFromContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImagesChosen((List) files);
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each image is marked on its own, so one failure doesn't stop the rest. Every entry of files must
     * be a ChosenImage or the cast throws.
     */
    private void postProcessImages() {
        for (ChosenFile file : files) {
            ChosenImage image = (ChosenImage) file;
            try {
                postProcessImage(image);
                image.setSuccess(true);
            } catch (com.kbeanie.multipicker.api.exceptions.PickerException e) {
                e.printStackTrace();
                image.setSuccess(false);
            }
        }
    }

    /**
     * Sets the thumbnail size
     */
    public void setOutputImageDimensions(int width, int height) {
        // Passing -1 for either value keeps resizing off.
        maxImageWidth = width;
        maxImageHeight = height;
    }

    public void setImagePickerCallback(com.kbeanie.multipicker.api.callbacks.ImagePickerCallback listener) {
        this.callback = listener;
    }

    /**
     * Create thumbnails for the image
     */
    public void setShouldGenerateThumbnails(boolean createThumbnails) {
        this.shouldGenerateThumbnails = createThumbnails;
    }

    /**
     * Extract metadata from the image
     */
    public void setShouldGenerateMetadata(boolean extractMetadata) {
        this.shouldGenerateMetadata = extractMetadata;
    }

    @Override
    public void run() {
        // Order matters: the base run first, then per-image processing, then the callback, so the
        // listener sees finished images.
        super.run();
        postProcessImages();
        onDone();
    }

}
