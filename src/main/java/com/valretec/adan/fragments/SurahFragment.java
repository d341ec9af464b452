/*
 * Loads the surah rows from QuranHelper when the view is built and shows them in a ListView, and
 * the attached activity receives the tapped surah's number. The listener is captured in onAttach,
 * so the activity must implement the interface before the fragment is attached.
 */
package com.valretec.adan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valretec.adan.R;
import com.valretec.adan.adapters.SurahAdapter;
import com.valretec.adan.models.quran.Surah;
import com.valretec.adan.utils.helper.QuranHelper;

import java.util.ArrayList;

/**
 * The list of surahs. A tap hands the surah's number to the activity, which must implement
 * OnSurahSelectedListener.
 */
public class SurahFragment extends Fragment {

    public interface OnSurahSelectedListener {
        void onSurahSelected(int index);
    }

    private OnSurahSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement the interface, so a
        // wrong host fails at attach time rather than on the first tap.
        listener = (OnSurahSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surah, container, false);

        // Final so the click listener can read it. The adapter shows this same list, so a row
        // position indexes it directly.
        final ArrayList<Surah> surahList = new QuranHelper(getActivity()).getAllSurah();
        ListView listView = view.findViewById(R.id.lv_surah);
        listView.setAdapter(new SurahAdapter(getActivity(), surahList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The surah's own number, not the row position, since the table may skip surahs.
                listener.onSurahSelected(surahList.get(position).getNumber());
            }
        });

        return view;
    }
}
