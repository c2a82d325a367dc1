package com.fenretro.connect;

import androidx.appcompat.app.AppCompatActivity;

public class CommentReply extends AppCompatActivity {
}
