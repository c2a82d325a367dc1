package com.fenretro.connect;

import androidx.appcompat.app.AppCompatActivity;

public class UsersActivity extends AppCompatActivity {
}
