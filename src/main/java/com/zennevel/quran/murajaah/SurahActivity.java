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

public class SurahActivity extends AppCompatActivity {

    private Toolbar toolbarSurah;

    private SeekBar seekbar_surah;
    private TextView tvCurrentDuration, tvTotalDuration;
    private ImageView bPlay, bPause;


    private DbHelper dbHelper;
    private SessionManager sessionManager;

    /**
     * Zero-based index into both indexReciterList and arListname; it is persisted in the session
     * under "reciter_id_selected" and restored in onCreate.
     */
    private int reciter_id_selected;

    /**
     * surah_no keys both the cached JSON and the web request; surah_numofayah is the upper bound
     * for the range buttons and the ayat popups.
     */
    private int surah_no, surah_numofayah;

    /**
     * surah_json_sess is the DbHelper key that holds the raw surah JSON for this surah.
     */
    private String surah_text, surah_arabic, surah_json_sess;


    private TextView tv_fromayat, tv_toayat ;
    private TextView tv_ayat_arabic, tv_translation, tv_current_ayat;
    private TextView tvRepeatAyat, tvRepeatRange, tvSyech;
    private Umum umum;
    /**
     * One-based bounds of the playback range; setFrom and setTo keep fromayat_num no greater than
     * toayat_num.
     */
    private int fromayat_num, toayat_num;

    private String TAG = "debuging";
    private String api_url = "http://quran-api.example/kemenag/";
    /**
     * Absolute path of the local mp3 for the current ayat; playTrack does nothing while it is
     * still empty.
     */
    private String audioFileUrlActive;

    /**
     * Zero-based index into dataAyatList, so the ayat number on screen is ayat_pos_active + 1.
     */
    private int ayat_pos_active ;
    private List<DataAyat> dataAyatList;
    private List<Reciters> indexReciterList;

    /**
     * Set by pausedCall and cleared by playTrack; clickPlayAudio reads it to choose between
     * resuming and restarting the track.
     */
    private Boolean isPaused;
    /**
     * Total length in ms of the current track as reported after startAudio; onCompletionListener
     * uses it to fill the seek bar.
     */
    private int dur;
    /**
     * Labels of the form "n. name", parallel to indexReciterList; the reciter popup reads the
     * number back out of the chosen label.
     */
    private ArrayList<String> arListname;



    /**
     * Null until the service connects and again after unbinding; the seek bar listener and the
     * progress handler both check for null before using it.
     */
    private AudioServiceBinder audioServiceBinder = null;
    private Handler audioProgressUpdateHandler = null;
    /**
     * Surah loading waits for this callback because the first showAyat goes straight on to
     * playTrack, which needs the binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioServiceBinder = (AudioServiceBinder) service;
            Log.d(TAG, "onServiceConnected ");
            // Loading starts here rather than in onCreate, so that audioServiceBinder is already
            // set when the first ayat starts playing.
            initSurah();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioServiceBinder = null;
            Log.d(TAG, "onServiceDisconnected ");
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah);
        Log.d(TAG, "surahactivity onCreate ");

        umum = new Umum(this);

        sessionManager = new SessionManager(this);
        dbHelper = new DbHelper(this);

        // The launching intent must carry surah_no, surah_text, surah_arabic and surah_numofayah.
        Bundle extras = getIntent().getExtras();
        surah_no = extras.getInt("surah_no");
        surah_text = extras.getString("surah_text");
        surah_arabic = extras.getString("surah_arabic");
        surah_numofayah = extras.getInt("surah_numofayah");

        dur = 0;
        audioFileUrlActive = "";
        isPaused = false;
        // For example, surah 2 gives the store key "surah_json_2".
        surah_json_sess = "surah_json_"+surah_no;


        toolbarSurah = findViewById(R.id.toolbarSurah);
        setSupportActionBar(toolbarSurah);
        setTitle(surah_text + " (" + surah_arabic + ")");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        seekbar_surah = findViewById(R.id.seekbar_surah);
        tvCurrentDuration = findViewById(R.id.tvCurrentDuration);
        tvTotalDuration = findViewById(R.id.tvTotalDuration);
        bPlay = findViewById(R.id.bPlay);
        bPause = findViewById(R.id.bPause);

        tv_fromayat = findViewById(R.id.tv_fromayat);
        tv_toayat = findViewById(R.id.tv_toayat);
        tv_ayat_arabic = findViewById(R.id.tv_ayat_arabic);
        tv_translation = findViewById(R.id.tv_translation);
        tv_current_ayat = findViewById(R.id.tv_current_ayat);
        tvRepeatAyat = findViewById(R.id.tvRepeatAyat);
        tvRepeatRange = findViewById(R.id.tvRepeatRange);
        tvSyech = findViewById(R.id.tvSyech);


        //---default---//
        ayat_pos_active = 0;
        // The default range is the whole surah; for a 7-ayat surah that is from 1 to 7, with ayat
        // 1 as the current one.
        tv_fromayat.setText(Integer.toString(ayat_pos_active+1)); // otomatis dari ayat 1
        tv_toayat.setText(Integer.toString(surah_numofayah)); // otomatis sampai ayat terakhir
        tv_current_ayat.setText(Integer.toString(ayat_pos_active+1)); // otomatis dari ayat 1
        // The numbers are parsed back from the labels so the fields and the views start out equal.
        fromayat_num = Integer.parseInt(tv_fromayat.getText().toString());
        toayat_num = Integer.parseInt(tv_toayat.getText().toString());
        // Each time the screen opens, the stored per-ayat repeat is reset to 0; nextAyat and
        // prevAyat reload tvRepeatAyat from this value.
        sessionManager.setSessionInt("repeat_for_ayat",0);
        // Both repeat counters live only as view text; onCompletionListener and nextAyat parse
        // them and count them down in place.
        tvRepeatAyat.setText("0"); // by default 0 kali
        tvRepeatRange.setText("0"); // by default 0 kali
        //---default---//

        String path = "fonts/LPMQ_IsepMisbah.ttf";
        // Arabic text uses a bundled font from the assets folder; createFromAsset loads it on
        // every onCreate.
        Typeface typeface = Typeface.createFromAsset(getAssets(),path);
        tv_ayat_arabic.setTypeface(typeface);

        // initReciters must run before the lookup below, which reads the saved index (default 0)
        // as a position in the freshly built list.
        initReciters();
        reciter_id_selected = sessionManager.getSessionInt("reciter_id_selected", 0);
        tvSyech.setText(indexReciterList.get(reciter_id_selected).getSort_name());

        tv_fromayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAyat( "fromayat");
            }
        });
        tv_toayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAyat( "toayat");
            }
        });
        tv_current_ayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupCurrent( tv_fromayat.getText().toString() , tv_toayat.getText().toString() );
            }
        });

        // The Pause button is shown from the start because the first ayat plays by itself once it
        // is loaded.
        bPlay.setVisibility(View.GONE);
        bPause.setVisibility(View.VISIBLE);

        seekbar_surah.setClickable(true);
        seekbar_surah.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Drags made before the service connects are ignored.
                if (audioServiceBinder == null){
                    return;
                }

                // Only drags by the user seek the audio; the handler's own setProgress calls also
                // arrive here with fromUser false, so they don't seek.
                if ( fromUser  ){
                    audioServiceBinder.setSeekTo( progress );
                    tvCurrentDuration.setText( convertMillisToString(progress) );
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Binding comes last; everything that follows is driven by serviceConnection.
        bindAudioService();
    }//onCreate


    /**
     * Sets the new index first, because showAyat builds the audio path from reciter_id_selected;
     * the current ayat is then fetched and played again in the new reciter's subfolder.
     */
    private void changeReciter( int reciter_id_selected ){
        this.reciter_id_selected = reciter_id_selected;
        tvSyech.setText(indexReciterList.get(this.reciter_id_selected).getSort_name());
        showAyat( ayat_pos_active );
    }

    /**
     * Parses the stored "reciters_json" object, whose "reciters" array supplies subfolder, name,
     * sort_name and bitrate, into two parallel lists with ids starting at 1. If parsing fails
     * partway, the lists keep the entries read before the error.
     */
    private void initReciters(){
        arListname = new ArrayList<>();
        indexReciterList = new  ArrayList<>();

        String jsonReciters = dbHelper.getValueFromKey("reciters_json");
        try {
            JSONObject objReciters = new JSONObject( jsonReciters );
            JSONArray arResultItem = objReciters.getJSONArray("reciters");
            for(int j=0; j < arResultItem.length(); j++) {
                JSONObject objItem = arResultItem.getJSONObject(j);

                String subfolder = objItem.getString("subfolder");
                String name = objItem.getString("name");
                String sort_name = objItem.getString("sort_name");
                String bitrate = objItem.getString("bitrate");

                // For example, the third entry (j = 2) gets the label "3. " followed by its name.
                String itemname =  j+1 + ". " + name ;

                arListname.add( itemname );

                Reciters reciters = new Reciters( j+1, subfolder, name, sort_name, bitrate );

                indexReciterList.add( reciters );
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the stored JSON when the store returns a non-empty string; otherwise it asks the
     * server. prosesJsonSurah catches its own parse errors, so the catch here only covers text
     * that is not a JSON object at all.
     */
    private void initSurah(){

        String jsonSurah = dbHelper.getValueFromKey( surah_json_sess );
        if ( !jsonSurah.equals("") ) {

            try {

                JSONObject jsonObjectSurah = new JSONObject( jsonSurah );
                prosesJsonSurah( jsonObjectSurah );
            }
            catch (JSONException e) {
                e.printStackTrace();
                // Stored text that can't be turned into a JSONObject falls back to a fresh
                // request.
                dataWebService( api_url + "ayat.php?surah_no="+surah_no );
            }

        }
        else{
            dataWebService( api_url + "ayat.php?surah_no="+surah_no );
        }

    }

    //-- button recit start --//
    private void playCall(){

        bPlay.setVisibility(View.GONE);
        bPause.setVisibility(View.VISIBLE);
    }
    /**
     * Resumes the paused track when isPaused is set; otherwise playTrack starts the current file
     * from the beginning.
     */
    public void clickPlayAudio(View view)
    {
        playCall();

        if( isPaused ){
            audioServiceBinder.playAfterPause();
        }
        else{
            playTrack();
        }

    }

    /**
     * Besides swapping the buttons, this marks the state as paused so that the next Play resumes.
     * onCompletionListener also calls it; if nextAyat then plays nothing more, the Play button
     * calls playAfterPause on the finished track.
     */
    private void pausedCall(){

        bPlay.setVisibility(View.VISIBLE);
        bPause.setVisibility(View.GONE);

        isPaused = true;
    }
    public void clickPauseAudio(View view)
    {
        pausedCall();

        audioServiceBinder.pauseAudio();
    }

    /**
     * Hands the local file path, the context and the progress handler to the service and starts
     * it. The duration is read right after startAudio; if it is not positive, the seek bar keeps
     * its old maximum and labels.
     */
    private void playTrack(){

        playCall();

        isPaused = false;

        // The path is empty when no file is available yet.
        if(audioFileUrlActive.equals(""))
        {
            Log.d(TAG, "playTrack kosongan");
            return;
        }

        Log.d(TAG, "playTrack " + audioFileUrlActive );

        audioServiceBinder.setAudioFileUrl(audioFileUrlActive);
        audioServiceBinder.setStreamAudio(true);
        audioServiceBinder.setContext(getApplicationContext());
        // The handler is created once and reused for every later track.
        createAudioProgressbarUpdater();
        audioServiceBinder.setAudioProgressUpdateHandler(audioProgressUpdateHandler);
        audioServiceBinder.startAudio();

        // For example, a dur of 83000 sets the seek bar maximum to 83000 and the total label to
        // "01:23".
        dur = audioServiceBinder.getTotalAudioDuration();
        if( dur > 0 ){
            seekbar_surah.setProgress( 0 );
            seekbar_surah.setMax(dur);
            tvCurrentDuration.setText( convertMillisToString( 0 ) );
            tvTotalDuration.setText( convertMillisToString( dur ) );
        }


    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds: 83000 gives 1 min and 83 − 60 =
     * 23 s, so "01:23". Minutes are not capped at 59, so 3723000 gives "62:03".
     */
    public String convertMillisToString( long millisecond ){
        long min = TimeUnit.MILLISECONDS.toMinutes( millisecond );
        long sec = TimeUnit.MILLISECONDS.toSeconds( millisecond ) - TimeUnit.MINUTES.toSeconds( min );
        return String.format("%02d:%02d", min,sec);
    }

    /**
     * Binds only while no binder is held; BIND_AUTO_CREATE creates the service if it is not
     * already running.
     */
    private void bindAudioService(){
        if (audioServiceBinder == null) {
            Intent intent = new Intent(this, AudioService.class);
            bindService( intent, serviceConnection, Context.BIND_AUTO_CREATE );
            Log.d(TAG, "bindAudioService null jalan");
        }else{
            Log.d(TAG, "bindAudioService jalan");
        }
    }

    /**
     * Audio is stopped and the binder cleared, so the progress handler and seek bar ignore later
     * events. The service is then unbound, also when it never connected.
     */
    private void unBoundAudioService() {
        if(audioServiceBinder != null) {
            audioServiceBinder.stopAudio();
            audioServiceBinder = null;
        }
        unbindService(serviceConnection);

    }


    @Override
    protected void onDestroy() {

        Log.d(TAG, "ondestroy " );

        // Audio is stopped and unbound before the activity is torn down, so nothing keeps playing
        // for a screen that is gone.
        unBoundAudioService();
        super.onDestroy();
    }


    /**
     * Runs when the service reports a stop. Per-ayat repeat counts down in tvRepeatAyat: with a
     * repeat of 2, the ayat plays, replays (counter 1), replays (counter 0) and then advances,
     * which is 3 plays in all.
     */
    private void onCompletionListener(){
        seekbar_surah.setProgress( dur );
        tvCurrentDuration.setText( convertMillisToString( dur ) );

        int tvRepeatAyat_val = Integer.parseInt( tvRepeatAyat.getText().toString() );

        if ( tvRepeatAyat_val > 0 ){
            tvRepeatAyat.setText(Integer.toString(tvRepeatAyat_val-1));
            showAyat( ayat_pos_active );
        }
        else{
            // The buttons switch to Play before advancing; if nextAyat shows another ayat,
            // playTrack switches them back.
            pausedCall();
            nextAyat( null );
        }
    }


    /**
     * The Handler with no arguments binds to the looper of the calling thread, which is the UI
     * thread here because playTrack runs from UI callbacks. The service reports progress and stop
     * through msg.what codes defined on the binder.
     */
    private void createAudioProgressbarUpdater() {
        if (audioProgressUpdateHandler == null) {
            audioProgressUpdateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if(audioServiceBinder == null) {
                        return;
                    }

                    if ( msg.what == audioServiceBinder.UPDATE_AUDIO_PROGRESS_BAR ) {

                        int currentAudioPosition = audioServiceBinder.getCurrentAudioPosition();
                        seekbar_surah.setProgress(currentAudioPosition);
                        // Only the label is clamped, so it shows "00:01" rather than "00:00" in
                        // the first second; the seek bar still gets the true position.
                        if (currentAudioPosition < 1000) {
                            currentAudioPosition = 1000;
                        }

                        tvCurrentDuration.setText( convertMillisToString( currentAudioPosition ) );

                    }

                    if ( msg.what == audioServiceBinder.INFO_PLAYER_STOP ) {

                        onCompletionListener();

                    }

                }
            };
        }
    }
    //-- button recit end --//


    private void showPopupRepeat(final String typeRepeat){

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_filter, null);

        TextView tv_popup = popupView.findViewById(R.id.tv_popup);
        EditText et_filter = popupView.findViewById(R.id.et_filter);
        ListView lv_item = popupView.findViewById(R.id.lv_item);
        // The popup is focusable so the filter EditText can take the keyboard; it sits 20 px below
        // the toolbar's height.
        final PopupWindow popupWindow = new PopupWindow( popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        int position_tolbar = toolbarSurah.getHeight();
        popupWindow.showAtLocation( toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, position_tolbar + 20 );

        tv_popup.setText("");
        if(typeRepeat.equals("repeat_for_ayat")){tv_popup.setText("Repeat for Ayat");}
        if(typeRepeat.equals("repeat_for_range")){tv_popup.setText("Repeat for Range");}

        ArrayList<String> arAngka = new ArrayList<String>();
        for (int i = 0; i <= 10; i++) {
            arAngka.add(Integer.toString(i));
        }

        arAngka.add(Integer.toString(15));
        for (int i = 20; i <= 100; i+=10) {
            arAngka.add(Integer.toString(i));
        }
        arAngka.add(Integer.toString(1000));

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, arAngka);
        lv_item.setAdapter(adapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();

                final String listname = (String) parent.getItemAtPosition(position);

                // The per-ayat count is saved to the session as well, because nextAyat reloads it
                // for every ayat; the range count is only shown, so it is used up and not
                // restored.
                if(typeRepeat.equals("repeat_for_ayat")){
                    sessionManager.setSessionInt("repeat_for_ayat", Integer.parseInt( listname ) );
                    tvRepeatAyat.setText( listname );
                }
                if(typeRepeat.equals("repeat_for_range")){
                    tvRepeatRange.setText( listname );
                }

            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Narrows the list to the entries that match the typed text; positions in the list
                // then refer to the filtered list.
                adapter.getFilter().filter(s);
            }
        });

    }



    /**
     * Returns before initReciters has built the list.
     */
    public void showPopupReciters( View v ){

        if ( indexReciterList == null ){
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_filter, null);

        TextView tv_popup = popupView.findViewById(R.id.tv_popup);
        EditText et_filter = popupView.findViewById(R.id.et_filter);
        ListView lv_item = popupView.findViewById(R.id.lv_item);
        final PopupWindow popupWindow = new PopupWindow( popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        int position_tolbar = toolbarSurah.getHeight();
        popupWindow.showAtLocation( toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, position_tolbar + 20 );

        tv_popup.setText("Select Reciter");

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, arListname);
        lv_item.setAdapter(adapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                String listItem = (String) parent.getItemAtPosition(position);
                // Strips every non-digit from the label to get the one-based number back, then
                // makes it zero-based: "3. Name" gives "3" and then index 2.
                int reciter_id = Integer.parseInt( listItem.replaceAll("\\D+","") )-1;

                // Choosing the reciter already in use only closes the popup.
                if ( reciter_id != reciter_id_selected ){

                    sessionManager.setSessionInt("reciter_id_selected",reciter_id);
                    changeReciter( reciter_id );
                }

                popupWindow.dismiss();
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }
        });

    }

    /**
     * Lists only the ayat numbers inside the current range; choosing one jumps to it through
     * showAyat, which also starts its audio. The local numbers hide the fields of the same names.
     */
    private void showPopupCurrent(String fromayat, String toayat){

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_filter, null);

        TextView tv_popup = popupView.findViewById(R.id.tv_popup);
        EditText et_filter = popupView.findViewById(R.id.et_filter);
        ListView lv_item = popupView.findViewById(R.id.lv_item);
        final PopupWindow popupWindow = new PopupWindow( popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        int position_tolbar = toolbarSurah.getHeight();
        popupWindow.showAtLocation( toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, position_tolbar + 20 );

        tv_popup.setText("Go to Ayat");

        int fromayat_num = Integer.parseInt( fromayat );
        int toayat_num = Integer.parseInt( toayat );

        ArrayList<String> arAngka = new ArrayList<String>();
        for (int i = fromayat_num; i <= toayat_num; i++) {
            arAngka.add( Integer.toString(i) );
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, arAngka);
        lv_item.setAdapter(adapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                popupWindow.dismiss();

                final String listItem = (String) parent.getItemAtPosition(position);

                // Labels are one-based, so "5" becomes index 4.
                int ayat_pos = Integer.parseInt( listItem )-1;

                showAyat( ayat_pos );
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }
        });

    }

    /**
     * Lists every ayat number from 1 to surah_numofayah, for either the start or the end of the
     * range depending on numType.
     */
    private void showPopupAyat(final String numType){

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_filter, null);

        TextView tv_popup = popupView.findViewById(R.id.tv_popup);
        EditText et_filter = popupView.findViewById(R.id.et_filter);
        ListView lv_item = popupView.findViewById(R.id.lv_item);
        final PopupWindow popupWindow = new PopupWindow( popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        int position_tolbar = toolbarSurah.getHeight();
        popupWindow.showAtLocation( toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, position_tolbar + 20 );

        if (numType.equals("fromayat")){
            tv_popup.setText("Ayat Mulai");
        }

        if (numType.equals("toayat")){
            tv_popup.setText("Ayat Sampai");
        }

        final ArrayList<String> arAngka = new ArrayList<String>();
        for (int i = 1; i <= surah_numofayah; i++) {
            arAngka.add( Integer.toString(i) );
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_listname, arAngka);
        lv_item.setAdapter(adapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                popupWindow.dismiss();

                final String listItem = (String) parent.getItemAtPosition(position);
                // position is relative to the filtered list, so use the index in the full list
                int itemIndex = arAngka.indexOf(listItem);

                // Choosing the value that is already set changes nothing.
                if ( numType.equals("fromayat") && (fromayat_num - 1) == itemIndex ){
                    return;
                }

                if ( numType.equals("toayat") && (toayat_num - 1) == itemIndex ){
                    return;
                }

                if (numType.equals("fromayat")){
                    // itemIndex is zero-based in the full list, so choosing "12" (index 11) sets
                    // 12.
                    setFrom(  itemIndex + 1 );
                }

                if (numType.equals("toayat")){
                    setTo( itemIndex + 1 );
                }

            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }
        });

    }




    /**
     * Makes the given index current, shows its text and translation, and then fetches or reuses
     * the mp3, so each call also starts playback of that ayat. The index is not range-checked
     * here; callers keep it inside dataAyatList.
     */
    private void showAyat( int ayat_pos_active1 ){
        ayat_pos_active = ayat_pos_active1;
        Log.d(TAG,"position "+ayat_pos_active );
        tv_current_ayat.setText(Integer.toString(ayat_pos_active+1)); // otomatis dari ayat 1 ke 2, dst....
        tv_ayat_arabic.setText( dataAyatList.get( ayat_pos_active1 ).getAya_text() );

        // From API 24 the two-argument fromHtml is used with flags 0; older versions use the
        // one-argument form. Either way the HTML is reduced to trimmed plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_translation.setText( Html.fromHtml( dataAyatList.get( ayat_pos_active1 ).getTranslation_aya_text(), 0).toString().trim() );
        } else {
            tv_translation.setText( Html.fromHtml( dataAyatList.get( ayat_pos_active1 ).getTranslation_aya_text()).toString().trim() );
        }

        // The file name comes from the ayat record's own sura_id and aya_number, not from
        // surah_no.
        String fileMp3 = convFileName( dataAyatList.get( ayat_pos_active1 ).getSura_id() , dataAyatList.get( ayat_pos_active1 ).getAya_number()  );

        String subfolder = indexReciterList.get( reciter_id_selected ).getSubfolder();

        // The remote path and the local cache folder share the same "audio/<subfolder>" part, so
        // each reciter's files are cached apart.
        downloadTrack(api_url +"audio/"+subfolder+"/"+fileMp3+".mp3", fileMp3+".mp3", "audio/"+subfolder );
    }

    /**
     * Zero-pads both numbers to three digits and joins them: sura 2, aya 255 gives "002255", and
     * sura 114, aya 6 gives "114006".
     */
    private String convFileName( int sura_id, int aya_number ){
        String filename = "";
        if ( sura_id < 10 ){
            filename = "00"+sura_id;
        }

        if ( sura_id >= 10 && sura_id < 100  ){
            filename = "0"+sura_id;
        }

        if ( sura_id >= 100 ){
            filename = Integer.toString(sura_id);
        }

        if ( aya_number < 10  ){
            filename = filename + "00" + aya_number;
        }

        if ( aya_number >= 10 && aya_number < 100 ){
            filename = filename + "0" + aya_number;
        }

        if ( aya_number >= 100 ){
            filename = filename + Integer.toString(aya_number);
        }

        return filename;
    }

    //-- button navigation start--
    public void setFrom( int fromayat_num1  ){

        fromayat_num = fromayat_num1 ;

        tv_fromayat.setText(Integer.toString(fromayat_num));

        if ( fromayat_num > toayat_num ){
            toayat_num = fromayat_num;
            tv_toayat.setText(Integer.toString(toayat_num));
        }

        // autodisplay
        if ( fromayat_num > ((ayat_pos_active + 1) ) ){
            showAyat( (fromayat_num - 1) );
        }
    }

    public void clickRepeatAyat(View v){
        showPopupRepeat("repeat_for_ayat");
    }

    public void clickRepeatRange(View v){
        showPopupRepeat("repeat_for_range");
    }

    /**
     * The range start stops at ayat 1.
     */
    public void clickStartPrev( View v ){

        if ( fromayat_num <= 1 ){
            return;
        }

        setFrom( (fromayat_num - 1) );
    }

    /**
     * The range start stops at the last ayat of the surah.
     */
    public void clickStartNext( View v ){

        if ( fromayat_num >= surah_numofayah ){
            return;
        }

        setFrom( (fromayat_num + 1) );
    }

    /**
     * Mirrors setFrom for the range end: the start is pulled down when the end drops below it, and
     * with the current ayat 10 (pos 9) and the end set to 7, showAyat(6) plays ayat 7.
     */
    public void setTo( int toayat_num1 ){

        toayat_num = toayat_num1 ;

        tv_toayat.setText(Integer.toString(toayat_num));

        if ( toayat_num < fromayat_num ){
            fromayat_num = toayat_num;
            tv_fromayat.setText(Integer.toString(fromayat_num));
        }

        // autodisplay
        if ( toayat_num < ((ayat_pos_active + 1) ) ){
            showAyat( (toayat_num - 1) );
        }

    }

    public void clickFinishPrev( View v ){

        if ( toayat_num <= 1 ){
            return;
        }

        setTo( (toayat_num - 1) );
    }

    public void clickFinishNext( View v ){

        if ( toayat_num >= surah_numofayah ){
            return;
        }

        setTo( (toayat_num + 1) );
    }

    /**
     * Advances to the next ayat, or at the range end restarts from the range start while the range
     * counter is above zero. index_pos_active is the zero-based next index checked against
     * one-based bounds: in range 3..5 at ayat 5 (pos 4) the next index is 5, which is >= 5, so the
     * range has ended.
     */
    public void nextAyat( View v ){

        int index_pos_active = ayat_pos_active + 1;

        // onCompletionListener uses up the per-ayat repeat counter, so it is reloaded from the
        // session value before each new ayat, the first of a repeated range included.
        tvRepeatAyat.setText(Integer.toString( sessionManager.getSessionInt("repeat_for_ayat", 0) ) );

        // Past the last ayat of the surah the same range-repeat rule applies; with the counter at
        // 0 the method returns and playback stops.
        if ( index_pos_active >= surah_numofayah ){

            int tvRepeatRange_val = Integer.parseInt( tvRepeatRange.getText().toString() );
            if ( tvRepeatRange_val > 0 ){
                tvRepeatRange.setText(Integer.toString(tvRepeatRange_val-1));
                showAyat( (fromayat_num - 1) );
            }

            return;
        }

        if ( index_pos_active >= toayat_num ){
            int tvRepeatRange_val = Integer.parseInt( tvRepeatRange.getText().toString() );
            // Each range repeat costs one count: with a count of 2 the range plays three times in
            // all.
            if ( tvRepeatRange_val > 0 ){
                tvRepeatRange.setText(Integer.toString(tvRepeatRange_val-1));
                showAyat( (fromayat_num - 1) );
            }

            return;
        }

        showAyat( (index_pos_active ) );
    }

    /**
     * Steps back one ayat, but never before the range start. The first check keeps the position at
     * ayat 1 or later.
     */
    public void prevAyat( View v ){

        int index_pos_active = ayat_pos_active - 1;

        if ( index_pos_active < 0 ){
            return;
        }

        // The variable is reused as the current ayat's one-based number: with the start at 3 and
        // the current ayat 5 (pos 4), 5 > 3, so showAyat(3) shows ayat 4; at ayat 3 nothing moves.
        index_pos_active = ayat_pos_active + 1;

        if ( index_pos_active <= fromayat_num ){
            return;
        }

        tvRepeatAyat.setText(Integer.toString( sessionManager.getSessionInt("repeat_for_ayat", 0) ) );

        showAyat( (index_pos_active - 2) );
    }
    //-- button navigation end--


    private void prosesJsonSurah( JSONObject response ){

        dataAyatList = new ArrayList<>();

        try {
            JSONArray arResultItem = response.getJSONArray("data");
            for(int j=0; j < arResultItem.length(); j++) {
                JSONObject objItem = arResultItem.getJSONObject(j);

                int aya_id = objItem.getInt("aya_id");
                int aya_number = objItem.getInt("aya_number");
                String aya_text = objItem.getString("aya_text");
                int sura_id = objItem.getInt("sura_id");
                int juz_id = objItem.getInt("juz_id");
                int page_number = objItem.getInt("page_number");
                String translation_aya_text = objItem.getString("translation_aya_text");

                DataAyat dataAyat = new DataAyat( aya_id, aya_number, aya_text, sura_id, juz_id, page_number, translation_aya_text );
                dataAyatList.add( dataAyat );
            }

            if ( dataAyatList != null ){
                showAyat(0);
            }


        } catch (JSONException e) {
            Log.d(TAG, "JSONException : "+ e.getMessage());
            e.printStackTrace();
            // A stored answer that can't be read is dropped, so the next load asks the server.
            dbHelper.deleteKeyvalue( surah_json_sess );
        }
    }



    /**
     * Posts surah_no to the given URL with zero retries, showing the progress dialog while the
     * request is pending. Each failure path only closes the dialog, so the screen stays without an
     * ayat.
     */
    private void dataWebService( String url ) {

        RequestParams reqParams = new RequestParams();
        reqParams.put("uid", "");
        reqParams.put("ukey", "");
        reqParams.put("surah_no", surah_no );

        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 2000);
        client.post(url, reqParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                umum.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                umum.dismissProgressDialog();


                if ( statusCode == 200 && response != null ){

                    // The response is stored with today's date before it is processed, so a
                    // response that can't be parsed is saved first and then deleted by
                    // prosesJsonSurah.
                    dbHelper.insertKeyvalueInternal( surah_json_sess, response.toString(), umum.dateNow("yyyyMMdd") );
                    prosesJsonSurah( response );
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "hide loading onFailure1 "+responseString );
                umum.dismissProgressDialog();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "hide loading onFailure2" );
                umum.dismissProgressDialog();
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, "on retry" );
                umum.dismissProgressDialog();
            }


        });



    }


    /**
     * Caches each mp3 under getFilesDir()/cacheDir. An existing file plays at once; otherwise the
     * download goes to a temporary file from the handler, which is then moved into the cache and
     * played.
     */
    public void downloadTrack( final String url, final String fileName, final String cacheDir ) {

        File filePath = new File( this.getFilesDir() , cacheDir );

        if ( !filePath.exists()  ) {
            // mkdirs creates the nested "audio/<subfolder>" folders in one call.
            filePath.mkdirs();
        }

        final File file = new File( filePath, fileName );
        if ( file.exists()  ) {
            audioFileUrlActive = file.getAbsolutePath();
            playTrack();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 2000);
        client.get(url, new FileAsyncHttpResponseHandler(this) {

            @Override
            public void onStart() {
                // called before request is started
                umum.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                umum.dismissProgressDialog();

                if ( response.exists()  ) {

                    File filePathDirectory = new File(  getFilesDir() , cacheDir );
                    File newFile = new File(filePathDirectory, fileName);

                    // If the move throws, newFile does not exist and nothing plays.
                    try {
                        FileUtils.moveFile(response, newFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // Removes the temporary file when it is still there after the move.
                    if (response.exists()) {
                        response.delete();
                    }

                    if ( newFile.exists()  ) {

                        audioFileUrlActive = newFile.getAbsolutePath();
                        playTrack();
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                // The partial temporary file is removed; there is no retry and nothing plays.
                if (response.exists()) {
                    response.delete();
                }
                umum.dismissProgressDialog();
            }

        });
    }


    /**
     * The toolbar's up arrow acts like Back; the method returns true for every item, so all menu
     * items count as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SurahActivity.this.onBackPressed();
        }
        return true;
    }

    /**
     * These lifecycle methods only log, so audio keeps playing while the screen is stopped; the
     * service is unbound only in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG,"OnStart dieksekusi");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG,"onResume dieksekusi");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG,"onPause dieksekusi");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG,"onStop dieksekusi");
    }

}
