/*
 * Shows a searchable list of surahs, loading the index from a local key-value cache or, when that
 * value is empty or not valid JSON, from a web service whose reply then refills the cache.
 * onCreate reads both the surah index and the reciters data through DbHelper. dataWebService posts
 * to the service and, on success, stores the reply with a yyyyMMdd stamp; for the surah index
 * only, it also hands the reply to prosesJsonIndex. prosesJsonIndex builds IndexSurah items and
 * installs a new IndexAdapter, which the search box then filters as the text changes. A shared
 * Umum shows a non-cancelable progress dialog while each request runs, and clearCache asks for
 * confirmation before deleting the audio folder in internal storage.
 */
package com.zennevel.quran.murajaah;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevel.quran.murajaah.adapter.IndexAdapter;
import com.zennevel.quran.murajaah.data.IndexSurah;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends AppCompatActivity implements IndexAdapter.IndexAdapterListener {

    /**
     * Both request URLs are formed by appending an endpoint file name, surat.php or reciters.php,
     * to this base.
     */
    private String api_url = "http://api.example/kemenag/";
    private Toolbar toolbarIndex;
    private Umum umum;
    private DbHelper dbHelper;
    /**
     * Replaced with a new list on each prosesJsonIndex call; the adapter is handed this same list
     * object as its unfiltered source.
     */
    private List<IndexSurah> indexSurahList;
    private RecyclerView rv_index;
    /**
     * Null until the first prosesJsonIndex call reaches its adapter setup, so search input typed
     * before the data arrives is ignored by onQueryTextChange.
     */
    private IndexAdapter indexAdapter;
    private SearchView et_searchv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        toolbarIndex     = findViewById(R.id.toolbarIndex);
        setSupportActionBar(toolbarIndex);
        setTitle("Index");
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        umum = new Umum(this);
        dbHelper = new DbHelper(this);

        rv_index  = findViewById(R.id.rv_index);
        et_searchv  = findViewById(R.id.et_searchv);

        // A cached surah index is parsed directly; an empty value or a parse failure falls back to
        // a fetch, and that fetch's success handler rewrites this key.
        String suratJsonData = dbHelper.getValueFromKey("surah_index_json");

        if(!suratJsonData.equals("")){
            try {
                JSONObject jsonDataSurat = new JSONObject(suratJsonData);
                prosesJsonIndex(jsonDataSurat);
            } catch (JSONException e) {
                e.printStackTrace();
                dataWebService(api_url + "surat.php", "surat");
            }
        }else{
            dataWebService(api_url + "surat.php", "surat");
        }

        // Reciters data is not displayed here; it is only checked for valid JSON and fetched again
        // when missing or malformed, so that it stays cached.
        String reciterJsonData = dbHelper.getValueFromKey("reciters_json");
        if(!reciterJsonData.equals("")){
            try {
                // only checks that the cached reciters data is valid JSON
                new JSONObject(reciterJsonData);
            } catch (JSONException e) {
                e.printStackTrace();
                dataWebService(api_url + "reciters.php", "reciters");
            }
        }else{
            dataWebService(api_url + "reciters.php", "reciters");
        }

        et_searchv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expands the collapsed SearchView when it is tapped, so a single tap opens the
                // text field.
                et_searchv.setIconified(false);
            }
        });

        et_searchv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every change of the text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("debuging", "onQueryTextChange "+newText);
                if (indexAdapter != null) {
                    // Filtering runs asynchronously, and the list updates when the adapter's
                    // publishResults runs.
                    indexAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });

    }

    /**
     * Expects an object with a data array whose entries each have id, surat_name, surat_text,
     * surat_terjemahan and count_ayat; id is used for both the IndexSurah id and the surah number.
     * A missing key or wrong type throws and stops the loop, so the adapter setup is skipped and
     * any earlier adapter stays in place.
     */
    private void prosesJsonIndex(JSONObject response) {

        indexSurahList = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int surah_no            = jsonObject.getInt("id");
                int id                  = jsonObject.getInt("id");
                String surah_text       = jsonObject.getString("surat_name");
                String surah_arabic     = jsonObject.getString("surat_text");
                String surah_terjemahan = jsonObject.getString("surat_terjemahan");
                int surah_numofayah     = jsonObject.getInt("count_ayat");

                IndexSurah item         =
                        new IndexSurah(id, surah_no, surah_text,
                                surah_arabic,surah_numofayah,surah_terjemahan);
                indexSurahList.add(item);
            }

            if(indexSurahList != null) {
                // A new adapter replaces the old one, which drops any active search filter until
                // the query text changes again.
                indexAdapter  = new IndexAdapter(indexSurahList, this);
                rv_index.setAdapter(indexAdapter);
                rv_index.setLayoutManager(new LinearLayoutManager(this,
                        LinearLayoutManager.VERTICAL, false));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * tipe decides what a successful reply is used for: surat caches and displays the index,
     * reciters only caches it, and any other value is ignored.
     */
    private void dataWebService(String url, final String tipe){

        RequestParams rp = new RequestParams();
        rp.put("uid", "");
        rp.put("ukey", "");

        Log.d("debuging", "rekues: "+tipe+" "+url);
        AsyncHttpClient client = new AsyncHttpClient();
        // Zero retries and a 2000 ms timeout mean a slow or unreachable server quickly ends in a
        // failure callback.
        client.setMaxRetriesAndTimeout(0,2000);
        client.post(url, rp, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // The dialog is shown before the request starts, and each outcome handler below
                // dismisses it.
                umum.showProgressDialog();
                Log.d("debuging", "rekues: onStart");
            }

            @Override
            public void onSuccess (int statusCode, Header[] headers, JSONObject response)
            {
                Log.d("debuging", "response: "+response.toString());
                umum.dismissProgressDialog();
                // A success callback with a code other than 200, or with a null body, only closes
                // the dialog.
                if(statusCode == 200 && response != null){
                    if(tipe.equals("surat")) {

                        // The cache is written before parsing, so a reply that prosesJsonIndex
                        // cannot read is still stored; the next onCreate then fails to parse it
                        // and fetches again.
                        dbHelper.insertKeyvalueInternal("surah_index_json",
                                response.toString(), umum.dateNow("yyyyMMdd"));

                        prosesJsonIndex(response);
                    }

                    if(tipe.equals("reciters")) {
                        dbHelper.insertKeyvalueInternal("reciters_json",
                                response.toString(), umum.dateNow("yyyyMMdd"));
                    }

                }

            }
            // Both failure overloads only close the dialog; the cache is left untouched and the
            // user sees no message.
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                Log.d("debuging", "hide loading onFailure1 "+res);
                umum.dismissProgressDialog();
            }
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                Log.d("debuging", "hide loading onFailure2");
                umum.dismissProgressDialog();
            }
            @Override
            public void onRetry(int retryNo) {
                Log.d("debuging", "on retry");
                umum.dismissProgressDialog();
            }
        });

    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete does not
     * remove a non-empty directory.
     */
    private void deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        dir.delete();
    }

    /**
     * The Done toast is shown whether or not the audio folder existed.
     */
    public void removeAudio(){
        File dir = new File(this.getFilesDir(), "audio");
        if (dir.exists()) {
            deleteRecursive(dir);
        }
        Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
    }

    /**
     * The View parameter lets this be attached as an onClick handler from a layout; only the audio
     * folder is removed, not the JSON values kept by DbHelper.
     */
    public void clearCache(View view) {
        AlertDialog.Builder builder;

        // Uses the Material alert dialog theme on API 21 and above, and the default theme below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Delete cache")
                .setMessage("Do you really want to delete all caches?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        removeAudio();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, but true is returned for every item, so no selection
        // reaches the default handling.
        switch (item.getItemId()){
            case android.R.id.home: //when Home Button is pressed
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onIndexSelected(IndexSurah indexSurah) {
        // The adapter calls this just before it starts SurahActivity, so this toast appears as the
        // new screen opens.
        Toast.makeText(getApplicationContext(), "Selected: " + indexSurah.getSurah_text(), Toast.LENGTH_LONG).show();
    }
}
