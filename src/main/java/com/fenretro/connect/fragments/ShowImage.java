/*
 * Dialog that previews a chosen image from a Uri and, depending on the upload type, offers a
 * caption field before the user confirms. Callers set the image Uri, the upload type and a
 * callback before the view is created, because onCreateView reads them once. The post button
 * passes the caption text to the callback and dismisses. The close button dismisses without
 * calling back.
 */
package com.fenretro.connect.fragments;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenretro.connect.R;

public class ShowImage extends DialogFragment {
    private View root_view;
    /**
     * Receives the caption when the post button is pressed; if left null, posting only dismisses
     * the dialog.
     */
    public CallbackResult callbackResult;
    ImageButton bt_close;
    TextView txtPost,txtAdd;
    LinearLayout commentLayout;
    EditText edComment;

    public void setOnCallbackResult(CallbackResult callbackResult) {

        this.callbackResult = callbackResult;
    }

    Uri uriImage;
    private String byte_string="";

    String upload_type="";
    /**
     * Labels compared against upload_type to decide whether the caption area shows; upload_type is
     * also shown as the dialog's heading text.
     */
    String ADD_STATUS="Add Status";
    String ADD_POSTS="Add Post";
    String UPDATE_PROFILE="Update Profile";
    public ShowImage() {
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.dialog_image, container, false);
        bt_close = root_view.findViewById(R.id.bt_close);
        txtPost = root_view.findViewById(R.id.txtPost);
        txtAdd = root_view.findViewById(R.id.txtAdd);  commentLayout = root_view.findViewById(R.id.commentLayout);
        edComment = root_view.findViewById(R.id.edComment);
        // The caption layout is hidden for status and profile uploads and shown for posts; for any
        // other type it keeps its layout default.
        txtAdd.setText(upload_type);
        if (upload_type.equals(ADD_STATUS)){
            commentLayout.setVisibility(View.GONE);
        }
        if (upload_type.equals(UPDATE_PROFILE)){
            commentLayout.setVisibility(View.GONE);
        }
        if (upload_type.equals(ADD_POSTS)){
            commentLayout.setVisibility(View.VISIBLE);
        }
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        txtPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is sent even when commentLayout is hidden, so for status or profile
                // uploads it is whatever the hidden field holds.
                sendDataResult(edComment.getText().toString());
                dismiss();

            }
        });

        ImageView img_Image = root_view.findViewById(R.id.img_Image);
        img_Image.setImageURI(uriImage);

        return root_view;
    }

    private void sendDataResult(String msg)
    {
        if(callbackResult!=null)
            callbackResult.sendResult(msg);
    }

    public interface CallbackResult {
        void sendResult(String caption);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; requestWindowFeature has to run before the dialog's content is
        // set, which is why it is called here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    /**
     * Stores the Uri shown in the preview; it is read only in onCreateView, so it must be set
     * before the view is created.
     */
    public void setImageResource(Uri imageByte)
    {
        this.uriImage=imageByte;
    }
    public void setUploadType(String upload_type)
    {
        this.upload_type=upload_type;
    }
    public void setImageByte(String imageByte)
    {
        this.byte_string=imageByte;
    }


}
