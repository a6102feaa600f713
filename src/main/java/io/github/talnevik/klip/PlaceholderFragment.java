/*
 * Displays either the stored clipboard history or the stored favorites as a vertical list with
 * dividers. newInstance puts a section number into the arguments, and onCreateView reads it back.
 * Section 1 loads history through InternalStorageUtils and binds a CopyHistoryAdapter. Any other
 * number loads favorites and binds a CopyFavoritesAdapter. A failed load shows an empty list
 * instead.
 */
package io.github.talnevik.klip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    InternalStorageUtils internalStorageUtils;
    private RecyclerView copyItemsRecyclerView;
    private RecyclerView.Adapter copyItemsAdapter;
    private LinearLayoutManager copyItemsLayoutManager;
    /**
     * Starts empty and is replaced by the loaded list in onCreateView; the adapter is given this
     * same list object.
     */
    private ArrayList<CopyItem> copyItems = new ArrayList<>();


    public PlaceholderFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // onCreateView reads the section number from this bundle, so it expects the arguments to
        // have been set here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        copyItemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.copy_paste_history_recycler_view);
        // false lets the RecyclerView re-measure itself when its number of entries changes.
        copyItemsRecyclerView.setHasFixedSize(false);

        copyItemsLayoutManager = new LinearLayoutManager(getContext());
        copyItemsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        copyItemsRecyclerView.setLayoutManager(copyItemsLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        copyItemsRecyclerView.addItemDecoration(itemDecoration);

        internalStorageUtils = new InternalStorageUtils(getActivity());
        int fragmentSection = getArguments().getInt(ARG_SECTION_NUMBER);
        // Example: newInstance(1) shows history, while newInstance(0) and newInstance(2) both take
        // the favorites branch.
        if(fragmentSection == 1){
            try {
                // A history file that was never saved raises FileNotFoundException, an
                // IOException, so it lands in the empty-list fallback below.
                copyItems = internalStorageUtils.getHistory();
            }catch(IOException e){
                copyItems = new ArrayList<>();
            }
            copyItemsAdapter = new CopyHistoryAdapter(getContext(), copyItems);
        }else{
            try {
                copyItems = internalStorageUtils.getFavorites();
            }catch(IOException e){
                copyItems = new ArrayList<>();
            }
            copyItemsAdapter = new CopyFavoritesAdapter(getContext(), copyItems);
        }
        copyItemsRecyclerView.setAdapter(copyItemsAdapter);
        return rootView;
    }
}
