/*
 * Binds surah entries to cards in a RecyclerView and narrows them with a text query. The adapter
 * keeps the full list and a currently shown list; binding and the item count read the shown list,
 * and the filter swaps in a new shown list and then redraws. Tapping a card first notifies the
 * listener, then starts SurahActivity with the entry's fields as extras. The full list is the
 * caller's own list object, so later changes to it affect what an empty query shows.
 */
package com.zennevel.quran.murajaah.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevel.quran.murajaah.R;
import com.zennevel.quran.murajaah.SurahActivity;
import com.zennevel.quran.murajaah.data.IndexSurah;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.MyViewHolder> implements Filterable {

    private List<IndexSurah> indexSurahList;
    /**
     * Starts as the same object as indexSurahList; publishResults replaces it rather than
     * modifying it.
     */
    private List<IndexSurah> indexSurahListFiltered;
    /**
     * Must be non-null, because the click handler calls it without a check.
     */
    private IndexAdapterListener listener;

    public interface IndexAdapterListener {
        void onIndexSelected(IndexSurah indexSurah);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView surah_no,
                surah_text,
                surah_arabic,
                surah_terjemahan;

        private CardView cardview_indexsurah;

        public MyViewHolder(View view) {
            super(view);
            surah_no            = view.findViewById(R.id.surah_no);
            surah_text          = view.findViewById(R.id.surah_text);
            surah_arabic        = view.findViewById(R.id.surah_arabic);
            surah_terjemahan    = view.findViewById(R.id.surah_terjemahan);
            cardview_indexsurah = view.findViewById(R.id.cardview_indexsurah);


            // A Typeface is loaded from assets for every new holder, and only the Arabic name uses
            // it.
            Typeface LPMQIsepMisbah = Typeface.createFromAsset(view.getContext().getAssets(),
                    "fonts/LPMQ_IsepMisbah.ttf");
            surah_arabic.setTypeface(LPMQIsepMisbah);
        }
    }

    public IndexAdapter(List<IndexSurah> indexSurahList, IndexAdapterListener listener) {
        this.indexSurahList = indexSurahList;
        this.indexSurahListFiltered = indexSurahList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_indexsurah, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes the filtered list, so the same position can refer to a different surah
        // after each filter.
        final IndexSurah indexSurah = indexSurahListFiltered.get(position);
        // For example, a surah with 7 ayat shows as its name followed by (7).
        String surah_text = indexSurah.getSurah_text() + " ("+indexSurah.getSurah_numofayah()+")";

        // The number is converted to a String because setText(int) would treat it as a string
        // resource id.
        holder.surah_no.setText(Integer.toString(indexSurah.getSurah_no()));
        holder.surah_text.setText(surah_text);
        holder.surah_arabic.setText(indexSurah.getSurah_arabic());
        holder.surah_terjemahan.setText(indexSurah.getSurah_terjemahan());

        // A card tap tells the listener, then opens SurahActivity with the surah's fields as extras.
        holder.cardview_indexsurah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIndexSelected(indexSurah);
                Intent activity = new Intent(view.getContext(), SurahActivity.class);
                activity.putExtra("surah_no", indexSurah.getSurah_no());
                activity.putExtra("surah_text", indexSurah.getSurah_text());
                activity.putExtra("surah_arabic", indexSurah.getSurah_arabic());
                activity.putExtra("surah_terjemahan", indexSurah.getSurah_terjemahan());
                activity.putExtra("surah_numofayah", indexSurah.getSurah_numofayah());

                view.getContext().startActivity(activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return indexSurahListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and its results always land in this adapter's shown
        // list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs off the UI thread, so the shown list is only swapped in publishResults.
                // An empty query shows the full list again.
                List<IndexSurah> resultList;
                if (charString.isEmpty()) {
                    resultList = indexSurahList;
                } else {
                    // Matching is a case-insensitive substring search over the full list, never
                    // the previous result: the query 11 matches surah numbers 11, 110 and 111,
                    // plus any name or translation containing 11. The Arabic text is not searched.
                    List<IndexSurah> filteredList = new ArrayList<>();
                    for (IndexSurah row : indexSurahList) {

                        // match by surah number, name or translation
                        if (Integer.toString(row.getSurah_no()).toLowerCase().contains(charString.toLowerCase())
                                || row.getSurah_text().toLowerCase().contains(charString.toLowerCase())
                                || row.getSurah_terjemahan().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores a List of IndexSurah in
                // values.
                indexSurahListFiltered = (List<IndexSurah>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
