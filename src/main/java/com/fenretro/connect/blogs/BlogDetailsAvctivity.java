package com.fenretro.connect.blogs;

import androidx.appcompat.app.AppCompatActivity;

public class BlogDetailsAvctivity extends AppCompatActivity {
}
