/*
 * Shows a list of products in a dialog anchored to the bottom of the screen, with a close button.
 * The caller creates it with getInstance, hands over the product list through setProducts and then
 * shows it. initView gives the adapter of a vertical RecyclerView whatever list the field holds at
 * that moment. onStart then reshapes the dialog window to fill the screen from the bottom with no
 * decor padding.
 */
package com.jd.lib.icssdk.v2.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.v2.model.entity.Template.ProductListTemplateData;
import com.jd.lib.icssdk.v2.ui.adapter.ProductListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentProductListWindow extends DialogFragment {
    private RecyclerView recyclerView;
    private ProductListAdapter productListAdapter;
    /**
     * Starts as an empty list, so the adapter gets a non-null list even when setProducts was never
     * called.
     */
    private List<ProductListTemplateData.TplDataBean.DataBean> products = new ArrayList<>();

    public static FragmentProductListWindow getInstance() {
        return new FragmentProductListWindow();
    }

    /**
     * Only replaces the field. The adapter receives the list in initView, so this method does not
     * hand a list set after the view is built to that adapter.
     */
    public void setProducts(List<ProductListTemplateData.TplDataBean.DataBean> products) {
        this.products = products;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title bar and applies the BottomWindow theme. setStyle only takes
        // effect before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.BottomWindow);
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View _View = inflater.inflate(R.layout.jd_ics_sdk_fragment_product_list_window, container, false);
        initView(_View);
        return _View;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppIcs.getInst());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        productListAdapter = new ProductListAdapter(AppIcs.getInst());
        productListAdapter.setList(products);
        recyclerView.setAdapter(productListAdapter);


        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentProductListWindow.this.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);

        // Clearing the decor view padding lets the product list reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        // With both dimensions MATCH_PARENT the window covers the screen, and the bottom gravity
        // set above decides where its content is placed.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
