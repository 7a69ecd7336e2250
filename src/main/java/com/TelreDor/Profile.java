/*
 * Lets the signed-in user see their contact details and replace their profile picture with a
 * cropped, circular image. A button runs a permission check, then a dialog offers the gallery or
 * the camera. Each choice starts another activity whose result returns in onActivityResult, which
 * sends the image to a square UCrop step and, once cropping ends, decodes the file and uploads it.
 * The temporary image path is shared through TelreDor.setCurrentFileName and read back at each
 * later step, so it must be set before either picker starts. The initial download and a successful
 * upload both end in DisplayCircleImage.
 */
package com.TelreDor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Profile extends AppCompatActivity {

    /**
     * Temporary image file chosen by takePicture or openGallery; later steps read its path from
     * TelreDor, not from this field.
     */
    private File mFileTemp;
    /**
     * Profile picture view; it also holds the Picasso Target as its tag while the initial download
     * runs.
     */
    private ImageView mImageView;
    /**
     * Spinner over the picture, shown while an image downloads or uploads and hidden on success,
     * failure or error.
     */
    ProgressBar pbProfileImage;
    /**
     * Source-choice dialog, kept so onDestroy can dismiss it if it is still showing.
     */
    private AlertDialog alert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.profile);

            SetupScreen();
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Fills the toolbar and the user's name, email and phone from TelreDor.getCurrentUser(), wires
     * the image button, and starts downloading the stored picture when a URL exists.
     */
    private void SetupScreen() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txtProfileName)).setText(TelreDor.getCurrentUser().FirstName + " " + TelreDor.getCurrentUser().LastName);
        ((TextView) findViewById(R.id.txtProfileEmail)).setText(TelreDor.getCurrentUser().EmailAddress);
        ((TextView) findViewById(R.id.txtProfilePhone)).setText(TelreDor.getCurrentUser().CellNumber);

        Button btnSelectImage = (Button) findViewById(R.id.btnSelectImage);
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Permissions come first; the source dialog opens only from GetPermissions or
                    // from its permission result callback.
                    GetPermissions();
                } catch (Exception error) {
                    TelreDor.HandleError(error, null);
                }
            }
        });
        pbProfileImage = (ProgressBar) findViewById(R.id.pbProfileImage);

        mImageView = (ImageView) findViewById(R.id.ivProfilePicture);
        // With no stored URL nothing is downloaded and the spinner is not shown here.
        if (TelreDor.getCurrentUser().ProfileImageUrl != null) {
            pbProfileImage.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(TelreDor.getCurrentUser().ProfileImageUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        if (pbProfileImage != null) pbProfileImage.setVisibility(View.GONE);
                        DisplayCircleImage(bitmap);
                    } catch (Exception error) {
                        if (pbProfileImage != null)
                            pbProfileImage.setVisibility(View.GONE);
                        TelreDor.HandleError(error, null);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed download only hides the spinner; no error is reported.
                    if(pbProfileImage!=null) pbProfileImage.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Picasso holds a Target only weakly; the view keeps it until the image arrives.
                    mImageView.setTag(this);
                }
            });
        }
    }

    /**
     * Picks a temp.jpg location on external storage when it is mounted, otherwise in the app's
     * files directory, and asks a camera app to write the photo there.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        else
            mFileTemp = new File(getFilesDir(), "temp.jpg");

        // The path is kept in TelreDor because onActivityResult and the crop step read it
        // back from there, not from mFileTemp.
        TelreDor.setCurrentFileName(mFileTemp.getPath());
        try {

            // FileProvider needs an authority that matches a provider declared in the app
            // manifest; here it is the package name followed by ".com.TelreDor.provider".
            Uri tempUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".com.TelreDor.provider", mFileTemp);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            intent.putExtra("return-data", true);
            // Request code 2 marks a camera result in onActivityResult; code 1 is the gallery.
            startActivityForResult(intent, 2);

        } catch (ActivityNotFoundException e) {

            TelreDor.HandleError(e, null);

        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Sets the same temp path as takePicture because the gallery branch of onActivityResult copies
     * the picked image into that file before cropping.
     */
    private void openGallery() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
                mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            else
                mFileTemp = new File(getFilesDir(), "temp.jpg");
            TelreDor.setCurrentFileName(mFileTemp.getPath());
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, 1);
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results stop here, before both the switch and the super call.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // gallery pick
            case 1:
                try {
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(TelreDor.getCurrentFileName())) {
                        copyStream(inputStream, fileOutputStream);
                    }
                    startCropImage(data.getData());
                } catch (Exception error) {
                    TelreDor.HandleError(error, null);
                }
                break;
            // camera capture
            case 2:
                try {
                    // The camera wrote to the shared path through EXTRA_OUTPUT, so that file is
                    // the crop source.
                    startCropImage(Uri.fromFile(new File(TelreDor.getCurrentFileName())));
                } catch (Exception error) {
                    TelreDor.HandleError(error, null);
                }
                break;
            // UCrop has finished; the shared path is decoded and uploaded while the spinner shows.
            case UCrop.REQUEST_CROP:
                try {
                    Bitmap bm;
                    bm = BitmapFactory.decodeFile(TelreDor.getCurrentFileName());
                    pbProfileImage.setVisibility(View.VISIBLE);
                    UploadImage2(bm);
                } catch (Exception error) {
                    TelreDor.HandleError(error, null);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens UCrop on srcUri with a fixed 1:1 aspect ratio, so the uploaded image is square and the
     * circular mask gives a true circle. The destination is the shared path, the same one the
     * REQUEST_CROP case decodes.
     */
    private void startCropImage(Uri srcUri) {
        try {
            UCrop uCrop = UCrop.of(srcUri, Uri.parse(TelreDor.getCurrentFileName())).withAspectRatio(1, 1);
            uCrop.start(this);
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Copies input to output in 1024-byte chunks until read returns -1, writing only the bytes
     * actually read; a 2500-byte stream takes writes of 1024, 1024 and 452. Errors go to
     * HandleError and are not rethrown, so the caller carries on to the crop step.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1)
                output.write(buffer, 0, bytesRead);
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Builds a transparent ARGB_8888 bitmap of the same size, draws an anti-aliased oval filling
     * its bounds, then draws the source with SRC_IN so only pixels inside the oval keep the image.
     * A 256x256 input gives a circle and a non-square input gives an ellipse. The result replaces
     * the picture and the spinner is hidden.
     */
    public void DisplayCircleImage(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // Only this paint's alpha matters: SRC_IN keeps source pixels where the oval is
            // opaque, so the red never shows.
            paint.setColor(Color.RED);
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            if(pbProfileImage!=null) pbProfileImage.setVisibility(View.GONE);
            if (mImageView == null)
                mImageView = (ImageView) findViewById(R.id.ivProfilePicture);
            mImageView.setImageBitmap(output);
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Shrinks the bitmap to 256x256 when it is wider than 256 pixels, then uploads it through
     * WebServiceHandler. Only the width is tested: a 512x512 crop becomes 256x256, while a 200x200
     * one is sent unchanged. On error the spinner is hidden, and an IOException is reported with
     * the no-connection message.
     */
    public void UploadImage2(Bitmap bitmapToUpload) {
        try {
            if (bitmapToUpload.getWidth() > 256)
                bitmapToUpload = Bitmap.createScaledBitmap(bitmapToUpload, 256, 256, false);
            // A final copy lets the anonymous listener capture the possibly scaled bitmap.
            final Bitmap bitmap = bitmapToUpload;
            WebServiceHandler.UploadProfileImage(bitmap, new UploadImageListener() {
                @Override
                public void onCompleted(String newImageUrl) {
                    try {
                        TelreDor.refreshLogo=true;
                        // The cached user gets the new URL, so a later SetupScreen loads the
                        // uploaded image.
                        TelreDor.getCurrentUser().ProfileImageUrl = newImageUrl;
                        DisplayCircleImage(bitmap);
                    } catch (Exception error) {
                        TelreDor.HandleError(error, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception error, ExceptionTypes typeOfException) {
                    if (pbProfileImage != null) pbProfileImage.setVisibility(View.GONE);
                    if (typeOfException == ExceptionTypes.IOException) {
                        TelreDor.HandleError(error, getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(error, null);
                    }
                }
            });
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Only the first grant result is checked, and requestCode is not; if the first requested
     * permission was granted the source dialog opens, otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SelectImage();
        }
    }
    /**
     * Collects whichever of CAMERA, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are not yet
     * granted and requests them in one call; when all three are already granted it opens the
     * source dialog directly.
     */
    public void GetPermissions(){
        List<String> listPermissionsNeeded = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (listPermissionsNeeded.size()>0) {
            String[] parms = new String[listPermissionsNeeded.size()];
            parms = listPermissionsNeeded.toArray(parms);
            ActivityCompat.requestPermissions(this,parms,2);
        } else {
            SelectImage();
        }
    }

    /**
     * Item order in the selectImageFrom array must match the switch: index 0 opens the gallery,
     * index 1 the camera, and any other index does nothing.
     */
    public void SelectImage() {
        String[] choiceArray = getResources().getStringArray(R.array.selectImageFrom);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_option);
        builder.setItems(choiceArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            openGallery();
                        } catch (Exception error) {
                            TelreDor.HandleError(error, null);
                        }
                        break;
                    case 1:
                        try {
                            takePicture();
                        } catch (Exception error) {
                            TelreDor.HandleError(error, null);
                        }
                        break;
                }
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Dismissing a dialog that is still showing when the activity is destroyed keeps its window
     * from leaking.
     */
    @Override
    public void onDestroy() {
        try {
            if (alert != null) alert.dismiss();
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
        super.onDestroy();
    }

}
