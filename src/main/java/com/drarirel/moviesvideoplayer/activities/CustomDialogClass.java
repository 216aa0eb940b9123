/*
 * Shows a title-less dialog with a URL field and two buttons, and reports the typed text to a
 * MainActivity.DialogCallback with a mode code: 0 from the download button, 1 from the stream
 * button. An empty field gives a "URL cannot be empty" toast instead of a callback.
 */
package com.drarirel.moviesvideoplayer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarirel.moviesvideoplayer.R;

public class CustomDialogClass extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button download, stream;
    public EditText url;
    MainActivity.DialogCallback callback;
    String clicked="";

    private final String AdId = "ca-app-pub-0000000000000000/0000000000";


    /**
     * The activity is kept for showing toasts; the callback receives the mode and URL on a
     * non-empty submit.
     */
    public CustomDialogClass(Activity a, MainActivity.DialogCallback callback) {
        super(a);
        this.c = a;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("AADD", "ON CREATE");
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws because the
        // feature is requested after content was added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_row);
        url = findViewById(R.id.edit_url);
        download = findViewById(R.id.download_url);
        stream = findViewById(R.id.stream_url);
        download.setOnClickListener(this);
        stream.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_url:
                clicked = "down";
                if(!url.getText().toString().isEmpty()){
                    callback.onDialogCallback(0,url.getText().toString());
                }else{
                    Toast.makeText(c,"URL cannot be empty",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.stream_url:
                clicked = "stream";
                if(!url.getText().toString().isEmpty()){
                    callback.onDialogCallback(1,url.getText().toString());
                }else{
                    Toast.makeText(c,"URL cannot be empty",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // The dialog closes after every click, including the empty-URL case, so a retry needs the
        // dialog opened again.
        dismiss();
    }
}
