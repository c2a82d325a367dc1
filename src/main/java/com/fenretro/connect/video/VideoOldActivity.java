package com.fenretro.connect.video;

import androidx.appcompat.app.AppCompatActivity;

public class VideoOldActivity extends AppCompatActivity {
}
