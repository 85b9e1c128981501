/*
 * Shows one surah's ayat one at a time with Arabic text and translation, plays each ayat's
 * recitation through a bound audio service, and steps through a user-chosen ayat range with
 * per-ayat and per-range repeat counts. The surah index, the reciter list and the ayat lists are
 * read first from the DbHelper key-value cache and otherwise fetched by POST from the web API, and
 * each fresh response is stored back under its key. Control runs from onCreate to
 * bindAudio2Service, then onServiceConnected, initSurah, prosesJsonSurah, showAyat, downloadTrack
 * and playTrack. The Handler passed to the binder delivers a stop message to onCompletionListener,
 * which either replays the ayat or calls nextAyat, closing the loop. ayat_pos_active (0-based) and
 * fromayat_num/toayat_num (1-based) are the position state that every navigation method reads and
 * writes, while the remaining repeat counts live in the text of tvRepeatAyat and tvRepeatRange.
 */
package com.zennevel.quran.murajaah;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zennevel.quran.murajaah.data.DataAyat;
import com.zennevel.quran.murajaah.data.IndexSurah;
import com.zennevel.quran.murajaah.data.Reciters;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bysurahBak extends AppCompatActivity {
    private String TAG = "debuging";
    /**
     * Base for every request this screen makes: ayat.php, surat.php and reciters.php, plus the
     * audio/<subfolder>/ paths used for mp3 files.
     */
    private String api_url = "http://api.quran-data.example/kemenag/";
    /**
     * Display labels such as "1. Name", built in the same order as indexReciterList. The popups
     * parse the leading number back into a list index.
     */
    private ArrayList<String> arListname;
    private Toolbar toolbarSurah;
    private Umum umum;
    private SessionManager sessionManager;
    private DbHelper dbHelper;

    private TextView tv_fromsurah;
    private TextView tv_tosurah;
    private TextView tv_fromayat;
    private TextView tv_toayat;
    private TextView tv_ayat_arabic;
    private TextView tv_translation;
    private TextView tv_current_ayat;
    private TextView tvCurrentDuration;
    private TextView tvTotalDuration;
    private TextView tvRepeatAyat;
    private TextView tvRepeatRange;
    private TextView tvSyech;
    private SeekBar seekbar_surah;
    private ImageView bPlay;
    private ImageView bPause;


    /**
     * Surah number sent to ayat.php and embedded in the ayat cache key.
     */
    private int surah_no;
    /**
     * Position in indexSurahList that onCreate reads the surah fields from.
     */
    private int surah_no_active;
    private String surah_text;
    private String surah_arabic;
    /**
     * Upper bound for the ayat pickers, the start/finish step buttons and nextAyat.
     */
    private int surah_numofayah;
    /**
     * Start of the 1-based, inclusive playback range. setFrom and setTo keep it no greater than
     * toayat_num.
     */
    private int fromayat_num;
    private int toayat_num;
    private List<IndexSurah> indexSurahList;
    private String surah_json_sess;
    /**
     * Ayat of the current surah in response order. showAyat indexes it with the 0-based position.
     */
    private List<DataAyat> dataAyatList;
    /**
     * Total length in milliseconds of the current track as read in playTrack. onCompletionListener
     * uses it to fill the seek bar.
     */
    private int dur;
    /**
     * Decides whether clickPlayAudio resumes the paused track or restarts it through playTrack.
     */
    private Boolean isPaused;
    private int ayat_pos_active;
    /**
     * Absolute path of the local mp3 set by downloadTrack. An empty value makes playTrack do
     * nothing but update the buttons.
     */
    private String audioFileUrlActive;
    /**
     * 0-based index into indexReciterList, persisted in the session so the choice survives
     * restarts.
     */
    private int reciter_id_selected;
    private List<Reciters> indexReciterList;




    /**
     * Null until onServiceConnected, and null again after a disconnect or unBoundAudio2Service.
     * The seek bar and handler callbacks check it before use.
     */
    private Audio2ServiceBinder audioServiceBinder = null;
    /**
     * Created lazily by createAudioProgressbarUpdater and then reused for every track.
     */
    private Handler audioProgressUpdateHandler = null; // memperbaharui progress bar




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bysurah);

        Log.d(TAG, "surahactivity onCreate ");

        umum = new Umum(this);
        sessionManager = new SessionManager(this);
        dbHelper = new DbHelper(this);

        toolbarSurah = findViewById(R.id.toolbarSurah);
        //menambahkan toolbar pada layout activity_bysurah
        setSupportActionBar(toolbarSurah);
        setTitle("By Surah");
        //tampilkan toolbar dengan tombol navigasi
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The index is read from the cache before its entries are used below.
        indexSurahList = new ArrayList<>();
        initSurahs();

        surah_no_active = 1;
        // The surah fields come from the entry's own fields, so surah_no is whatever number that
        // list position holds.
        surah_no = indexSurahList.get(surah_no_active).getSurah_no();
        surah_text = indexSurahList.get(surah_no_active).getSurah_text();
        surah_arabic = indexSurahList.get(surah_no_active).getSurah_arabic();
        surah_numofayah = indexSurahList.get(surah_no_active).getSurah_numofayah();
        // Per-surah cache key; for example surah_no 2 gives "surah_json_2".
        surah_json_sess = "surah_json_"+surah_no;

        dur = 0;
        audioFileUrlActive = "";

        isPaused = false;

        seekbar_surah = findViewById(R.id.seekbar_surah);

        tvCurrentDuration = findViewById(R.id.tvCurrentDuration);
        tvTotalDuration = findViewById(R.id.tvTotalDuration);

        bPlay = findViewById(R.id.bPlay);
        bPause = findViewById(R.id.bPause);

        tv_fromsurah = findViewById(R.id.tv_fromsurah);
        tv_tosurah = findViewById(R.id.tv_tosurah);
        tv_fromayat = findViewById(R.id.tv_fromayat);
        tv_toayat = findViewById(R.id.tv_toayat);

        tv_ayat_arabic = findViewById(R.id.tv_ayat_arabic);
        tv_translation = findViewById(R.id.tv_translation);
        tv_current_ayat = findViewById(R.id.tv_current_ayat);

        tvRepeatAyat = findViewById(R.id.tvRepeatAyat);
        tvRepeatRange = findViewById(R.id.tvRepeatRange);

        tvSyech = findViewById(R.id.tvSyech);

        ayat_pos_active = 0;
        // The labels are 1-based while the position is 0-based. The range is then parsed back from
        // those labels, so a surah of 7 ayat starts with the range 1 to 7.
        tv_fromayat.setText(Integer.toString(ayat_pos_active+1));
        tv_toayat.setText(Integer.toString(surah_numofayah));
        tv_current_ayat.setText(Integer.toString(ayat_pos_active+1));
        fromayat_num = Integer.parseInt(tv_fromayat.getText().toString());
        toayat_num = Integer.parseInt(tv_toayat.getText().toString());
        // The per-ayat repeat choice is cleared on every launch, while the reciter choice is kept
        // in the session.
        sessionManager.setSessionInt("repeat_for_ayat", 0);
        tvRepeatAyat.setText("0");
        tvRepeatRange.setText("0");

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/LPMQ_IsepMisbah.ttf");
        tv_ayat_arabic.setTypeface(tf);

        // Runs before the stored selection is read, so a cached reciter list is first labelled
        // with index 0, and the label is then replaced below.
        initReciters();

        reciter_id_selected = sessionManager.getSessionInt("reciter_id_selected", 0);
        // The stored value is a 0-based index into indexReciterList, defaulting to the first
        // reciter. Reciters still being fetched get the label when they arrive.
        if (indexReciterList != null) {
            tvSyech.setText(indexReciterList.get(reciter_id_selected).getSort_name());
        }

        tv_fromsurah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupSurah("fromsurah");
            }
        });
        tv_tosurah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupSurah("tosurah");
            }
        });
        tv_fromayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAyat("fromayat");
            }
        });
        tv_toayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAyat("toayat");
            }
        });
        // The jump popup offers only the ayat numbers inside the range currently shown in the
        // from/to labels.
        tv_current_ayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupCurrent(tv_fromayat.getText().toString(), tv_toayat.getText().toString());
            }
        });

        //dibuat awal hilang
        bPlay.setVisibility(View.GONE);
        // The pause button is shown from the start because playback begins on its own once the
        // first ayat has loaded.
        bPause.setVisibility(View.VISIBLE);
        seekbar_surah.setClickable(true);

        seekbar_surah.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (audioServiceBinder != null) { // jika ada

                    // Progress set by the handler also reaches this callback, with fromUser false.
                    // Only a drag by the user seeks, so handler updates don't feed back into the
                    // player.
                    if (fromUser) {

                        // Progress is in milliseconds because playTrack sets the bar's max to the
                        // track duration.
                        audioServiceBinder.setSeekTo(progress);

                        tvCurrentDuration.setText(convertMillisToString(progress));

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Binding comes last. Ayat loading waits for onServiceConnected, because showAyat ends in
        // playback through the binder.
        bindAudio2Service();

    }


    /**
     * Keeps the same ayat and reloads it, so its audio is looked up or downloaded from the new
     * reciter's subfolder.
     */
    private void changeReciter(int this_position) {
        reciter_id_selected = this_position;
        tvSyech.setText(indexReciterList.get(reciter_id_selected).getSort_name());

        showAyat(ayat_pos_active);

    }

    //after load source
    private void playCall() {
        bPlay.setVisibility(View.GONE);
        bPause.setVisibility(View.VISIBLE);
    }

    public void clickPlayAudio(View view) {
        playCall();
        // isPaused is true after pausedCall, which also runs when a track completes, so this path
        // resumes the player in place. Otherwise the current file is restarted through playTrack.
        if(isPaused) {
            audioServiceBinder.playAfterPause();
        } else {
            playTrack();
        }

    }

    private void pausedCall() {

        bPlay.setVisibility(View.VISIBLE);
        bPause.setVisibility(View.GONE);

        isPaused = true;

    }

    /**
     * Only the button state and isPaused change here; the position and the loaded file stay, so a
     * later play resumes.
     */
    public void clickPauseAudio(View view) {

        pausedCall();

        audioServiceBinder.pauseAudio();

    }

    private void playTrack() {

        playCall();

        // Cleared first, so any call here counts as a fresh start even when the path check below
        // returns early.
        isPaused = false;

        if (audioFileUrlActive.equals("")) {
            Log.d("debuging", "playTrack kosongan");
            return;
        }

        Log.d("debuging", "playTrack "+audioFileUrlActive);

        // The file, the streaming flag, the context and the progress handler are all set before
        // startAudio, so the start call uses the current file and reports to this activity.
        audioServiceBinder.setAudioFileUrl(audioFileUrlActive);
        audioServiceBinder.setStreamAudio(true);
        audioServiceBinder.setContext(getApplicationContext());

        createAudioProgressbarUpdater();

        audioServiceBinder.setAudioProgressUpdateHandler(audioProgressUpdateHandler);
        audioServiceBinder.startAudio();

        // The duration is read right after the start. When it is not positive, the seek bar max
        // and the total label keep their previous values.
        dur = audioServiceBinder.getTotalAudioDuration();

        if (dur > 0) {

            seekbar_surah.setProgress(0);
            seekbar_surah.setMax(dur);

            tvCurrentDuration.setText(convertMillisToString(0));
            tvTotalDuration.setText(convertMillisToString(dur));

        }

    }

    /**
     * Whole minutes, then the leftover seconds. For example, 75500 ms gives 1 minute and 75 - 60 =
     * 15 seconds, shown as "01:15". Minutes aren't capped at 60, so 3700000 ms shows "61:40".
     */
    public String convertMillisToString(long milliseconds) {

        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(minutes);

        return String.format("%02d:%02d", minutes, seconds);

    }

    private void bindAudio2Service() {
        // A second bind is skipped once a binder exists. BIND_AUTO_CREATE starts the service if
        // needed, and the binder arrives later in onServiceConnected.
        if (audioServiceBinder == null) {

            Intent intentService2 = new Intent(this, Audio2Service.class);

            bindService(intentService2, serviceConnection, Context.BIND_AUTO_CREATE);

            Log.d(TAG, "bindAudio2Service null jalan");
        } else {
            Log.d(TAG, "bindAudio2Service jalan");

        }
    }

    private void unBoundAudio2Service() {

        if (audioServiceBinder != null) {

            // Playback is stopped before the reference is dropped, so audio doesn't keep playing
            // after this activity goes away.
            audioServiceBinder.stopAudio();

            audioServiceBinder = null;

        }

        // Unbound also when the service never connected.
        unbindService(serviceConnection);

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's onBind to return an Audio2ServiceBinder; any other
            // binder throws ClassCastException here.
            audioServiceBinder = (Audio2ServiceBinder) service;

            Log.d(TAG, "onServiceConnected ");

            // Ayat loading starts here, so the first showAyat and its playback always have a
            // binder to call.
            initSurah();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioServiceBinder = null;

            Log.d(TAG, "onServiceDisconnected ");
        }
    };
    @Override
    protected void onDestroy() {
        Log.d(TAG, "ondestroy ");


        // The audio is stopped and the service unbound before the activity itself is torn down.
        unBoundAudio2Service();

        super.onDestroy();
    }



    // Show ayat and play audio, continuos
    private void onCompletionListener() {
        //after finish run track, fungsi ini akan dipanggil dari handler
        seekbar_surah.setProgress(dur);
        // The bar and label are snapped to the full duration, because the last progress tick may
        // have arrived before the true end.
        tvCurrentDuration.setText(convertMillisToString(dur));

        // The label holds the remaining repeats. With 2 chosen, the ayat plays, the label drops to
        // "1" and it replays, then to "0" and it replays, and on the next completion nextAyat
        // runs, so 3 plays in all.
        int rpAyat = Integer.parseInt(tvRepeatAyat.getText().toString());

        if(rpAyat > 0) {
            rpAyat--;
            tvRepeatAyat.setText(Integer.toString(rpAyat));
            showAyat(ayat_pos_active);
        } else {
            // The paused state is set before advancing. If nextAyat moves on, showAyat and
            // playTrack switch the buttons back; at the end of the range the play button stays
            // visible.
            pausedCall();
            nextAyat(null);
        }

    }

    private void createAudioProgressbarUpdater() {

        if (audioProgressUpdateHandler == null) {

            // The no-argument Handler attaches to the looper of the thread creating it, the one
            // playTrack runs on, so the view updates below run on that thread.
            audioProgressUpdateHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                   // jika ada
                    if (audioServiceBinder != null) {

                        int pos = 0;
                        // jika progress atau state playbacknya playing, update progress
                        if(msg.what == audioServiceBinder.UPDATE_AUDIO_PROGRESS_BAR) {

                            pos = audioServiceBinder.getCurrentAudioPosition();
                            seekbar_surah.setProgress(pos);
                            // The seek bar gets the raw position, but the label shows at least
                            // 1000 ms, so it reads "00:01" rather than "00:00" at the start.
                            if(pos < 1000) { pos = 1000; }
                            tvCurrentDuration.setText(convertMillisToString(pos));
                        }

                        // playback selesai
                        if(msg.what == audioServiceBinder.INFO_PLAYER_STOP) {
                            onCompletionListener(); //dijalankan setelah player selesai di playkan / Complete
                        }

                    }
                }

            };
        }
    }

    private void showPopupRepeat(String typeRepeat) {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_filter, null);
// create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        TextView tvPopup = popupView.findViewById(R.id.tv_popup);
        EditText etFilter = popupView.findViewById(R.id.et_filter);
        ListView lvItem = popupView.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
// show the popup window
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbarSurah.getHeight()+20);

        String poptext = "";
        if (typeRepeat.equals("repeat_for_ayat")) {
            poptext = "Repeat for Ayat";
        }
        if (typeRepeat.equals("repeat_for_range")) {
            poptext = "Repeat for Range";
        }
        tvPopup.setText(poptext);



        ArrayList<String> items = new ArrayList<>();
        // 22 choices: 0 to 10, then 15, then 20 to 100 in steps of 10, then 1000.
        for(int i=0; i<=10; i++) {
            items.add(Integer.toString(i));
        }
        items.add(Integer.toString(15));
        for(int i=20; i<=100; i+=10) {
            items.add(Integer.toString(i));
        }
        items.add(Integer.toString(1000));


        final ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, items);

        lvItem.setAdapter(arr_adapter);

        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                popupWindow.dismiss();
                String clickedText = (String) parent.getItemAtPosition(position);

                // The per-ayat count is stored in the session because nextAyat and prevAyat refill
                // the counter from it for every new ayat. The range count lives only in its label
                // and is used up as the range restarts.
                if(typeRepeat.equals("repeat_for_ayat")) {
                    sessionManager.setSessionInt("repeat_for_ayat", Integer.parseInt(clickedText));
                    tvRepeatAyat.setText(clickedText);
                }
                if(typeRepeat.equals("repeat_for_range")) {
                    tvRepeatRange.setText(clickedText);
                }
            }
        });


        //on text listener, sehingga setiap ket berubah data auto lgsg berubah
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's default filter keeps items whose text, or a word in it, starts
                // with the typed prefix. Typing "1" leaves 1, 10, 15, 100 and 1000.
                arr_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void showPopupReciters(View v) {

        // Nothing opens until the reciter list has come from the cache or the server.
        if (indexReciterList == null ) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_filter, null);
// create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        TextView tvPopup = popupView.findViewById(R.id.tv_popup);
        EditText etFilter = popupView.findViewById(R.id.et_filter);
        ListView lvItem = popupView.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
// show the popup window
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbarSurah.getHeight()+20);

        tvPopup.setText("Select Reciter");

        final ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, arListname);

        lvItem.setAdapter(arr_adapter);

        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                String clickedText = (String) parent.getItemAtPosition(position);

                // nomor urut di depan nama, dikurangi 1 jadi index reciter
                int selectedIndex = Integer.parseInt(clickedText.replaceAll("\\D+",""))-1;
                // Picking the current reciter does nothing. A new pick is saved before the ayat
                // reloads, so the next launch starts with it.
                if(selectedIndex != reciter_id_selected) {
                    sessionManager.setSessionInt("reciter_id_selected", selectedIndex);
                    changeReciter(selectedIndex);
                }

                popupWindow.dismiss();

            }
        });

        //on text listener, sehingga setiap ket berubah data auto lgsg berubah
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                arr_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void showPopupCurrent(String from, String to) {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_filter, null);
// create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        TextView tvPopup = popupView.findViewById(R.id.tv_popup);
        EditText etFilter = popupView.findViewById(R.id.et_filter);
        ListView lvItem = popupView.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
// show the popup window
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbarSurah.getHeight()+20);

        tvPopup.setText("Go to Ayat");

        // The bounds come from the range labels, so from 3 and to 5 gives the items "3", "4" and
        // "5".
        int ayat_start = Integer.parseInt(from);
        int ayat_end = Integer.parseInt(to);
        ArrayList<String> myItems = new ArrayList<>();
        for(int i = ayat_start; i<=ayat_end; i++) {
            myItems.add(Integer.toString(i));
        }
        final ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, myItems);

        lvItem.setAdapter(arr_adapter);

        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                popupWindow.dismiss();
                String clickedText = (String) parent.getItemAtPosition(position);

                // Converts the 1-based pick to a position. A jump doesn't refill the per-ayat
                // repeat counter.
                showAyat( Integer.parseInt(clickedText) - 1 );

            }
        });

        //on text listener, sehingga setiap ket berubah data auto lgsg berubah
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                arr_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    private void showPopupAyat(String fromtoayat) {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_filter, null);
// create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        TextView tvPopup = popupView.findViewById(R.id.tv_popup);
        EditText etFilter = popupView.findViewById(R.id.et_filter);
        ListView lvItem = popupView.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
// show the popup window
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbarSurah.getHeight()+20);

        String poptext = "";
        if (fromtoayat.equals("fromayat")) {
            poptext = "Ayat Mulai";
        }
        if (fromtoayat.equals("toayat")) {
            poptext = "Ayat Sampai";
        }


        tvPopup.setText(poptext);
        final ArrayList<String> arAngka = new ArrayList<>();
        // Every ayat of the surah is listed, whatever the current range.
        for(int i = 1; i<=surah_numofayah; i++) {
            arAngka.add(Integer.toString(i));
        }
        final ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, arAngka);

        lvItem.setAdapter(arr_adapter);

        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                popupWindow.dismiss();

                // Picking the value already set closes the popup without calling setFrom or setTo.
                if (fromtoayat.equals("fromayat") && fromayat_num - 1 == position) {
                    return;
                }
                if (fromtoayat.equals("toayat") && toayat_num - 1== position) {
                    return;
                }

                String clickedText = (String) parent.getItemAtPosition(position);

                if (fromtoayat.equals("fromayat")) {
                    // The clicked text is mapped back through the unfiltered list. On a 7-ayat
                    // surah filtered by "2", clicking "2" gives index 1, so setFrom(2).
                    setFrom(arAngka.indexOf(clickedText)+1 );
                }
                if (fromtoayat.equals("toayat")) {
                    setTo(arAngka.indexOf(clickedText)+1);
                }
            }
        });

        //on text listener, sehingga setiap ket berubah data auto lgsg berubah
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                arr_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void showPopupSurah(String fromtosurah) {

        // Returns until the reciter list is loaded, because the list below is filled from
        // arListname.
        if (indexReciterList == null ) {

            return;
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_filter, null);
// create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        TextView tvPopup = popupView.findViewById(R.id.tv_popup);
        EditText etFilter = popupView.findViewById(R.id.et_filter);
        ListView lvItem = popupView.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
// show the popup window
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbarSurah.getHeight()+20);

        String poptext = "";
        if (fromtosurah.equals("fromsurah")) {
            poptext = "Surah Mulai";
        }
        if (fromtosurah.equals("tosurah")) {
            poptext = "Surah Sampai";
        }


        tvPopup.setText(poptext);

        // Fills from arListname and handles a pick the same way showPopupReciters does: the
        // leading number becomes a reciter index.
        final ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, arListname);

        lvItem.setAdapter(arr_adapter);

        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                String clickedText = (String) parent.getItemAtPosition(position);

                // nomor urut di depan nama, dikurangi 1 jadi index reciter
                int selectedIndex = Integer.parseInt(clickedText.replaceAll("\\D+",""))-1;
                if(selectedIndex != reciter_id_selected) {
                    sessionManager.setSessionInt("reciter_id_selected", selectedIndex);
                    changeReciter(selectedIndex);
                }

                popupWindow.dismiss();

            }
        });

        //on text listener, sehingga setiap ket berubah data auto lgsg berubah
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                arr_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Central step for every navigation path. It records the position, fills the text views, then
     * hands the audio to downloadTrack, which plays it at once when cached. dataAyatList and
     * indexReciterList must already be loaded.
     */
    private void showAyat(int i) {
        ayat_pos_active = i;
        Log.d("debuging", "position "+ayat_pos_active);
        tv_current_ayat.setText(Integer.toString(ayat_pos_active+1));
        tv_ayat_arabic.setText(dataAyatList.get(i).getAya_text());
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
        // form. Either way the HTML translation becomes trimmed plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_translation.setText(Html.fromHtml(dataAyatList.get(i).getTranslation_aya_text(), Html.FROM_HTML_MODE_LEGACY).toString().trim());
        } else {
            tv_translation.setText(Html.fromHtml(dataAyatList.get(i).getTranslation_aya_text()).toString().trim());
        }

        // For sura 2, aya 255 the name is "002255". The file is fetched from api_url +
        // "audio/<subfolder>/002255.mp3" and stored under files/audio/<subfolder>/002255.mp3.
        String filename = convFileName(dataAyatList.get(i).getSura_id(),dataAyatList.get(i).getAya_number());
        String subFolder = indexReciterList.get(reciter_id_selected).getSubfolder();
        downloadTrack(api_url+"audio/"+subFolder+"/"+filename+".mp3", filename+".mp3", "audio/"+subFolder);
    }

    /**
     * Each number is zero-padded to three digits, so 7 and 1 give "007001". Values of 1000 or more
     * keep all their digits.
     */
    private String convFileName(int sura_id, int aya_number) {
        String res="";
        if (sura_id < 10) res = "00"+sura_id;
        if (sura_id >= 10 && sura_id < 100) res = "0"+sura_id;
        if (sura_id >= 100) res = Integer.toString(sura_id);

        if(aya_number < 10) res = res+"00"+aya_number;
        if(aya_number >= 10 && aya_number < 100) res = res+"0"+aya_number;
        if(aya_number >= 100) res = res+Integer.toString(aya_number);

        return res;
    }

    public void setFrom(int fromayat_num) {
        this.fromayat_num = fromayat_num;
        tv_fromayat.setText(Integer.toString(this.fromayat_num));
        // Moving the start past the end pushes the end up with it, so the range stays non-empty.
        if(this.fromayat_num > this.toayat_num) {
            this.toayat_num = this.fromayat_num;
            tv_toayat.setText(Integer.toString(this.toayat_num));
        }
        // The current ayat jumps forward only when it now lies before the start. With the current
        // ayat at 2 and from set to 5, ayat 5 is shown; with the current ayat at 7, nothing moves.
        if(this.fromayat_num > ayat_pos_active+1) {
            showAyat(this.fromayat_num - 1);
        }
    }

    public void clickRepeatAyat(View view) {
        showPopupRepeat("repeat_for_ayat");
    }

    public void clickRepeatRange(View view) {
        showPopupRepeat("repeat_for_range");

    }

    public void clickStartPrev(View view) {
        // Keeps the start within 1 and surah_numofayah, because setFrom itself doesn't check
        // bounds.
        if(fromayat_num <= 1) return;
        setFrom(this.fromayat_num - 1);
    }

    public void clickStartNext(View view) {
        if(fromayat_num >= surah_numofayah) return;
        setFrom(this.fromayat_num + 1);
    }

    public void setTo(int toayat_num) {
        this.toayat_num = toayat_num;
        tv_toayat.setText(Integer.toString(this.toayat_num));
        // Mirror of setFrom: an end before the start pulls the start down to it.
        if(this.toayat_num < this.fromayat_num) {
            this.fromayat_num = this.toayat_num;
            tv_fromayat.setText(Integer.toString(this.fromayat_num));
        }
        // Moves the current ayat back when it now lies past the end. With the current ayat at 10
        // and to set to 6, showAyat(5) displays ayat 6.
        if(this.toayat_num < ayat_pos_active+1) {
            showAyat(this.toayat_num - 1);
        }
    }

    public void clickFinishPrev(View view) {
        if(this.toayat_num <= 1) return;
        setTo(this.toayat_num - 1);
    }

    public void clickFinishNext(View view) {
        if(this.toayat_num >= surah_numofayah) return;
        setTo(this.toayat_num + 1);
    }

    public void nextAyat(View view) {

        // Each newly shown ayat, the range start included, restarts its repeat counter from the
        // stored choice, so every ayat repeats the same number of times.
        tvRepeatAyat.setText(Integer.toString(sessionManager.getSessionInt("repeat_for_ayat", 0)));

        // At the last ayat of the surah, or at the end of the range below, the range restarts at
        // fromayat_num while range repeats remain. Otherwise nothing further plays. Example: range
        // 3 to 5 with a range repeat of 1 plays ayat 3, 4, 5, 3, 4, 5 and then stops.
        if(ayat_pos_active + 1 >= surah_numofayah) {
            int rpRange = Integer.parseInt(tvRepeatRange.getText().toString());
            if(rpRange > 0) {
                rpRange--;
                tvRepeatRange.setText(Integer.toString(rpRange));
                showAyat(this.fromayat_num - 1);
            }
            return;
        }
        if(ayat_pos_active + 1 >= toayat_num) {
            int rpRange = Integer.parseInt(tvRepeatRange.getText().toString());
            if(rpRange > 0) {
                rpRange--;
                tvRepeatRange.setText(Integer.toString(rpRange));
                showAyat(this.fromayat_num - 1);
            }
            return;
        }
        // The normal case moves one ayat forward, which shows it and starts its audio.
        showAyat(ayat_pos_active + 1);
    }

    public void prevAyat(View view) {

        if(ayat_pos_active - 1 < 0) { return; }
        // Won't step before the range start. With from at 3 and the current ayat at 3 (position
        // 2), 3 <= 3 returns.
        if(ayat_pos_active + 1 <= fromayat_num) { return; }

        tvRepeatAyat.setText(Integer.toString(sessionManager.getSessionInt("repeat_for_ayat", 0)));
        showAyat(ayat_pos_active - 1);

    }

    private void prosesJsonSurah(JSONObject response) { // ayat dari surah yg dipilih
        dataAyatList = new ArrayList<>();
        try {
            JSONArray entries = response.getJSONArray("data");
            // Every entry must carry all seven fields. A missing one throws, so the whole response
            // is treated as unreadable.
            for (int i = 0; i < entries.length(); i++) {

                JSONObject data = entries.getJSONObject(i);

                DataAyat mydata;

                int aya_id = data.getInt("aya_id");
                int aya_number = data.getInt("aya_number");
                String aya_text = data.getString("aya_text");

                int sura_id = data.getInt("sura_id");
                int juz_id = data.getInt("juz_id");
                int page_number = data.getInt("page_number");
                String translation_aya_text = data.getString("translation_aya_text");

                mydata = new DataAyat( aya_id,  aya_number,  aya_text, sura_id,  juz_id,  page_number, translation_aya_text);
                dataAyatList.add(mydata);
            }
            if(dataAyatList != null) {
                // Once loaded, display starts at the first ayat, position 0, whatever the range
                // start is.
                showAyat(0);
            }

        } catch (JSONException e) {
            Log.d("debuging", "JSONException : " + e.getMessage());
            e.printStackTrace();
            // A stored answer that can't be read is dropped, so the next load asks the server.
            dbHelper.deleteKeyvalue(surah_json_sess);
        }

    }

    private void dataWebService(String url) {

        RequestParams params = new RequestParams();
        // The credentials are sent empty, and surah_no goes both in the query string built by
        // initSurah and in the body.
        params.put("uid", "");
        params.put("ukey", "");
        params.put("surah_no", surah_no);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 2000); // retried 0 kali, timeout 2 detik

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                umum.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                umum.dismissProgressDialog();
                // The raw response is cached with a yyyyMMdd stamp before parsing. If the parse
                // fails, prosesJsonSurah removes that cached copy.
                if (statusCode == 200) {
                    if (res != null) {
                        dbHelper.insertKeyvalueInternal(surah_json_sess, res.toString(), umum.dateNow("yyyyMMdd"));

                        prosesJsonSurah(res);
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.d("debuging", "hide loading onFailure1 "+res);
                // A failed request only hides the dialog. No ayat list is built, so nothing is
                // shown or played until a later load succeeds.
                umum.dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.d("debuging", "hide loading onFailure2");
                umum.dismissProgressDialog();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                Log.d("debuging", "on retry");
                umum.dismissProgressDialog();
            }



        });
    }

    public void downloadTrack(String fileUrl, final String filename, final String basePath) {

        // Both paths are relative to the app's private files directory, under basePath.
        File filePath = new File(getFilesDir(), basePath);
        final File readyDownloadFile = new File(filePath,filename);

        // The download is refused when the resolved target lies outside the files directory, for
        // example when basePath contains "../".
        if (!isInsideDir(getFilesDir(), readyDownloadFile)) {
            Log.d("debuging", "downloadTrack path di luar folder: " + basePath + "/" + filename);
            return;
        }

        if(!filePath.exists()) {
            filePath.mkdirs();
        }

        // A file already on disk plays at once with no network request.
        if(readyDownloadFile.exists()) {

            audioFileUrlActive = readyDownloadFile.getAbsolutePath();

            playTrack();

            return;
        }


        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 2000); // retried 0 kali, timeout 2 detik

        // The handler downloads into a temporary file, which onSuccess moves into its final place.
        client.get(fileUrl,new FileAsyncHttpResponseHandler( this ) {
            @Override
            public void onStart() {
                // called before request is started
                umum.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File fileDown) {
                umum.dismissProgressDialog();
                if (fileDown.exists()) {
                    File filePath = new File(getFilesDir(), basePath);
                    final File readyDownloadFile = new File(filePath,filename);
                    try {
                        // When the move throws, the target stays missing and the check below skips
                        // playback.
                        FileUtils.moveFile(fileDown, readyDownloadFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The temporary copy is removed whether or not the move worked.
                    if (fileDown.exists()) {
                        fileDown.delete();
                    }

                    if (readyDownloadFile.exists()) {

                        audioFileUrlActive = readyDownloadFile.getAbsolutePath();

                        playTrack();

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, File file) {
                // A partial temporary file is discarded, and the ayat stays on screen without new
                // audio.
                if (file.exists()) {
                    file.delete();
                }
                umum.dismissProgressDialog();
            }

        }
        );
    }


    private boolean isInsideDir(File baseDir, File target) {
        try {
            // Canonical paths resolve ".." and symbolic links. The trailing separator stops
            // "/x/files2/a" from matching the base "/x/files". An IOException counts as outside.
            String base = baseDir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared by the index and reciter loads. tipe chooses the cache key and the parser, and
     * responses for any other tipe are not used.
     */
    private void dataWeb2Service(String url, final String tipe) {

        RequestParams params = new RequestParams();
        params.put("uid", "");
        params.put("ukey", "");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 2000); // retried 0 kali, timeout 2 detik

        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                umum.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                Log.d("debuging", "response: " + res.toString());
                umum.dismissProgressDialog();
                if (statusCode == 200) {
                    if (res != null) {
                        if (tipe.equals("surat")) {
                            dbHelper.insertKeyvalueInternal("surah_index_json", res.toString(), umum.dateNow("yyyyMMdd"));
                            prosesJsonIndex(res);
                        }
                        if (tipe.equals("reciters")) {
                            dbHelper.insertKeyvalueInternal("reciters_json", res.toString(), umum.dateNow("yyyyMMdd"));
                            prosesJsonReciters(res);
                        }
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                umum.dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                umum.dismissProgressDialog();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                umum.dismissProgressDialog();
            }



        });
    }

    private void prosesJsonIndex(JSONObject response) {
        // Replaces the list. Entries parsed before a JSON error are kept; the error itself is only
        // printed.
        indexSurahList = new ArrayList<>();
        try {
            JSONArray entries = response.getJSONArray("data");
            for (int i = 0; i < entries.length(); i++) {

                JSONObject data = entries.getJSONObject(i);

                IndexSurah mydata;

                int id = data.getInt("id");

                int surah_no = data.getInt("id"); //karena id = no
                String surah_text = data.getString("surat_name");
                String surah_arabic = data.getString("surat_text");
                String surah_terjemahan = data.getString("surat_terjemahan");
                int surah_numofayah = data.getInt("count_ayat");

                mydata = new IndexSurah(id, surah_no,  surah_text, surah_arabic, surah_numofayah, surah_terjemahan);
                indexSurahList.add(mydata);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initSurah() {

        String surahJson = dbHelper.getValueFromKey(surah_json_sess);
        // An empty result from getValueFromKey is treated as no cached copy. A cached copy that
        // isn't valid JSON falls back to the server.
        if(!surahJson.equals("")) { // jika ada di sqlite
            try {
                JSONObject myres = new JSONObject(surahJson);
                prosesJsonSurah(myres);
            } catch (JSONException e) {
                e.printStackTrace();

                dataWebService(api_url+"ayat.php?surah_no="+surah_no);
            }
        } else { // jika kosong
            dataWebService(api_url+"ayat.php?surah_no="+surah_no);
        }
    }

    private void initSurahs() { // fungsi init pada index surah

        String indexSurah = dbHelper.getValueFromKey("surah_index_json");
        // Uses the cached index when there is one, otherwise fetches surat.php. When fetched, the
        // list is filled only later, in the response callback.
        if(indexSurah.equals("")) { // jika kosong niscaya manggil methodnya
            //mengservice untuk get the index
            dataWeb2Service(api_url+"surat.php", "surat");
        } else {
            try {
                JSONObject myres = new JSONObject(indexSurah);
                prosesJsonIndex(myres);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void prosesJsonReciters(JSONObject response) {
        arListname = new ArrayList<>();
        indexReciterList = new ArrayList<>();

        try {
            JSONArray entries = response.getJSONArray("reciters");
            int id = 0;
            for (int i = 0; i < entries.length(); i++) {

                JSONObject data = entries.getJSONObject(i);

                Reciters mydata;

                String subfolder = data.getString("subfolder");

                String nameReciter = data.getString("name");
                String sortName = data.getString("sort_name");
                String bitrate = data.getString("bitrate");

                // Numbering starts at 1 in response order, so a label's number minus one is that
                // reciter's index in indexReciterList.
                id += 1;
                String name = id + ". " + nameReciter;

                arListname.add(name);

                mydata = new Reciters(id, subfolder, nameReciter, sortName, bitrate);
                indexReciterList.add(mydata);
            }
            if (indexReciterList.size() > 0) {
                // Labels with the current selection. When called from onCreate, the stored
                // selection hasn't been read yet, so index 0 is used until onCreate relabels it.
                tvSyech.setText(indexReciterList.get(reciter_id_selected).getSort_name());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initReciters() {

        String recitersJson = dbHelper.getValueFromKey("reciters_json");
        // Same cache-or-server pattern as the surah index, keyed "reciters_json".
        if(recitersJson.equals("")) { // jika kosong niscaya manggil methodnya
            dataWeb2Service(api_url+"reciters.php", "reciters");
        } else {
            try {
                JSONObject myres = new JSONObject(recitersJson);
                prosesJsonReciters(myres); // memanggil json untuk diproses
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back. Every item returns true, so any other item is marked
        // handled with no action.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }
}
