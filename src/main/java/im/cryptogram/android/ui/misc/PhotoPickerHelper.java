/*
 * Lets the user take a photo or pick one from the gallery, then turns the first chosen image into
 * a downscaled JPEG. showPhotoSourceDialog starts one of two pickers. The host activity must pass
 * its onActivityResult calls here so the matching picker receives the returned Intent. The library
 * then calls onImagesChosen or onError on this object. Results go to the onImageReady callback and
 * failures to onError; both start as handlers that do nothing until the setters replace them.
 */
package im.cryptogram.android.ui.misc;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.app.AlertDialog;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import im.cryptogram.android.R;
import im.cryptogram.android.data.repository.AttachmentStorage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

public final class PhotoPickerHelper implements com.kbeanie.multipicker.api.callbacks.ImagePickerCallback {

    public PhotoPickerHelper(Activity activity) {
        this.activity = activity;
        // Both pickers report to this same object. Metadata and thumbnail generation are turned
        // off for each, since only the original file path is read.
        imagePicker = new com.kbeanie.multipicker.api.ImagePicker(activity);
        imagePicker.setImagePickerCallback((com.kbeanie.multipicker.api.callbacks.ImagePickerCallback) this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        cameraPicker = new com.kbeanie.multipicker.api.CameraImagePicker(activity);
        cameraPicker.setImagePickerCallback((com.kbeanie.multipicker.api.callbacks.ImagePickerCallback) this);
        cameraPicker.shouldGenerateMetadata(false);
        cameraPicker.shouldGenerateThumbnails(false);
        // The defaults do nothing, so an image or error that arrives before the setters are called
        // is dropped instead of reaching a null field.
        onImageReady = (Function3) DefaultImageHandler.INSTANCE;
        onError = (Function1) DefaultErrorHandler.INSTANCE;
    }

    private Bitmap scaleBitmap(Bitmap $receiver) {
        // One factor makes the larger side exactly 720 px and keeps the aspect ratio. A 1440x960
        // image gives min(0.5, 0.75) = 0.5 and becomes 720x480. A 360x240 image gives min(2, 3) =
        // 2 and is enlarged to 720x480.
        float MAX_LONG_SIDE_SIZE = ((float) 720);
        float scale = Math.min((MAX_LONG_SIDE_SIZE / (float) $receiver.getWidth()),
                (MAX_LONG_SIDE_SIZE / (float) $receiver.getHeight()));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The last argument turns on filtering while resizing.
        Bitmap result = Bitmap.createBitmap($receiver, 0, 0, $receiver.getWidth(), $receiver.getHeight(), matrix, true);
        return result;
    }

    private byte[] toJpegBytes(Bitmap $receiver) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the highest JPEG quality, so the size reduction comes only from the
        // scaling step.
        $receiver.compress(Bitmap.CompressFormat.JPEG, 100, ((OutputStream) (stream)));
        byte[] result = stream.toByteArray();
        return result;
    }

    public final com.kbeanie.multipicker.api.ImagePicker getImagePicker() {
        return this.imagePicker;
    }

    private static final int PICK_PHOTO_REQUEST_CODE = 3111;

    public final void showPhotoSourceDialog() {
        // The order of this array decides the mapping below: entry 0 opens the camera, entry 1 the
        // gallery, and any other index does nothing.
        CharSequence items[] = activity.getResources().getTextArray(R.array.common_photo_sources);
        // An initial selection of -1 means no entry is preselected, so the user's tap itself makes
        // the choice.
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                getCameraPicker().pickImage();
                                break;
                            case 1:
                                getImagePicker().pickImage();
                                break;
                            default:
                                break;
                        }
                        // The dialog closes after every tap, whether or not a picker was started.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    private static final int TAKE_PHOTO_REQUEST_CODE = 4222;

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with a matching request code are passed on; cancelled or
        // unrelated results are ignored. The two codes differ, so at most one branch runs.
        if (requestCode == PICK_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            imagePicker.submit(data);
        }
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            cameraPicker.submit(data);
        }
    }

    public final com.kbeanie.multipicker.api.CameraImagePicker getCameraPicker() {
        return this.cameraPicker;
    }

    /**
     * Replaces the default; the function receives the scaled bitmap, its JPEG bytes and the
     * original file path.
     */
    public final void setOnImageReady(Function3<? super Bitmap, ? super byte[], ? super String, Unit> $f) {
        this.onImageReady = $f;
    }

    public final void setOnError(Function1<? super String, Unit> $f) {
        this.onError = $f;
    }

    @Override
    public void onError(String message) {
        // The message is logged before it is passed on, so it shows in logs even while the default
        // handler is installed.
        timber.log.Timber.d("Something gone wrong: " + message, new Object[0]);
        onError.invoke(message);
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first chosen image is used; an empty list gives null and nothing happens.
        ChosenImage img = (ChosenImage) CollectionsKt.firstOrNull(images);
        if (img != null) {
            Bitmap nativePhoto = BitmapFactory.decodeFile(img.getOriginalPath());
            // A file that doesn't decode as a picture is reported as an error.
            if (nativePhoto == null) {
                onError("Cannot decode " + img.getOriginalPath());
                return;
            }
            // Scaling and compression both finish before anything is stored or reported.
            Bitmap scaledBitmap = scaleBitmap(nativePhoto);
            byte[] scaledPhoto = toJpegBytes(scaledBitmap);
            String path = img.getOriginalPath();
            // The JPEG bytes go to AttachmentStorage under the original path before the callback
            // runs. The callback then receives the same bytes and path.
            AttachmentStorage.instance.writeBytesToPath(scaledPhoto, path);
            onImageReady.invoke(scaledBitmap, scaledPhoto, path);
        }
    }

    private final Activity activity;
    private com.kbeanie.multipicker.api.ImagePicker imagePicker;
    private com.kbeanie.multipicker.api.CameraImagePicker cameraPicker;
    private Function3<? super Bitmap, ? super byte[], ? super String, Unit> onImageReady;
    private Function1<? super String, Unit> onError;

}
