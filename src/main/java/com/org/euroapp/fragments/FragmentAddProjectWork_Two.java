/*
 * Second step of a project-work order form, showing a dealer picker and an editable list of
 * products with package size, quantity and total. Dealers, products and package ranges come from
 * the activity's local database queries. The order lines live in the parent fragment's
 * productForOrderDTOs list, which this fragment's dialog edits and its list adapter reads
 * directly. On submit, the order date, dealer, carpenter and remark held by the parent are joined
 * with the product lines into a form-encoded body. That body is posted in a background task, and
 * on success the shared list is cleared and the parent is told to refresh.
 */
package com.org.euroapp.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.dtos.AddProductForOrderDTO;
import com.org.euroapp.dtos.DealerDTO;
import com.org.euroapp.dtos.PackageRangeDTO;
import com.org.euroapp.dtos.ProductDTO;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentAddProjectWork_Two extends BaseFragment implements View.OnClickListener {

	private ImageView img_add, img_add_dealer;
	private Button btn_add, btn_back;
	private ListView lst_products;
	private Spinner spn_dealer_name;
	
	/**
	 * Holds the order header fields (order_date, mDealer, mCarpenter, mRemarks) and the shared
	 * product list that this fragment fills.
	 */
	private FragmentAddProjectWork parentFragment;
	private ArrayList<ProductDTO> products;
	private ArrayList<DealerDTO> dealers;
	/**
	 * Package ranges offered in the dialog; each package_range is a number that becomes product_kg
	 * and is multiplied by quantity to give a line total.
	 */
	private ArrayList<PackageRangeDTO> kgs;
	private AddedProductsListAdapter addedProductsListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts without a check, so this fragment must be hosted as a child of
		// FragmentAddProjectWork or every later parentFragment access fails.
		parentFragment = (FragmentAddProjectWork) getParentFragment();
		// Products and package ranges are read once per fragment instance, while dealers are
		// reloaded each time the view is built in setDealerSpinner.
		products = parentActivity.dbQueries.getProducts();
		kgs = parentActivity.dbQueries.getPackageRanges();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_project_work_part_two, container, false);
		init(view);
		return view;
	}
	
	public void init(View view) {
		btn_add = (Button) view.findViewById(R.id.btn_add);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		img_add = (ImageView) view.findViewById(R.id.img_add);
		img_add_dealer = (ImageView) view.findViewById(R.id.img_add_dealer);
		lst_products = (ListView) view.findViewById(R.id.lst_products);
		spn_dealer_name = (Spinner) view.findViewById(R.id.spn_dealer);
		
		img_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		img_add_dealer.setOnClickListener(this);
		spn_dealer_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				// Stores the chosen dealer's id, not its name, because createQueryString sends
				// mDealer as the dealer value.
				parentFragment.mDealer = ((DealerDTO) spn_dealer_name.getSelectedItem()).dealer_id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// The dealer adapter must be set after the selection listener so that its selection
		// updates mDealer.
		setDealerSpinner();
		addedProductsListAdapter = new AddedProductsListAdapter();
		lst_products.setAdapter(addedProductsListAdapter);
		
		lst_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				showAddProductDialog(true, position);
			}
		});
	}
	
	
	/**
	 * Re-reads dealers from the database on each call, so a dealer added via FragmentAddDealer
	 * shows up once this view is rebuilt.
	 */
	public void setDealerSpinner() {
		// setting dealers in spinner
		dealers = parentActivity.dbQueries.getDealers();
		spn_dealer_name.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return dealers.size();
			}

			@Override
			public DealerDTO getItem(int position) {
				return dealers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.row_item_city_state, parent, false);
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				tv_name.setText(getItem(position).dealer_name);
				return convertView;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_add:
			showAddProductDialog(false, -1);
			break;
		case R.id.btn_add:
			// Only the date and carpenter are checked here before the order is posted on the
			// thread-pool executor.
			if(parentFragment.order_date.length() == 0)
				Utils.showToast(parentActivity, "Please select date.");
			else if(parentFragment.mCarpenter.length() == 0)
				Utils.showToast(parentActivity, "Please select carpenter.");
			else
				new AddProjectWork().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.btn_back:
			((FragmentAddProjectWork) getParentFragment()).changeTab(0);
			break;
		case R.id.img_add_dealer:
			// Swaps in the add-dealer screen under the "Project_work" tag.
			parentActivity.replaceFragment(new FragmentAddDealer(), "Project_work");
			break;
		default:
			break;
		}
	}

	/**
	 * One dialog serves both adding and editing: with isEdit false a new line is appended, and
	 * with isEdit true the line at position is prefilled and replaced in place.
	 */
	public void showAddProductDialog(boolean isEdit, final int position) {
		final Dialog dialog = new Dialog(parentActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_project_work_order);
		dialog.setCanceledOnTouchOutside(true);

		final Spinner spn_product_name = (Spinner) dialog.findViewById(R.id.spn_productt_name);
		final Spinner spn_kgs = (Spinner) dialog.findViewById(R.id.spn_kgs);
		final EditText ed_quantity = (EditText) dialog.findViewById(R.id.ed_quantity);
		
		// setting product names in spinner
		spn_product_name.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return products.size();
			}

			@Override
			public ProductDTO getItem(int position) {
				return products.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.row_item_city_state, parent, false);
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				tv_name.setText(getItem(position).product_name);
				return convertView;
			}
		});
		

		// setting kgs in spinner
		spn_kgs.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return kgs.size();
			}

			@Override
			public PackageRangeDTO getItem(int position) {
				return kgs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.row_item_city_state, parent, false);
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				tv_name.setText(getItem(position).package_range + "");
				return convertView;
			}
		});

		Button btn_add = (Button) dialog.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The kg value is read from kgs by spinner position, so the spinner's order must
				// match the kgs list.
				String selectedKg = kgs.get(spn_kgs.getSelectedItemPosition()).package_range + "";
				String quantity = ed_quantity.getText().toString().trim();
				// An empty entry or one that parses to zero is rejected. For example, "0" shows
				// the toast, while " 12 " is trimmed to "12" and accepted.
				if(quantity.length() == 0 || Integer.parseInt(quantity) == 0) {
					Utils.showToast(parentActivity, "Please enter quantity.");
				} else {
					AddProductForOrderDTO addProductForOrderDTO = new AddProductForOrderDTO();
					addProductForOrderDTO.product_name = products.get(spn_product_name.getSelectedItemPosition()).product_name;
					addProductForOrderDTO.product_id = products.get(spn_product_name.getSelectedItemPosition()).product_id + "";
					addProductForOrderDTO.product_kg = selectedKg;
					addProductForOrderDTO.quantity = quantity;
					// The total is the first space-separated token of product_kg times quantity,
					// kept as a string. For example, package_range 20 and quantity 3 give "60".
					addProductForOrderDTO.total = (Integer.parseInt(addProductForOrderDTO.product_kg.split(" ")[0].trim())
							* Integer.parseInt(addProductForOrderDTO.quantity)) + "";
					
					// Removing and then inserting at the same index keeps the edited line in its
					// original place in the list.
					if(isEdit) {
						parentFragment.productForOrderDTOs.remove(position);
						parentFragment.productForOrderDTOs.add(position, addProductForOrderDTO);
					} else {
						parentFragment.productForOrderDTOs.add(addProductForOrderDTO);
					}
					addedProductsListAdapter.notifyDataSetChanged();
					dialog.cancel();
				}
			}
		});
		
		// Prefills by matching ids and ranges as integers. If no product or range matches, the
		// spinner keeps its first entry.
		if(isEdit) {
			AddProductForOrderDTO addProductForOrderDTO = parentFragment.productForOrderDTOs.get(position);
			for(int i = 0; i < products.size(); i++) {
				if(products.get(i).product_id == Integer.parseInt(addProductForOrderDTO.product_id)) {
					spn_product_name.setSelection(i);
					break;
				}
			}
			
			for(int i = 0; i < kgs.size(); i++) {
				// product_kg must hold a plain integer here, which holds for values saved by this
				// dialog because they are package_range plus "".
				if(kgs.get(i).package_range == Integer.parseInt(addProductForOrderDTO.product_kg)) {
					spn_kgs.setSelection(i);
					break;
				}
			}
			ed_quantity.setText(addProductForOrderDTO.quantity);
		}
		
		dialog.show();
	}
	
	/**
	 * Has no list of its own; it reads the parent's productForOrderDTOs on each call, so any
	 * change to that list needs notifyDataSetChanged.
	 */
	class AddedProductsListAdapter extends BaseAdapter {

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
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent,
						false);
			TextView tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			TextView tv_product_kg = (TextView) convertView.findViewById(R.id.tv_product_kg);
			TextView tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			TextView tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			
			tv_product_name.setText(getItem(position).product_name);
			tv_product_kg.setText(getItem(position).product_kg);
			tv_quantity.setVisibility(View.VISIBLE);
			tv_quantity.setText(getItem(position).quantity);
			tv_total.setVisibility(View.VISIBLE);
			// Recomputes the total from product_kg and quantity instead of showing the stored
			// total field. For example, "20" and "3" display "60".
			tv_total.setText((Integer.parseInt(getItem(position).product_kg)
					* Integer.parseInt(getItem(position).quantity)) + "");
			
			return convertView;
		}
	}
	
	
	/**
	 * Builds the POST body as key=value pairs joined by "&", with the header fields URL-encoded as
	 * UTF-8 and product fields appended as stored.
	 */
	public String createQueryString() {
		StringBuilder stringBuilder = null;
		try {
			stringBuilder = new StringBuilder();
			
			// An exception in any encode call skips the rest, and whatever was appended so far is
			// still logged and returned.
			stringBuilder.append("order_date="+URLEncoder.encode(parentFragment.order_date.trim(), "UTF-8"));
			stringBuilder.append("&");

			stringBuilder.append("dealer="+URLEncoder.encode(parentFragment.mDealer, "UTF-8"));
			stringBuilder.append("&");

			stringBuilder.append("carpenter="+URLEncoder.encode(parentFragment.mCarpenter, "UTF-8"));
			stringBuilder.append("&");

			stringBuilder.append("remark="+URLEncoder.encode(parentFragment.mRemarks, "UTF-8"));
			stringBuilder.append("&");

			for(int i = 0; i < parentFragment.productForOrderDTOs.size(); i++) {
				AddProductForOrderDTO addProductForOrderDTO = parentFragment.productForOrderDTOs.get(i);
				// Lines are indexed from 0, so one line with id 5, kg 20 and quantity 3 yields
				// product[0][product]=5&product[0][product-kg]=20&product[0][pro_qty]=3&product[0][total]=60.
				stringBuilder.append("product["+i+"][product]="+addProductForOrderDTO.product_id);
				stringBuilder.append("&");
				stringBuilder.append("product["+i+"][product-kg]="+addProductForOrderDTO.product_kg);
				stringBuilder.append("&");
				stringBuilder.append("product["+i+"][pro_qty]="+addProductForOrderDTO.quantity);
				stringBuilder.append("&");
				stringBuilder.append("product["+i+"][total]="+addProductForOrderDTO.total);
				// No "&" follows the last line. With no lines at all, the body ends with the "&"
				// written after remark.
				if(i < parentFragment.productForOrderDTOs.size() - 1)
					stringBuilder.append("&");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("EURO_APP", "stringBuilder: " + stringBuilder.toString());
		return stringBuilder.toString();
	}
	
	/**
	 * Shows the progress bar, posts the order off the main thread, then maps the JSON reply to
	 * resultCode for the UI step.
	 */
	class AddProjectWork extends AsyncTask<Void, Void, Void> {

		/**
		 * -1 means no usable reply (a missing "data" key or any exception), 0 means a "data" value
		 * other than "1", and 1 means success.
		 */
		int resultCode = -1;
		String result = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			parentActivity.showProgressBar();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String queryString = createQueryString();
				String response = APICall.postURL("https://www.sales-portal.example/api.php?request=addcontractor_orderdata&user_id=" + Utils.userInfoDTO.user_id, queryString);
				Log.e("EURO_APP", "Add ORDER API Call Response: " + response);
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("data")) {
					// Only on success is the server's "msg" copied into result. For code 0, result
					// stays "".
					if(jsonObject.getString("data").equals("1")) {
						resultCode = 1;
						result = jsonObject.getString("msg");
					}
					else
						resultCode = 0;
				} else {
					resultCode = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			parentActivity.dismissProgressBar();

			// Codes 0 and 1 both show result. Only code 1 clears the shared product list and has
			// the parent refresh, and -1 shows the connection error string.
			if (resultCode > -1) {
				parentActivity.showAlertMessage(result, 0);
				if(resultCode == 1) {
					parentFragment.productForOrderDTOs.clear();
					parentFragment.refreshView();
				}
			} else {
				parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
			}
		}
	}
	
	/**
	 * Empties the shared product list, redraws the list and moves the dealer spinner back to its
	 * first entry.
	 */
	public void reset() {
		parentFragment.productForOrderDTOs.clear();
		addedProductsListAdapter.notifyDataSetChanged();
		spn_dealer_name.setSelection(0);
	}
}
