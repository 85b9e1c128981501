package com.zennevel.quran.murajaah;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: opens the surah index or the murajaah player. Both come back here with their up
 * button.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void openIndex(View view) {
        startActivity(new Intent(this, IndexActivity.class));
    }

    public void openMurajaah(View view) {
        startActivity(new Intent(this, BysurahActivity.class));
    }
}
