/*
 * Reads the surah number from the fragment arguments and lists that surah's verses, fetched once
 * from QuranHelper, in a vertical RecyclerView.
 */
package com.valretec.adan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretec.adan.R;
import com.valretec.adan.adapters.VersesAdapter;
import com.valretec.adan.utils.helper.QuranHelper;

/**
 * The verses of the surah whose number is given in the "selectedID" argument.
 */
public class VersesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verses, container, false);

        // Without arguments getArguments() returns null and this throws a NullPointerException. A
        // missing key yields 0, which is then passed on as the surah number.
        int surahNumber = getArguments().getInt("selectedID");
        RecyclerView recyclerView = view.findViewById(R.id.rv_verses);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new VersesAdapter(getActivity(),
                new QuranHelper(getActivity()).getAllVersesBySurah(surahNumber)));

        return view;
    }
}
