/*
 * Shows four service entries on the postpartum screen; a tap on any of them shows a long toast
 * with the not-opened text and does nothing else.
 */
package com.talnoza.app.ui.afairs.postpartum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.ui.main.BaseFragment;

public class PostpartumServiceFragment extends BaseFragment {
    private LinearLayout ll_btn_0;
    private LinearLayout ll_btn_1;
    private LinearLayout ll_btn_2;
    private LinearLayout ll_btn_3;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_postpartum_service, null);
        ll_btn_0 = (LinearLayout) view.findViewById(R.id.ll_btn_0);
        ll_btn_1 = (LinearLayout) view.findViewById(R.id.ll_btn_1);
        ll_btn_2 = (LinearLayout) view.findViewById(R.id.ll_btn_2);
        ll_btn_3 = (LinearLayout) view.findViewById(R.id.ll_btn_3);

        // The fragment itself listens to all four entries, which sends every tap to onClick below.
        ll_btn_0.setOnClickListener(this);
        ll_btn_1.setOnClickListener(this);
        ll_btn_2.setOnClickListener(this);
        ll_btn_3.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The four ids share one branch, so each entry gives the same toast.
            case R.id.ll_btn_0:
            case R.id.ll_btn_1:
            case R.id.ll_btn_2:
            case R.id.ll_btn_3:
                Toast.makeText(getActivity(), getString(R.string.text_not_opened), Toast.LENGTH_LONG).show();
                break;
        }
        // super.onClick still runs for every view, including views not handled here.
        super.onClick(view);
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {

    }
}
