/*
 * Keeps a cheque row's amount, cheque number, bank name and date texts and its cancel image. The
 * views are looked up once when the row is made, so binding never searches the view tree again.
 */
package com.org.euroapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.euroapp.R;

/**
 * One row of the cheque list (layout row_cheque).
 */
public class ChequeHolder extends RecyclerView.ViewHolder {

    public TextView txtAmount, txtChequeNo, txtBankName, txtDate;
    public ImageView imgCancel;

    /**
     * A public constructor taking only the row View, the form GenericAdapter finds by reflection.
     */
    public ChequeHolder(View itemView) {
        super(itemView);
        txtAmount = (TextView) itemView.findViewById(R.id.tvAmout);
        txtChequeNo = (TextView) itemView.findViewById(R.id.tvChequeNo);
        txtBankName = (TextView) itemView.findViewById(R.id.tvBankName);
        txtDate = (TextView) itemView.findViewById(R.id.tvDate);
        imgCancel = (ImageView) itemView.findViewById(R.id.imgCancel);
    }
}
