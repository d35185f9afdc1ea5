/*
 * Takes the finished picture from AppState once, in onCreate, keeps it in a field, shows it and
 * wires the save button. Every tap writes that same field as a PNG and reports the outcome in a
 * Toast.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the image the editor composed (handed over through AppState) and saves it into the
 * app-named folder on external storage, the folder SavedGalleryActivity lists. Back returns to
 * the editor.
 */
public class GallerySaveActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs. saveImage reads it only through the button, and onCreate wires the
     * button after setting this field.
     */
    private Bitmap editedBitmap;

    private void saveImage() {
        // Same folder as SavedGalleryActivity builds from the app_name string.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        try {
            // The result is ignored because mkdirs returns false both when the folder already
            // exists and when it cannot be made. In the second case createTempFile throws and the
            // catch reports it.
            root.mkdirs();
            // A name that is new in the folder, so every save adds a file.
            File file = File.createTempFile("Tattoo_", ".png", root);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect on the output.
            editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(getApplicationContext(), getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Every failure ends in this one generic message, including a null bitmap, and nothing
            // is rethrown.
            Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_save);
        editedBitmap = AppState.getEditedBitmap();
        ImageView imageView = (ImageView) findViewById(R.id.save_image);
        imageView.setImageBitmap(editedBitmap);
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }
}
