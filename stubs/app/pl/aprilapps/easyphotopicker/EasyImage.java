// Stand-in for the EasyImage picker (not the real library): opens the system gallery/camera chooser and copies what comes back into a local file.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {
    static final int REQUEST_CODE = 0x3c71;

    private final String folderName;
    private final boolean allowMultiple;
    private final boolean copyToGallery;
    private final String chooserTitle;
    private final ChooserType chooserType;

    private EasyImage(Builder b) {
        folderName = b.folderName;
        allowMultiple = b.allowMultiple;
        copyToGallery = b.copyToGallery;
        chooserTitle = b.chooserTitle;
        chooserType = b.chooserType;
    }

    public static class Builder {
        private String folderName = "EasyImage";
        private boolean allowMultiple;
        private boolean copyToGallery;
        private String chooserTitle = "";
        private ChooserType chooserType = ChooserType.CAMERA_AND_GALLERY;

        public Builder(Context context) {
        }

        public Builder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            this.copyToGallery = copy;
            return this;
        }

        public Builder setChooserTitle(String title) {
            this.chooserTitle = title;
            return this;
        }

        public Builder setChooserType(ChooserType type) {
            this.chooserType = type;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(this);
        }
    }

    public void openChooser(Activity activity) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        if (chooserType == ChooserType.CAMERA_AND_GALLERY) {
            // The camera intent has no output file, so Android's camera returns only a small
            // thumbnail in the "data" extra, which handleActivityResult saves. The EasyImage
            // library instead gives the camera a file to write the full picture to.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(chooser, REQUEST_CODE);
    }

    /** Handles only this picker's request: a gallery answer carries Uris, a camera answer its picture in the "data" extra. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if (requestCode != REQUEST_CODE) return;
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        MediaSource source = photo != null ? MediaSource.CAMERA_IMAGE : MediaSource.GALLERY;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCanceled(source);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            List<MediaFile> files = new ArrayList<>();
            if (photo != null) {
                File file = newFile(activity);
                try (OutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                files.add(new MediaFile(file));
            }
            for (Uri uri : uris) {
                File file = newFile(activity);
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    copy(in, file);
                }
                files.add(new MediaFile(file));
            }
            if (files.isEmpty()) {
                callback.onCanceled(source);
                return;
            }
            if (copyToGallery) {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                dir.mkdirs();
                for (MediaFile f : files) {
                    try (InputStream in = new FileInputStream(f.getFile())) {
                        copy(in, new File(dir, f.getFile().getName()));
                    }
                }
            }
            callback.onMediaFilesPicked(files.toArray(new MediaFile[0]), source);
        } catch (IOException | SecurityException e) {
            callback.onImagePickerError(e, source);
        }
    }

    private File newFile(Context ctx) throws IOException {
        File dir = new File(ctx.getCacheDir(), folderName);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        return File.createTempFile("picked_", ".jpg", dir);
    }

    private static void copy(InputStream in, File to) throws IOException {
        if (in == null) throw new IOException("cannot read the picked image");
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}
