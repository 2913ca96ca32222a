package com.b2w.americanas.lasa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.LasaProductActivity;
import com.b2w.americanas.lasa.adapter.LasaOfferAdapter;
import com.b2w.americanas.lasa.model.offer.LasaProduct;

import java.util.List;

/**
 * Lists the products of a store offer, taken from the activity's "offers" extra. Tapping a product
 * opens it, with this screen as the parent to go back up to.
 */
public class LasaOfferFragment extends Fragment implements AdapterView.OnItemClickListener {

    private LasaOfferAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        List<LasaProduct> offers = (List<LasaProduct>) getActivity().getIntent().getSerializableExtra("offers");
        mAdapter = new LasaOfferAdapter(getActivity(), offers);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), LasaProductActivity.class);
        intent.putExtra("product", mAdapter.getItem(position));
        intent.putExtra("parentActivityClass", getActivity().getClass());
        startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search is hidden on the store screens.
        menu.findItem(R.id.action_search).setVisible(false);
    }
}
