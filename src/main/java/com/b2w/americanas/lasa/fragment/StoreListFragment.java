package com.b2w.americanas.lasa.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.StoreDetailActivity;
import com.b2w.americanas.lasa.adapter.StoreListAdapter;
import com.b2w.americanas.lasa.model.store.LasaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the stores found on the map (argument "storeList"), new stores first. A row opens the
 * store page, with the user's location (argument "startLocation") when it is known. Without
 * arguments the list holds no store.
 */
public class StoreListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private StoreListAdapter mAdapter;
    private Location mStartLocation;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        List<LasaStore> storeList = new ArrayList<>();
        if (getArguments() != null) {
            storeList = (List<LasaStore>) getArguments().getSerializable("storeList");
            mStartLocation = getArguments().getParcelable("startLocation");
        }
        mAdapter = new StoreListAdapter(getActivity(), storeList);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * Only store rows are enabled, so the position always holds a store.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        intent.putExtra("store", mAdapter.getItem(position));
        if (mStartLocation != null) {
            intent.putExtra("startLocation", mStartLocation);
        }
        startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search is hidden on the store screens.
        menu.findItem(R.id.action_search).setVisible(false);
    }
}
