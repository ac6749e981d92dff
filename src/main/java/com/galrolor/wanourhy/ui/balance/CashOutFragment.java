/*
 * Lists cash-out log rows in a RecyclerView. onCreateView inflates the layout, finds the list,
 * builds four OrderBean entries and hands them to a BaseQuickAdapter that inflates item_money_log
 * for each row. LogSectionsAdapter creates this fragment for the first tab through newInstance.
 */
package com.galrolor.wanourhy.ui.balance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.ui.order.model.OrderBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CashOutFragment extends Fragment implements BaseQuickAdapter.OnItemChildClickListener{
    @BindView(R.id.recy_cash_out)
    RecyclerView recyCashOut;
    private BaseQuickAdapter<OrderBean, BaseViewHolder> mAdapter;
    private List<OrderBean> logList = new ArrayList<>();
    private static final String TAG = "CashOutFragment";

    /**
     * Stores the pager position in the arguments under the key TAG, so the value survives when the
     * system recreates the fragment.
     */
    public static CashOutFragment newInstance(int index) {
        CashOutFragment fragment = new CashOutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAG,index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_cash_out, container, false);
        recyCashOut = root.findViewById(R.id.recy_cash_out);
        // Arrays.asList returns a fixed-size list, so any later add to or remove from logList
        // throws UnsupportedOperationException.
        logList = Arrays.asList(new OrderBean("1"), new OrderBean("1"), new OrderBean("1"),new OrderBean("1"));
        mAdapter = new BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_money_log) {
            @Override
            protected void convert(BaseViewHolder helper, OrderBean item) {

            }
        };
        mAdapter.setOnItemChildClickListener(this);
        // A RecyclerView lays out no rows until it has a layout manager, so one is set before the
        // adapter and its data.
        recyCashOut.setLayoutManager(new LinearLayoutManager(getContext()));
        recyCashOut.setAdapter(mAdapter);
        mAdapter.setNewData(logList);
        return root;
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
