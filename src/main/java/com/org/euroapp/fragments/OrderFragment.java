/*
 * Builds the product entry list of an order. In onCreate it takes the enclosing fragment, which
 * must be a FragmentAddOrderCollection or the cast throws, and loads the products from the
 * activity's database queries into that parent's productForOrderDTOs list, which is the state this
 * fragment shares with it. onCreateView then inflates the layout and fills a LinearLayout with one
 * row per product, and each weight field writes its text straight back into its DTO as the user
 * types. setProductListAdapter reloads the list and rebuilds the rows, and the inner adapter
 * renders the same rows from the same shared list.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.dtos.AddProductForOrderDTO;

public class OrderFragment extends BaseFragment {

	private LinearLayout lst_products;
	private Button btn_add_product;
	/**
	 * Assigned in onCreate, so onCreateView and every row build below depend on onCreate having
	 * run first.
	 */
	private FragmentAddOrderCollection parentFragment;
	private ProductsRowListAdapter addedProductsListAdapter;

	public OrderFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the parent fragment
		parentFragment = (FragmentAddOrderCollection) getParentFragment();
		// Filled here, before any view exists, so the row build in onCreateView already has a list
		// to read.
		parentFragment.productForOrderDTOs = parentActivity.dbQueries
				.getProductsForOrderCollection();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_order_layout, container,
				false);

		// Set the views to IDs
		lst_products = (LinearLayout) view.findViewById(R.id.lst_products);
		btn_add_product = (Button) view.findViewById(R.id.btn_add_product);

		// Initialize Adapter for the Added products

		addedProductsListAdapter = new ProductsRowListAdapter();

		// Fill the product rows
		addProductForOrderDTO();

		return view;
	}

	/**
	 * Uses lst_products, so it must only be called after onCreateView has assigned it.
	 */
	public void setProductListAdapter() {
		parentFragment.productForOrderDTOs = parentActivity.dbQueries
				.getProductsForOrderCollection();
		addProductForOrderDTO();
	}

	private void addProductForOrderDTO() {
		// Clears earlier rows first; without it a second call on a three-product list would show
		// six rows.
		lst_products.removeAllViews();
		for (int i = 0; i < parentFragment.productForOrderDTOs.size(); i++) {

			// Final so the watcher below can capture this exact DTO and update it on each edit.
			final AddProductForOrderDTO addProductForOrderDTO = parentFragment.productForOrderDTOs
					.get(i);
			LayoutInflater inflater = LayoutInflater.from(parentActivity);
			View view = inflater.inflate(R.layout.layout_product_row, null,
					false);

			TextView product_name = (TextView) view
					.findViewById(R.id.tv_product_name);
			product_name.setText(addProductForOrderDTO.product_name);

			EditText product_kg = (EditText) view.findViewById(R.id.ed_kg);
			view.setTag(i);

			product_kg.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// An emptied field stores "0" rather than an empty string, so a cleared weight
					// reads as zero.
					if (s.length() == 0)
						addProductForOrderDTO.product_kg = "0";
					else
						addProductForOrderDTO.product_kg = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			lst_products.addView(view);

		}

	}

	/**
	 * Reads the parent fragment's list directly, so it always reflects the latest reload; every
	 * item id is 0.
	 */
	class ProductsRowListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return parentFragment.productForOrderDTOs.size();
		}

		@Override
		public AddProductForOrderDTO getItem(int position) {
			return parentFragment.productForOrderDTOs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.layout_product_row, parent, false);
			}

			TextView product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			product_name.setText(getItem(position).product_name);

			EditText product_kg = (EditText) convertView
					.findViewById(R.id.ed_kg);
			// Looks the item up by position on each change, so it writes to whatever DTO sits at
			// that index when the user types.
			product_kg.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() == 0)
						getItem(position).product_kg = "0";
					else
						getItem(position).product_kg = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			return convertView;
		}

	}
}
