/*
 * Plays recitation audio ayat by ayat over a range the user picks as a start surah and ayat and an
 * end surah and ayat. The surah index, the reciter list and each surah's ayat are read from a
 * key-value cache in DbHelper, or fetched over HTTP and then stored there when missing. Playback
 * runs from showAyat to downloadTrack, which plays the cached mp3 or downloads it first, then to
 * playTrack, which hands the file to the bound Audio2Service. The service's handler messages move
 * the seek bar and, at the end of each track, either count down the per-ayat repeat or call
 * nextAyat, which can cross into the next surah or restart the range. The range selectors' text is
 * the range itself and is re-read on each use, while surah_pos_active, surah_no_active and
 * ayat_pos_active track the position being played.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class BysurahActivity extends AppCompatActivity {
    private String TAG = "debuging";
    private Toolbar toolbarSurah;
    /**
     * Persists the chosen reciter index and the per-ayat repeat count between launches, under the
     * keys read in onCreate.
     */
    private SessionManager sessionManager;
    private Umum umum;
    /**
     * Key-value store holding the JSON of the surah index, the reciter list and each surah's ayat,
     * so the server is asked only when an entry is missing or will not parse.
     */
    private DbHelper dbHelper;

    // api url
    private String api_url="http://quran-api.example/kemenag/";

    /**
     * Shows the surah being played as its number, a dot and its name.
     */
    private TextView tv_current_surah;
    private TextView tv_current_ayat;
    /**
     * The text of this view is itself the remaining repeat count for the current ayat:
     * onCompletionListener parses it and writes it back one lower, and moving to another ayat
     * restores it from the saved setting.
     */
    private TextView tvRepeatAyat;
    /**
     * Holds the remaining number of extra passes over the whole range as text; nextAyat lowers it
     * each time the range ends and starts again.
     */
    private TextView tvRepeatRange;
    private TextView tvSyech;
    /**
     * Its maximum is set to the track length in milliseconds, and its progress follows the
     * service's progress messages.
     */
    private SeekBar seekbar_surah;
    private TextView tvCurrentDuration;
    private TextView tvTotalDuration;

    /**
     * Exactly one of the play and pause icons is visible: playCall shows pause, pausedCall shows
     * play.
     */
    private ImageView bPlay;
    private ImageView bPause;
    /**
     * Visible while an HTTP request or download is running.
     */
    private TextView tvLoading;
    /**
     * The selector texts define the range. Surah selectors hold text like "2. Al Baqarah", and
     * only its digits are read back. Ayat selectors hold a bare number.
     */
    private TextView tv_fromsurah;
    private TextView tv_tosurah;
    private TextView tv_fromayat;
    private TextView tv_toayat;
    /**
     * Uses the Arabic font loaded from assets in onCreate.
     */
    private TextView tv_ayat_arabic;
    private TextView tv_translation;

    // popup index
    private ArrayList<String> arListsurah;
    /**
     * Entry i describes surah i+1, in the order the index JSON lists them. It stays null until the
     * index loads, and the popups and play button do nothing until then.
     */
    private List<IndexSurah> indexSurahList;

    // index getted from sqlite
    private String surah_json_sess;
    private String surah_text;
    private String surah_arabic;
    private int surah_no;

    // data ayat
    private  List<DataAyat> dataAyatList;

    // reciter
    private ArrayList<String> arListname;
    /**
     * Entry i matches the line numbered i+1 in arListname, which is how a popup pick is turned
     * back into an index.
     */
    private List<Reciters> indexReciterList;
    /**
     * Zero-based index into indexReciterList, restored from the session at startup.
     */
    private int reciter_id_selected;

    // default from surah and to surah
    private int from_surah_int;
    /**
     * Cached copies of the range. nextAyat and changeTvSurah refresh them from the selectors, and
     * the surah and ayat popups read from_surah_int and to_surah_int directly.
     */
    private int to_surah_int;
    private int from_ayat_int;
    private int to_ayat_int;

    /**
     * Zero-based index into dataAyatList of the ayat on screen; the ayat number shown is this plus
     * one.
     */
    private int ayat_pos_active;
    /**
     * Zero-based index into indexSurahList. surah_no_active is always set to this plus one and is
     * the surah number used in cache keys and requests.
     */
    private int surah_pos_active;
    private int surah_no_active;
    /**
     * Track length in milliseconds as reported right after startAudio; onCompletionListener uses
     * it to fill the seek bar.
     */
    private int dur;
    /**
     * Absolute path of the local mp3 now loaded. An empty string means no track, which makes the
     * play button load the surah first.
     */
    private String audioFileUrlActive;
    /**
     * Saved per-ayat repeat setting, default 0.
     */
    private int repeat_for_ayat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bysurah);

        // Binding starts before anything else, but the binder arrives later in onServiceConnected,
        // which is why play and pause check it for null.
        bindAudio2Service();

        Log.d(TAG,"surahactivity onCreate ");
        umum = new Umum(this);
        sessionManager = new SessionManager(this);
        dbHelper = new DbHelper(this);


        toolbarSurah = findViewById (R.id.toolbarSurah);
        setSupportActionBar(toolbarSurah);
        setTitle ("Murajaah");
        // The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_current_surah = findViewById(R.id.tv_current_surah);
        tv_current_ayat = findViewById(R.id.tv_current_ayat);
        tvRepeatAyat = findViewById(R.id.tvRepeatAyat);
        tvRepeatRange = findViewById(R.id.tvRepeatRange);
        tvSyech = findViewById(R.id.tvSyech);
        seekbar_surah = findViewById(R.id.seekbar_surah);
        tvCurrentDuration = findViewById(R.id.tvCurrentDuration);
        tvTotalDuration = findViewById(R.id.tvTotalDuration);

        bPlay = findViewById(R.id.bPlay);
        bPause = findViewById(R.id.bPause);
        tv_fromsurah = findViewById(R.id.tv_fromsurah);
        tv_tosurah = findViewById(R.id.tv_tosurah);
        tvLoading = findViewById(R.id.tvLoading);
        tv_fromayat = findViewById(R.id.tv_fromayat);
        tv_toayat = findViewById(R.id.tv_toayat);
        tv_ayat_arabic = findViewById(R.id.tv_ayat_arabic);
        tv_translation = findViewById(R.id.tv_translation);

        Typeface face=Typeface.createFromAsset(getAssets(),"fonts/LPMQ_IsepMisbah.ttf");
        tv_ayat_arabic.setTypeface(face);

        // The range defaults to surah 1 through surah 1. prosesJsonIndex writes these into the
        // selectors, which also sets the end ayat to that surah's last ayat.
        from_surah_int = 1;
        to_surah_int = 1;
        surah_pos_active = from_surah_int-1;
        // from_ayat_int has not been assigned yet, so this sets -1 until resetState reads the
        // start ayat selector.
        ayat_pos_active = from_ayat_int-1;
        surah_no_active = surah_pos_active+1;
        dur = 0;
        audioFileUrlActive = "";
        // Prefix for per-surah cache keys, so surah 2's ayat are stored under "surah_json_2".
        surah_json_sess = "surah_json";
        isPaused = false;
        reciter_id_selected = sessionManager.getSessionInt("reciter_id_selected",0);

        // When the index is cached, this fills the selectors right away through changeTvSurah and
        // resetState. Otherwise it happens when the HTTP reply arrives.
        initSurahs();
        initReciters();

        repeat_for_ayat = sessionManager.getSessionInt("repeat_for_ayat",0);
        sessionManager.setSessionInt("repeat_for_ayat",repeat_for_ayat);
        // The ayat countdown starts at the saved count. The range countdown always starts at 0, so
        // by default the range plays once.
        tvRepeatAyat.setText(Integer.toString(repeat_for_ayat));
        tvRepeatRange.setText("0");



        // Each selector opens a filterable list popup, and the string tells it which end of the
        // range to change.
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
        // Starts in the stopped state with only the play icon showing.
        bPlay.setVisibility(View.VISIBLE);
        bPause.setVisibility(View.GONE);
    }


    /**
     * Null until the service connects, and set back to null when the activity unbinds.
     */
    private Audio2ServiceBinder audioServiceBinder = null;
    /**
     * Created once by createAudioProgressbarUpdater and handed to the service on every playTrack.
     */
    private Handler audioProgressUpdateHandler = null;

    /**
     * Binds only when no binder is held. BIND_AUTO_CREATE starts the service if it is not already
     * running.
     */
    private void bindAudio2Service(){
        if(audioServiceBinder==null){
            Intent intent = new Intent(this, Audio2Service.class);
            Log.d(TAG,"bindAudio2Service null jalan");
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }else{
            Log.d(TAG,"bindAudio2Service jalan");
        }
    }

    /**
     * The cast expects Audio2Service to return an Audio2ServiceBinder. On disconnect the binder
     * field is left as it was and only a log line is written.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioServiceBinder = (Audio2ServiceBinder) service;
            Log.d(TAG,"onServiceConnected ");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"onServiceDisconnected ");
        }
    };

    private void showLoading(){
        tvLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        tvLoading.setVisibility(View.GONE);
    }

    /**
     * Set true by a pause, so the next play resumes through playAfterPause instead of restarting
     * the file. playTrack and clickPlayAudio clear it.
     */
    private Boolean isPaused;

    private void pausedCall(){
        bPlay.setVisibility(View.VISIBLE);
        bPause.setVisibility(View.GONE);
        isPaused = true;
    }
    /**
     * Also called from code with a null view, by resetState and nextAyat, to stop the current
     * track.
     */
    public void clickPauseAudio(View v){
        pausedCall();
        if(audioServiceBinder!=null){
            audioServiceBinder.pauseAudio();
        }
    }
    /**
     * Only swaps the icons; callers handle isPaused.
     */
    private void playCall(){
        bPlay.setVisibility(View.GONE);
        bPause.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the heading for surah_no_active, then loads its ayat from the cache or the server.
     * Both paths end in prosesJsonAyat with isAutomatic true, which starts audio at the first ayat
     * of the range in this surah. A cached entry that will not parse is fetched again.
     */
    private void preparedAudio(){
        tv_current_surah.setText(indexSurahList.get(surah_pos_active).getSurah_no()+". "+indexSurahList.get(surah_pos_active).getSurah_text());

        // An empty string is treated as no cached entry.
        String jsonSession2 = dbHelper.getValueFromKey(surah_json_sess +"_"+surah_no_active);

        if(!jsonSession2.equals("")){
            try {
                JSONObject jsonRootObject2 = new JSONObject(jsonSession2);
                prosesJsonAyat(jsonRootObject2,true);
            } catch (JSONException e) {
                e.printStackTrace();
                ayatWebService(api_url+"ayat.php?surah_no="+surah_no_active);
            }
        }else{
            ayatWebService(api_url+"ayat.php?surah_no="+surah_no_active);
        }
    }

    /**
     * Updates the ayat number, Arabic text and translation without touching audio. The translation
     * is stored as HTML and shown as trimmed plain text. API 24 and later take the
     * FROM_HTML_MODE_LEGACY overload, while older versions use the single-argument one.
     */
    private void showAyatOnly(int position){
        ayat_pos_active = position;
        tv_current_ayat.setText(Integer.toString(ayat_pos_active+1));
        tv_ayat_arabic.setText(dataAyatList.get(ayat_pos_active).getAya_text());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_translation.setText(Html.fromHtml(dataAyatList.get(ayat_pos_active).getTranslation_aya_text(), Html.FROM_HTML_MODE_LEGACY).toString().trim());
        } else {
            tv_translation.setText(Html.fromHtml(dataAyatList.get(ayat_pos_active).getTranslation_aya_text()).toString().trim());
        }
    }

    /**
     * Does nothing before any ayat list has loaded. Otherwise it shows the ayat and builds its
     * audio address from the reciter's subfolder and a zero-padded file name. Surah 2 ayat 255
     * becomes "002255.mp3", cached under the files dir at audio/<subfolder>/002255.mp3.
     */
    private void showAyat(int position){
        if(dataAyatList==null){
            return;
        }
        showAyatOnly(position);

        String fileName = convFileName(dataAyatList.get(ayat_pos_active).getSura_id(),dataAyatList.get(ayat_pos_active).getAya_number());
        String subFolderName = indexReciterList.get(reciter_id_selected).getSubfolder();
        String urlAudio = api_url+"audio/"+subFolderName+"/"+fileName+".mp3";
        Log.d(TAG,"position "+position);
        Log.d(TAG,"urlAudio "+fileName);
        Log.d(TAG,"urlAudionya "+urlAudio);
        Log.d(TAG,"ayat_pos_active "+ayat_pos_active+" ayat_pos_active "+dataAyatList.get(ayat_pos_active).getSura_id());
        Log.d(TAG,"getAya_number "+dataAyatList.get(ayat_pos_active).getAya_number());
        downloadTrack(urlAudio,fileName+".mp3","audio/"+subFolderName);
    }

    /**
     * Checks the cache first: an existing file plays at once. Otherwise the library downloads into
     * its own temporary file, which is moved to the cache path and played. Each failure shows a
     * toast and calls prevAyatSetup(false), which steps the text back one ayat without audio
     * unless the position is already at the start.
     */
    public void downloadTrack(String url,final String fileName,final String cacheDir) {
        File cacheDirFile = new File(getFilesDir(),cacheDir);
        File file = new File(cacheDirFile,fileName);

        // Refuses any target whose canonical path falls outside the app files dir, such as a
        // subfolder name containing "..", before any folder is created.
        if(!isInsideFolder(getFilesDir(),file)){
            Toast.makeText(BysurahActivity.this, getString(R.string.info_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        if(!cacheDirFile.exists()){
            cacheDirFile.mkdirs();
        }

        if(file.exists()){
            // ini sudah ada
            audioFileUrlActive = file.getAbsolutePath();
            playTrack();
        }else{
            // harus didownload
            AsyncHttpClient client = new AsyncHttpClient();
            // No retries, and a 2000 ms timeout.
            client.setMaxRetriesAndTimeout(0, 2000);
            // Given the activity as context, this handler writes the response body to a temporary
            // file and passes that file to onSuccess.
            client.get(url, new FileAsyncHttpResponseHandler(this) {
                @Override
                public void onStart() {
                    showLoading();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    hideLoading();
                    if(file.exists()) {
                        File cacheDirFile = new File(getFilesDir(),cacheDir);
                        File file2 = new File(cacheDirFile,fileName);
                        try {
                            // If the move throws, the toast and step back run, and the check below
                            // still decides whether anything plays.
                            FileUtils.moveFile(file,file2);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(BysurahActivity.this, getString(R.string.info_warning)+" [00]", Toast.LENGTH_SHORT).show();
                            prevAyatSetup(false);
                        }
                        // After a successful move the temporary file is gone. After a failed move
                        // this removes the leftover.
                        if (file.exists()) {
                            file.delete();
                        }

                        // Plays only once the file sits at its final cache path, so the next
                        // request for this ayat is served from disk.
                        if(file2.exists()){
                            audioFileUrlActive = file2.getAbsolutePath();
                            playTrack();
                        }
                    }else{
                        Toast.makeText(BysurahActivity.this, getString(R.string.info_warning_internet)+" [01]", Toast.LENGTH_SHORT).show();
                        prevAyatSetup(false);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
                    // Removes any partial download so it cannot be mistaken for a finished one.
                    if (file.exists()) {
                        file.delete();
                    }
                    hideLoading();
                    Toast.makeText(BysurahActivity.this, getString(R.string.info_warning_internet)+" [02]", Toast.LENGTH_SHORT).show();
                    prevAyatSetup(false);
                }
            });
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
     * so a sibling such as "files2" does not count as inside "files". The base itself counts as
     * inside, and an IOException gives false.
     */
    private boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces dataAyatList with the entries of the "data" array in array order, so position i is
     * the i-th ayat sent and showAyat indexes by it. A JSON error keeps the entries read so far,
     * shows a toast and deletes this surah's cache entry, so the next preparedAudio asks the
     * server again.
     */
    private void prosesJsonAyat(JSONObject response, Boolean isAutomatic){

        dataAyatList = new ArrayList<DataAyat>();
        try {
            JSONArray dataJsonArr = response.getJSONArray("data");

            //Iterate the jsonArray and collect the ayat of each JSONObject
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject jsonObject = dataJsonArr.getJSONObject(i);
                int aya_id = jsonObject.getInt("aya_id");
                int aya_number = jsonObject.getInt("aya_number");
                String aya_text = jsonObject.getString("aya_text");
                int sura_id = jsonObject.getInt("sura_id");
                int juz_id = jsonObject.getInt("juz_id");
                int page_number = jsonObject.getInt("page_number");
                String translation_aya_text = jsonObject.getString("translation_aya_text");

                DataAyat dataAyat = new DataAyat(aya_id,aya_number,aya_text,sura_id,juz_id,page_number,translation_aya_text);
                dataAyatList.add(dataAyat);
            }

            if(dataAyatList!=null){
                // resetState passes false to load the text without starting audio.
                if(isAutomatic){
                    // With a range starting at surah 2 ayat 5, surah 2 starts at showAyat(4); any
                    // later surah in the range starts at showAyat(0).
                    if(surah_no_active==getFrom_surah_int()){
                        showAyat(getFrom_ayat_int()-1);
                    }else{
                        showAyat(0);
                    }
                }
            }
        } catch (JSONException e1) {
            Toast.makeText(BysurahActivity.this, getString(R.string.info_warning_server)+" [2]", Toast.LENGTH_SHORT).show();
            dbHelper.deleteKeyvalue(surah_json_sess +"_"+surah_no_active);
            e1.printStackTrace();
        }
    }

    private void ayatWebService(String urlWebService) {
        // The answer is stored under the surah asked for, and shown only if that surah is still
        // the active one.
        final int surah_no_asked = surah_no_active;
        // Sends uid and ukey as empty strings, with the surah number repeated as a form field
        // alongside the query string.
        RequestParams params = new RequestParams();
        params.put("uid", "");
        params.put("ukey","");
        params.put("surah_no",surah_no_active);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 2000);
        client.post(urlWebService, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();

                // Only a 200 reply with a body is cached, stamped with today's date in yyyyMMdd
                // form from Umum.
                if (statusCode == 200 && response != null) {
                    // insert ke sqlite
                    dbHelper.insertKeyvalueInternal(surah_json_sess +"_"+surah_no_asked, response.toString(), umum.dateNow("yyyyMMdd"));
                    if(surah_no_asked==surah_no_active){
                        prosesJsonAyat(response,true);
                    }
                }else{
                    Toast.makeText(BysurahActivity.this, getString(R.string.info_warning_server)+" [0]", Toast.LENGTH_SHORT).show();
                }
            }

            // Called when the body is not JSON, with the raw text in s; the other overload gets
            // the parsed JSON error body or null.
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                Log.d(TAG,"hide loading onFailure1 "+s);
                Toast.makeText(BysurahActivity.this, getString(R.string.info_warning_server)+" [1]", Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG,"hide loading ayatWebService onFailure2");
                hideLoading();
                Toast.makeText(BysurahActivity.this, getString(R.string.info_warning_internet), Toast.LENGTH_SHORT).show();
            }

            // Retries are set to zero above, so this only hides the loading text if one ever
            // happens.
            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG,"on retry");
                hideLoading();
            }
        });
    }


    /**
     * Each getter re-reads the selector text on every call, removing every non-digit, so "2. Al
     * Baqarah" gives 2.
     */
    private int getFrom_surah_int(){
        return Integer.parseInt(tv_fromsurah.getText().toString().replaceAll("\\D+",""));
    }
    private int getTo_surah_int(){
        return Integer.parseInt(tv_tosurah.getText().toString().replaceAll("\\D+",""));
    }
    /**
     * The ayat selectors hold bare numbers, so they are parsed as they stand.
     */
    private int getFrom_ayat_int(){
        return Integer.parseInt(tv_fromayat.getText().toString());
    }
    private int getTo_ayat_int(){
        return Integer.parseInt(tv_toayat.getText().toString());
    }

    /**
     * Steps back one ayat within the loaded surah only: it stops at index 0, and in the start
     * surah it stops at the start ayat. For a range starting at surah 3 ayat 10, position 9 gives
     * 9+1 <= 10 and returns. The ayat countdown is restored first. withAudio false moves only the
     * text, as the download failure paths need.
     */
    private void prevAyatSetup(Boolean withAudio){
        int minus = ayat_pos_active-1;
        if(minus<0){
            return;
        }
        if(surah_no_active==getFrom_surah_int()){
            if(ayat_pos_active+1<=getFrom_ayat_int()){
                return;
            }
        }

        tvRepeatAyat.setText(Integer.toString(sessionManager.getSessionInt("repeat_for_ayat",0)));
        if(withAudio){
            showAyat(minus);
        }else{
            showAyatOnly(minus);
        }
    }

    /**
     * Public, with a View parameter, for an onClick handler set in the layout.
     */
    public void prevAyat(View v){
        prevAyatSetup(true);
    }

    /**
     * Works out the last ayat number of the current surah: the end ayat when this is the last
     * surah, or the range has one surah, and otherwise the surah's ayat count. For a range from
     * surah 1 ayat 1 to surah 2 ayat 5, surah 1 ends at 7. At position 6 the next index, 7,
     * reaches it and play moves to surah 2 index 0. In surah 2, position 4 gives 5 and the range
     * ends.
     */
    public void nextAyat(View v){
        int plus = ayat_pos_active+1;
        int ayat_to_int;
        to_surah_int = getTo_surah_int();
        from_surah_int = getFrom_surah_int();
        to_ayat_int = getTo_ayat_int();


        if(from_surah_int==to_surah_int){
            ayat_to_int = to_ayat_int;
        }else{
            if(surah_pos_active+1==to_surah_int){
                ayat_to_int = to_ayat_int;
            }else{
                ayat_to_int = indexSurahList.get(surah_pos_active).getSurah_numofayah();
            }
        }


        // Moving to a new ayat, in this surah or the next, restores the per-ayat countdown from the
        // saved setting.
        tvRepeatAyat.setText(Integer.toString(sessionManager.getSessionInt("repeat_for_ayat",0)));

        // plus is the zero-based next index and ayat_to_int is one-based, so this holds when the
        // current ayat is the last one.
        if(plus>=ayat_to_int){
            // More surahs remain, so the old track is stopped and cleared and the next surah is
            // loaded. Its first ayat plays once its list is ready.
            if(surah_pos_active+1<to_surah_int){
                surah_pos_active = surah_pos_active+1;
                ayat_pos_active = 0;
                surah_no_active = surah_pos_active+1;

                clickPauseAudio(null);
                audioFileUrlActive = "";
                seekbar_surah.setProgress(0);
                tvCurrentDuration.setText(convertMillisToString(0));
                preparedAudio();
            }else{
                // berakhir plus repeat range;

                resetState();

                // The range has ended and resetState has gone back to the start. While the counter
                // is above 0, it is lowered and the range replays. With a counter of 2 the range
                // plays three times in all, then stays stopped at the start.
                int repeat_for_range = Integer.parseInt(tvRepeatRange.getText().toString());
                if(repeat_for_range>0){
                    tvRepeatRange.setText(Integer.toString(repeat_for_range-1));

                    preparedAudio();
                }

            }
            return;
        }

        // Still inside the surah, so play the next ayat.
        showAyat(plus);
    }

    /**
     * Stopping rewinds to the start of the range as well as stopping audio.
     */
    public void clickStopAudio(View v){
        resetState();
    }


    /**
     * Nothing happens until the service connection has delivered the binder and the surah index
     * has loaded. With no track yet, the surah is loaded and its first ayat in range plays once the
     * audio is ready. A paused track resumes; otherwise the current file restarts.
     */
    public void clickPlayAudio(View v) {
        if(audioServiceBinder==null || indexSurahList==null){
            return;
        }

        if(audioFileUrlActive.equals("")){
            preparedAudio();
        }else{

            playCall();
            if(isPaused){
                isPaused = false;
                audioServiceBinder.playAfterPause();
            }else{
                playTrack();
            }
        }
    }

    /**
     * Sets the binder up afresh for each track with the file path, stream flag, app context and
     * progress handler, then starts it and reads the duration at once. When the reported duration
     * is not positive, the seek bar and total label keep their previous values. With no path or no
     * binder it shows only a toast.
     */
    private void playTrack(){
        if (!audioFileUrlActive.equals("") && audioServiceBinder != null) {
            playCall();
            isPaused = false;
            audioServiceBinder.setAudioFileUrl(audioFileUrlActive);
            audioServiceBinder.setStreamAudio(true);
            audioServiceBinder.setContext(getApplicationContext());
            createAudioProgressbarUpdater();
            audioServiceBinder.setAudioProgressUpdateHandler(audioProgressUpdateHandler);
            audioServiceBinder.startAudio();

            dur = audioServiceBinder.getTotalAudioDuration();

            if(dur>0){
                seekbar_surah.setProgress(0);
                seekbar_surah.setMax(dur);
                tvCurrentDuration.setText(convertMillisToString(0));
                tvTotalDuration.setText(convertMillisToString(dur));
            }
        }else{
            Toast.makeText(this, getString(R.string.info_warning), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Lists every surah for the start popup. For the end popup it drops the first from_surah_int-1
     * entries of a clone, leaving arListsurah whole. A start of surah 3 removes two entries, so
     * the list begins at "3. ...". Clicks read the item text, whose digits give the surah number,
     * so picks stay correct after the filter box narrows the list.
     */
    public void showPopupSurah(final String numType){
        if(indexSurahList==null){
            return ;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate (R.layout.popup_filter, null);
        TextView tv_popup = layout.findViewById(R.id.tv_popup);
        final EditText et_filter = layout.findViewById(R.id.et_filter);
        ListView lv_item = layout.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Drops the popup at the top, centred, 20 px below the toolbar's height.
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (toolbarSurah.getHeight()+20));

        ArrayList<String> currentList = (ArrayList<String>) arListsurah.clone();

        if(numType.equals("fromsurah")){
            tv_popup.setText ("Surah Mulai");
        }
        if(numType.equals("tosurah")){
            tv_popup.setText ("Surah Sampai");

            if(from_surah_int>1){
                int length2remove = from_surah_int-1;
                for (int i = 0; i < length2remove; i++) {
                    currentList.remove(0);
                }
            }
        }

        final ArrayAdapter arr_adapter = new ArrayAdapter(this, R.layout.list_item, R.id.tv_listname, currentList);
        lv_item.setAdapter(arr_adapter);

        if(numType.equals("fromsurah")){
            lv_item.setSelection(getFrom_surah_int()-1);
        }
        if(numType.equals("tosurah")){
            // The end list begins at the start surah, so its scroll index is end minus start, kept
            // at 0 or more.
            int selection = (getTo_surah_int()-getFrom_surah_int());
            if(selection<0){
                selection = 0;
            }
            lv_item.setSelection(selection);
        }

        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_name = (String) parent.getItemAtPosition (position);

                changeTvSurah(numType,item_name,true);

                popupWindow.dismiss();
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                arr_adapter.getFilter().filter(s);
            }
        });
    }

    /**
     * Stops audio, clears the track and puts the position back at the start of the range as the
     * selectors now read. It then restores the ayat countdown and shows the start ayat from the
     * cached surah without playing. Without a usable cache entry, or when the start ayat lies past
     * the cached list, the bismillah strings are shown instead.
     */
    private void resetState(){
        clickPauseAudio(null);
        audioFileUrlActive = "";
        seekbar_surah.setProgress(0);
        tvCurrentDuration.setText(convertMillisToString(0));

        surah_pos_active = getFrom_surah_int()-1;
        ayat_pos_active = getFrom_ayat_int()-1;
        surah_no_active = surah_pos_active+1;
        tv_current_surah.setText(indexSurahList.get(surah_pos_active).getSurah_no()+". "+indexSurahList.get(surah_pos_active).getSurah_text());
        tv_current_ayat.setText(Integer.toString(ayat_pos_active+1));
        tvRepeatAyat.setText(Integer.toString(sessionManager.getSessionInt("repeat_for_ayat",0)));

        String jsonSession2 = dbHelper.getValueFromKey(surah_json_sess +"_"+surah_no_active);

        if(!jsonSession2.equals("")){
            try {
                JSONObject jsonRootObject2 = new JSONObject(jsonSession2);
                prosesJsonAyat(jsonRootObject2,false);
                // Set here because prosesJsonAyat with false only loads the list.
                tv_ayat_arabic.setText(dataAyatList.get(ayat_pos_active).getAya_text());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv_translation.setText(Html.fromHtml(dataAyatList.get(ayat_pos_active).getTranslation_aya_text(), Html.FROM_HTML_MODE_LEGACY).toString().trim());
                } else {
                    tv_translation.setText(Html.fromHtml(dataAyatList.get(ayat_pos_active).getTranslation_aya_text()).toString().trim());
                }
            } catch (JSONException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                tv_ayat_arabic.setText(R.string.bismillah);
                tv_translation.setText(R.string.bismillah_arti);
            }
        }else{
            tv_ayat_arabic.setText(R.string.bismillah);
            tv_translation.setText(R.string.bismillah_arti);
        }
    }

    /**
     * Reads the surah number from the item text. withReset true marks a user pick, which is
     * ignored when unchanged, while prosesJsonIndex passes false so the value is always applied. A
     * new start surah sets the start ayat to 1, and if it lies past the end surah the end moves to
     * it with its last ayat. A new end surah sets the end ayat to its last ayat. Every applied
     * change ends in resetState.
     */
    private void changeTvSurah(String numType,String item_name,final Boolean withReset){
        int numReal = Integer.parseInt(item_name.replaceAll("\\D+",""));
        if(numType.equals("fromsurah")){
            if(getFrom_surah_int()==numReal&&withReset){
                return;
            }
            from_surah_int = numReal;
            tv_fromsurah.setText(item_name);
            tv_fromayat.setText("1");
            // Picking start surah 5 while the end is surah 3 moves the end to surah 5, ending at
            // its last ayat.
            if(from_surah_int>getTo_surah_int()){
                to_surah_int = from_surah_int;
                tv_tosurah.setText(item_name);
                to_ayat_int = indexSurahList.get(to_surah_int-1).getSurah_numofayah();
                tv_toayat.setText(Integer.toString(to_ayat_int));
            }
        }
        if(numType.equals("tosurah")){
            if(getTo_surah_int()==numReal&&withReset){
                return;
            }
            to_surah_int = numReal;
            tv_tosurah.setText(item_name);
            to_ayat_int = indexSurahList.get(to_surah_int-1).getSurah_numofayah();
            tv_toayat.setText(Integer.toString(to_ayat_int));
        }
        resetState();
    }

    /**
     * Fetches either the surah index or the reciter list, with tipe choosing the cache key and
     * parser. Failures only hide the loading text, so the list stays null and its popup does
     * nothing.
     */
    private void dataWeb2Service(String urlWebService, final String tipe) {
        RequestParams params = new RequestParams();
        params.put("uid", "");
        params.put("ukey","");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 2000);
        client.post(urlWebService, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG,"response: "+response.toString());

                hideLoading();

                if (statusCode == 200) {
                    if (response != null) {

                        if(tipe.equals("surat")){
                            // insert ke sqlite
                            dbHelper.insertKeyvalueInternal("surah_index_json", response.toString(), umum.dateNow("yyyyMMdd"));
                            prosesJsonIndex(response);
                        }

                        if(tipe.equals("reciters")){
                            // insert ke sqlite
                            dbHelper.insertKeyvalueInternal("reciters_json", response.toString(), umum.dateNow("yyyyMMdd"));
                            prosesJsonReciters(response);
                        }

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hideLoading();
            }

            @Override
            public void onRetry(int retryNo) {
                hideLoading();
            }
        });
    }

    /**
     * Builds the popup lines as the one-based position, a dot and the name with hyphens turned
     * into spaces. The "id" field serves as both id and surah number. A JSON error keeps the
     * entries read so far. The start selector is then filled before the end selector, so the end
     * check compares against the new start.
     */
    private void prosesJsonIndex(JSONObject response){
        arListsurah = new ArrayList<String>();
        indexSurahList = new ArrayList<IndexSurah>();
        try {
            JSONArray dataJsonArr = response.getJSONArray("data");

            //Iterate the jsonArray and collect the surah of each JSONObject
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject jsonObject = dataJsonArr.getJSONObject(i);
                int id = jsonObject.getInt("id");
                int surah_no = jsonObject.getInt("id");
                String surah_text = jsonObject.getString("surat_name");
                String surah_arabic = jsonObject.getString("surat_text");
                String surah_terjemahan = jsonObject.getString("surat_terjemahan");
                int surah_numofayah = jsonObject.getInt("count_ayat");
                String str_line = (i+1)+". "+surah_text.replace("-"," ");
                arListsurah.add(str_line);

                IndexSurah indexSurah = new IndexSurah(id,surah_no,surah_text,surah_arabic,surah_numofayah,surah_terjemahan);
                indexSurahList.add(indexSurah);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if(indexSurahList.size()>0){
            changeTvSurah("fromsurah",indexSurahList.get(from_surah_int-1).getSurah_no()+". "+indexSurahList.get(from_surah_int-1).getSurah_text(),false);
            changeTvSurah("tosurah",indexSurahList.get(to_surah_int-1).getSurah_no()+". "+indexSurahList.get(to_surah_int-1).getSurah_text(),false);
        }
    }

    /**
     * Reads the "reciters" array, giving each reciter the id position+1 and the display line "n.
     * name". A JSON error returns before the label is set, leaving the partial lists. The label
     * shows the sort name of the saved reciter.
     */
    private void prosesJsonReciters(JSONObject response){
        arListname = new ArrayList<String>();
        indexReciterList = new ArrayList<Reciters>();
        try {
            JSONArray dataJsonArr = response.getJSONArray("reciters");

            //Iterate the jsonArray and collect the reciter of each JSONObject
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject jsonObject = dataJsonArr.getJSONObject(i);
                String subfolder = jsonObject.getString("subfolder");
                String name = jsonObject.getString("name");
                String sort_name = jsonObject.getString("sort_name");
                String bitrate = jsonObject.getString("bitrate");

                String str_line = (i+1)+". "+name;
                arListname.add(str_line);

                Reciters reciters = new Reciters((i+1),subfolder,name,sort_name,bitrate);
                indexReciterList.add(reciters);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if(indexReciterList.size()>0){
            tvSyech.setText(indexReciterList.get(reciter_id_selected).getSort_name());
        }
    }

    /**
     * Uses the cached index when present, otherwise fetches it, and the reply is cached and parsed
     * in dataWeb2Service.
     */
    private void initSurahs(){
        String jsonSession = dbHelper.getValueFromKey("surah_index_json");
        if(jsonSession.equals("")){
            dataWeb2Service(api_url+"surat.php","surat");
        }else{
            try {
                JSONObject jsonRootObject2 = new JSONObject(jsonSession);
                prosesJsonIndex(jsonRootObject2);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }
    /**
     * Same cache-first pattern as initSurahs, for the reciter list.
     */
    private void initReciters(){
        String jsonSession = dbHelper.getValueFromKey("reciters_json");
        if(jsonSession.equals("")){
            dataWeb2Service(api_url+"reciters.php","reciters");
        }else{
            try {
                JSONObject jsonRootObject2 = new JSONObject(jsonSession);
                prosesJsonReciters(jsonRootObject2);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * 125000 ms gives 2 minutes and 125-120 = 5 seconds, so "02:05". Minutes are not wrapped into
     * hours.
     */
    public String convertMillisToString(long millis){
        long minute = TimeUnit.MILLISECONDS.toMinutes(millis);
        long second = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minute);
        return String.format("%02d:%02d", minute, second);
    }
    /**
     * Created on first use and reused for later tracks. The no-argument Handler attaches to the
     * looper of the thread that calls it, which is the UI thread when called from playTrack. It
     * reacts to two message codes defined on the binder.
     */
    private void createAudioProgressbarUpdater() {
        if (audioProgressUpdateHandler == null) {
            audioProgressUpdateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (audioServiceBinder != null) {
                        // progress update from the audio service
                        if (msg.what == audioServiceBinder.UPDATE_AUDIO_PROGRESS_BAR) {
                            int currentPosition = audioServiceBinder.getCurrentAudioPosition();
                            seekbar_surah.setProgress(currentPosition);
                            int tmp_current = currentPosition;
                            // The label shows at least 00:01 once a progress message arrives,
                            // while the seek bar uses the real position.
                            if(currentPosition<1000){
                                tmp_current = 1000;
                            }
                            tvCurrentDuration.setText(convertMillisToString(tmp_current));
                        }
                        // playback of the current track has completed
                        if (msg.what == audioServiceBinder.INFO_PLAYER_STOP){
                            Log.d(TAG,"aktifiti onCompletionListener "+dur);
                            onCompletionListener();
                        }

                    }
                }
            };
        }
    }

    /**
     * Fills the seek bar to the end. If the ayat countdown is above 0, it lowers it and replays
     * the same ayat, whose file is now cached. Otherwise it shows the play icon and advances. A
     * countdown of 2 plays the ayat three times.
     */
    private void onCompletionListener(){
        seekbar_surah.setProgress(dur);
        tvCurrentDuration.setText(convertMillisToString(dur));

        int repeat_for_ayat = Integer.parseInt(tvRepeatAyat.getText().toString());
        if (repeat_for_ayat>0){
            tvRepeatAyat.setText(Integer.toString(repeat_for_ayat-1));
            showAyat(ayat_pos_active);
        }else{
            pausedCall();
            nextAyat(null);
        }
    }

    /**
     * Pads surah and ayat to three digits each and joins them: surah 2 ayat 255 gives "002255",
     * and surah 114 ayat 6 gives "114006".
     */
    private String convFileName(int surah_no, int ayah_no) {
        String fileName = "";
        if (surah_no < 10) {
            fileName = "00" + surah_no;
        }
        if (surah_no >= 10 && surah_no < 100) {
            fileName = "0" + surah_no;
        }
        if (surah_no >= 100) {
            fileName = Integer.toString(surah_no);
        }
        if (ayah_no < 10) {
            fileName += "00" + ayah_no;
        }
        if (ayah_no >= 10 && ayah_no < 100) {
            fileName += "0" + ayah_no;
        }
        if (ayah_no >= 100) {
            fileName += Integer.toString(ayah_no);
        }
        return fileName;
    }

    /**
     * The up arrow acts as back. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }


    /**
     * Stops playback and clears the binder so later calls treat the service as gone, then unbinds,
     * also when the service never connected.
     */
    private void unBoundAudio2Service(){
        if(audioServiceBinder!=null){
            audioServiceBinder.stopAudio();
            audioServiceBinder = null;
        }
        unbindService(serviceConnection);
    }

    /**
     * The from list runs from 1 to the ayah count of the from surah. When both ends are in the
     * same surah, the to list starts at the from ayat, so an end before the start cannot be
     * picked. Does nothing until the surah index has loaded.
     */
    private void showPopupAyat(final String numType){
        if(indexSurahList==null){
            return ;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate (R.layout.popup_filter, null);
        TextView tv_popup = layout.findViewById(R.id.tv_popup);
        final EditText et_filter = layout.findViewById(R.id.et_filter);
        ListView lv_item = layout.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (toolbarSurah.getHeight()+20));

        int ayat_num = 0;
        int ayat_start = 1;

        if(numType.equals("fromayat")){
            tv_popup.setText ("Ayat Mulai");
            ayat_num = indexSurahList.get(from_surah_int-1).getSurah_numofayah();
        }
        if(numType.equals("toayat")){
            tv_popup.setText ("Ayat Sampai");
            ayat_num = indexSurahList.get(to_surah_int-1).getSurah_numofayah();

            if(from_surah_int==to_surah_int){
                // Within one surah the end list starts at the current start ayat.
                ayat_start = Integer.parseInt(tv_fromayat.getText().toString());
            }
        }
        ArrayList<String> arListreal = new ArrayList<String>();
        for (int i = ayat_start; i <= ayat_num; i++) {
            arListreal.add(Integer.toString(i));
        }

        final ArrayAdapter arr_adapter = new ArrayAdapter(this, R.layout.list_item, R.id.tv_listname, arListreal);
        lv_item.setAdapter(arr_adapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_name = (String) parent.getItemAtPosition (position);
                // In a one-surah range, raising the start past the end pulls the end up to match:
                // start 12 with end 7 makes both 12.
                if(numType.equals("fromayat")) {
                    tv_fromayat.setText(item_name);
                    if(getFrom_surah_int()==getTo_surah_int()){
                        if(Integer.parseInt(item_name)>Integer.parseInt(tv_toayat.getText().toString())){
                            tv_toayat.setText(item_name);
                        }
                    }
                }
                if(numType.equals("toayat")) {
                    tv_toayat.setText(item_name);
                }

                // Any pick rewinds to the new start of the range.
                resetState();
                popupWindow.dismiss();
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                arr_adapter.getFilter().filter(s);
            }
        });
    }

    /**
     * A pick is turned back into an index from its leading number minus one. Only a different
     * reciter is saved and applied, and applying it replays the current ayat in that reciter's
     * audio, downloading it if needed.
     */
    public void showPopupReciters(View v){
        if(indexReciterList==null){
            return ;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate (R.layout.popup_filter, null);
        TextView tv_popup = layout.findViewById(R.id.tv_popup);
        final EditText et_filter = layout.findViewById(R.id.et_filter);
        ListView lv_item = layout.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (toolbarSurah.getHeight()+20));

        tv_popup.setText ("Select Reciter");

        final ArrayAdapter arr_adapter = new ArrayAdapter(this, R.layout.list_item, R.id.tv_listname, arListname);
        lv_item.setAdapter(arr_adapter);

        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_name = (String) parent.getItemAtPosition (position);

                int id_reciter = Integer.parseInt(item_name.replaceAll("\\D+","")) - 1;
                if(id_reciter!=reciter_id_selected){
                    sessionManager.setSessionInt("reciter_id_selected",id_reciter);
                    changeReciter(id_reciter);
                }

                popupWindow.dismiss();
            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                arr_adapter.getFilter().filter(s);
            }
        });
    }

    /**
     * The parameter has the same name as the field, hence the this qualifier.
     */
    private void changeReciter(int reciter_id_selected){
        this.reciter_id_selected = reciter_id_selected;
        tvSyech.setText(indexReciterList.get(this.reciter_id_selected).getSort_name());
        showAyat(ayat_pos_active);
    }

    public void clickRepeatAyat(View v){
        showPopupRepeat("repeat_for_ayat");
    }

    public void clickRepeatRange(View v){
        showPopupRepeat("repeat_for_range");
    }


    /**
     * Offers 0 to 10, 15, 20 to 100 by tens, and 1000: 22 choices. An ayat choice is saved and
     * also becomes the current countdown. A range choice only sets the countdown text, so a new
     * launch starts it again at 0.
     */
    private void showPopupRepeat(final String typeRepeat){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate (R.layout.popup_filter, null);
        TextView tv_popup = layout.findViewById(R.id.tv_popup);
        final EditText et_filter = layout.findViewById(R.id.et_filter);
        ListView lv_item = layout.findViewById(R.id.lv_item);

        final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(toolbarSurah, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (toolbarSurah.getHeight()+20));

        String str_title="";
        if(typeRepeat.equals("repeat_for_ayat")){
            str_title="Repeat for Ayat";
        }

        if(typeRepeat.equals("repeat_for_range")){
            str_title="Repeat for Range";
        }

        tv_popup.setText (str_title);

        ArrayList<String> arListreal = new ArrayList<String>();
        for (int i = 0; i <= 10; i++) {
            arListreal.add(Integer.toString(i));
        }
        arListreal.add(Integer.toString(15));
        for (int i = 2; i <= 10; i++) {
            int item_int = i*10;
            arListreal.add(Integer.toString(item_int));
        }
        arListreal.add(Integer.toString(1000));


        final ArrayAdapter arr_adapter = new ArrayAdapter(this, R.layout.list_item, R.id.tv_listname, arListreal);
        lv_item.setAdapter(arr_adapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                String item_name = (String) parent.getItemAtPosition (position);
                if(typeRepeat.equals("repeat_for_ayat")){
                    sessionManager.setSessionInt("repeat_for_ayat",Integer.parseInt(item_name));
                    tvRepeatAyat.setText(item_name);
                }
                if(typeRepeat.equals("repeat_for_range")){
                    tvRepeatRange.setText(item_name);
                }

            }
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                arr_adapter.getFilter().filter(s);
            }
        });
    }


    /**
     * Stops playback and unbinds before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG,"ondestroy ");
        unBoundAudio2Service();
        super.onDestroy();
    }
}
