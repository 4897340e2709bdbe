/*
 * Drives a report filter screen that takes a from/to date range and, for some user types, a pick
 * of ASM and SE users, then opens one of three report list fragments with those choices. onCreate
 * reads the type argument and default dates, init builds the views and user lists once, and
 * onClick routes taps on the date icons, list toggles and report buttons. The two selection lists
 * are shared state: ASM picks rebuild the SE list, and getSelectedUserIds joins the picks into the
 * user_id string that is passed on. Each date is held twice: as text shown in an edit field and as
 * a string later parsed with Utils.sdf1.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.org.euroapp.R;
import com.org.euroapp.Utility.LogManager;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.UsersDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FragmentSummary extends BaseFragment implements View.OnClickListener {
	/**
	 * Cached root view: onCreateView inflates and runs init only while this is null, so coming
	 * back to the fragment reuses the same views, selections and dates instead of building
	 * duplicate list rows.
	 */
	View mView;
	/**
	 * Taken from the "type" argument and compared case-insensitively in init against rsm, asm, SE
	 * and bde; any other value leaves every section as the layout defines it.
	 */
	private String userType = "";

	private LinearLayout rl_asm;
	private LinearLayout rl_se;
	private LinearLayout lst_asm;
	private LinearLayout lst_se;

	private EditText ed_from_date;
	private EditText ed_to_date;
	private EditText ed_selected_asm;
	private EditText ed_selected_se;

	private ImageView iv_select_asm;
	private ImageView iv_select_se;

	private ImageView img_from_date;
	private ImageView img_to_date;

	private Button btn_order;
	private Button btn_project_work;
	private Button btn_worksheet;
	/**
	 * Date field the open picker writes into; its tag, "from" or "to", tells mDateSetListener
	 * whether to update fromDate or toDate, so onClick must set both before showing the dialog.
	 */
	private EditText tempEdittext;
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Rebuilt from scratch by getSelectedUserIds on each report button press, for example "3,7"
	 * for two picked users.
	 */
	private String user_id = "";
	/**
	 * ASM users checked in the ASM list; rows are added and removed through contains/remove, so
	 * membership follows UsersDTO equality.
	 */
	private ArrayList<UsersDTO> selectedAsmUserDTO = new ArrayList<UsersDTO>();
	/**
	 * SE users currently offered in the SE list: all of Utils.seUsersDTOs for asm, or for rsm only
	 * those whose parent_id matches a selected ASM.
	 */
	private ArrayList<UsersDTO> seUsersDTOs = new ArrayList<UsersDTO>();
	/**
	 * SE users checked in the SE list; emptied whenever addSEUsersToList rebuilds the rows.
	 */
	private ArrayList<UsersDTO> selectedSeUserDTO = new ArrayList<UsersDTO>();
	public Animation bottomAnim_Up;
	public Animation bottomAnim_Down;

	/**
	 * Filled by Utils.getDates in onCreate; init reads its "to" entry as the default for both the
	 * from and to fields.
	 */
	private HashMap<String, String> datesMap = new HashMap<String, String>();

	LinearLayout llOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs an arguments bundle; without one this line throws, and a missing
		// "type" key leaves userType null, which makes the comparisons in init throw.
		userType = getArguments().getString("type");
		bottomAnim_Up = AnimationUtils.loadAnimation(parentActivity,
				R.anim.bottom_view_anim_up);
		bottomAnim_Down = AnimationUtils.loadAnimation(parentActivity,
				R.anim.bottom_view_anim_down);

		// Must run here, before onCreateView calls init, because init reads the defaults from
		// datesMap.
		Utils.getDates(datesMap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mView == null) {
			mView = inflater
					.inflate(R.layout.fragment_report, container, false);
			init(mView);
		}
		return mView;
	}

	private void init(View view) {

		rl_asm = (LinearLayout) view.findViewById(R.id.rl_asm);
		rl_se = (LinearLayout) view.findViewById(R.id.rl_se);
		lst_asm = (LinearLayout) view.findViewById(R.id.ll_asm_list);
		lst_se = (LinearLayout) view.findViewById(R.id.ll_se_list);

		ed_from_date = (EditText) view.findViewById(R.id.ed_from_date);
		ed_to_date = (EditText) view.findViewById(R.id.ed_to_date);
		ed_selected_asm = (EditText) view.findViewById(R.id.ed_asm);
		ed_selected_se = (EditText) view.findViewById(R.id.ed_se);

		iv_select_asm = (ImageView) view.findViewById(R.id.img_select_asm);
		iv_select_se = (ImageView) view.findViewById(R.id.img_select_se);
		img_from_date = (ImageView) view.findViewById(R.id.img_from_date);
		img_to_date = (ImageView) view.findViewById(R.id.img_to_date);

		btn_order = (Button) view.findViewById(R.id.btn_orders);
		btn_project_work = (Button) view.findViewById(R.id.btn_project_work);
		btn_worksheet = (Button) view.findViewById(R.id.btn_worksheet);

		llOrder = (LinearLayout) view.findViewById(R.id.llOrder);

		iv_select_asm.setOnClickListener(this);
		iv_select_se.setOnClickListener(this);
		img_from_date.setOnClickListener(this);
		img_to_date.setOnClickListener(this);

		btn_order.setOnClickListener(this);
		btn_project_work.setOnClickListener(this);
		btn_worksheet.setOnClickListener(this);

		// The map value is kept as the raw string for validation and the bundle, while the field
		// shows it reformatted from Utils.sdf1 to Utils.sdf2; if parsing fails the stack trace is
		// printed and the field text is left unset.
		try {
			fromDate = datesMap.get("to");
			toDate = datesMap.get("to");
			ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
			ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For rsm the ASM list is built from Utils.asmUsersDTOs here, but the SE list stays empty
		// until at least one ASM is checked.
		if (userType.equalsIgnoreCase("rsm")) {
			rl_asm.setVisibility(View.VISIBLE);
			rl_se.setVisibility(View.VISIBLE);
			for (final UsersDTO userDto :Utils.asmUsersDTOs) {

					final View itemView = parentActivity.getLayoutInflater()
							.inflate(R.layout.list_item, null, false);
					TextView tv_value = (TextView) itemView
							.findViewById(R.id.tv_value);
					final CheckBox chk_value = (CheckBox) itemView
							.findViewById(R.id.chk_value);
					tv_value.setText(userDto.user_name);
					// Row tap toggles the ASM in the selection and the checkbox, then rebuilds the
					// SE candidates from scratch, which also drops every SE pick because
					// addSEUsersToList clears them.
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (selectedAsmUserDTO.contains(userDto)) {
								selectedAsmUserDTO.remove(userDto);
								chk_value.setChecked(false);
							} else {
								selectedAsmUserDTO.add(userDto);
								chk_value.setChecked(true);
							}
							
							// Emptied on every toggle so the SE list reflects only the current ASM
							// set; for example with ASMs 3 and 7 checked, SEs whose parent_id is
							// "3" or "7" are listed, and unchecking 7 removes that ASM's SEs.
							seUsersDTOs.clear();
							
							if(selectedAsmUserDTO.size()==0){
								ed_selected_asm.setText("Select ASM/SR. SE");
								addSEUsersToList();
								ed_selected_se.setText("Select SE");
							}
							else{
								ed_selected_asm.setText(selectedAsmUserDTO.size() +" ASM/SR. SE selected");
							// Show only the SE users reporting to the selected ASMs
							for (int i = 0; i < selectedAsmUserDTO.size(); i++) {
								for (UsersDTO dto : Utils.seUsersDTOs) {
									// Matching is exact string equality between the SE's parent_id
									// and the ASM's user_id.
									if(dto.parent_id.equals(selectedAsmUserDTO.get(i).user_id)){
										seUsersDTOs.add(dto);
									}
								}
							}
							addSEUsersToList();
							}

						}
					});

					// The CheckBox toggles itself on tap, so forwarding to the row lets the row
					// handler set the final checked state from list membership, keeping both tap
					// targets in step.
					chk_value.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							itemView.performClick();
						}
					});

					if (selectedAsmUserDTO.contains(userDto)) {
						chk_value.setChecked(true);
					} else {
						chk_value.setChecked(false);
					}

					lst_asm.addView(itemView);

			}

		} else if (userType.equalsIgnoreCase("asm")) {
			rl_asm.setVisibility(View.GONE);
			rl_se.setVisibility(View.VISIBLE);
			// For asm every known SE user is offered directly, with no ASM step.
			seUsersDTOs.clear();
			seUsersDTOs.addAll(Utils.seUsersDTOs);
			addSEUsersToList();
		} else if (userType.equalsIgnoreCase("SE")) {
			rl_asm.setVisibility(View.GONE);
			rl_se.setVisibility(View.GONE);
		} else if (userType.equalsIgnoreCase("bde")) {
			rl_asm.setVisibility(View.GONE);
			rl_se.setVisibility(View.GONE);
			llOrder.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Rebuilds the SE rows from seUsersDTOs, removing old rows and clearing the SE selection, so
	 * callers must fill seUsersDTOs before calling.
	 */
	private void addSEUsersToList(){
		lst_se.removeAllViews();

		LogManager.LogError("EURO_APP", "seUsersDTOs size: " +seUsersDTOs.size());
		selectedSeUserDTO.clear();
		ed_selected_se.setText("Select SE");
		for (final UsersDTO userDto : seUsersDTOs) {
			final View itemView = parentActivity.getLayoutInflater().inflate(
					R.layout.list_item, null, false);
			TextView tv_value = (TextView) itemView
					.findViewById(R.id.tv_value);
			final CheckBox chk_value = (CheckBox) itemView
					.findViewById(R.id.chk_value);
			tv_value.setText(userDto.user_name);
			// Toggles the SE in selectedSeUserDTO and updates the summary text, for example two
			// checked rows show "2 SE selected" and none shows "Select SE".
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedSeUserDTO.contains(userDto)) {
						selectedSeUserDTO.remove(userDto);
						chk_value.setChecked(false);
					} else {
						selectedSeUserDTO.add(userDto);
						chk_value.setChecked(true);
					}

					if(selectedSeUserDTO.size()==0){
						ed_selected_se.setText("Select SE");
					}
					else{
						ed_selected_se.setText(selectedSeUserDTO.size() +" SE selected");
					}
				}
			});

			chk_value.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemView.performClick();
				}
			});

			lst_se.addView(itemView);
			Log.e("Selected SE size:",selectedAsmUserDTO.size()+"...");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		parentActivity.setViewTitle(getString(R.string.lbl_summary));
		parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
		// This screen sets no handler for the activity's shared list button, which is also hidden
		// above.
		MainActivity.buttonClickListener = null;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.img_select_asm:
			showAnimation(lst_asm, iv_select_asm);
			break;
		case R.id.img_select_se:
			showAnimation(lst_se, iv_select_se);
			break;
		case R.id.img_from_date:
			// Field and tag are set before the dialog opens because mDateSetListener reads them
			// only when a date is chosen.
			tempEdittext = ed_from_date;
			tempEdittext.setTag("from");
			showDatePickerDialog();
			break;
		case R.id.img_to_date:
			tempEdittext = ed_to_date;
			tempEdittext.setTag("to");
			showDatePickerDialog();
			break;
		// The three report buttons share the same gate: an empty fromDate or toDate shows a toast,
		// then isSelectedDateValid must pass, then user ids are gathered before the bundle is
		// built.
		case R.id.btn_orders:
			if (fromDate.length() == 0) {
				Utils.showToast(parentActivity, "Please select From date");
			} else if (toDate.length() == 0) {
				Utils.showToast(parentActivity, "Please select To date");
			} else {
				if (isSelectedDateValid()) {
					getSelectedUserIds();
					bundle = new Bundle();
					// Every report gets "report" as its origin, an empty user_type_id, and the raw
					// fromDate and toDate strings.
					bundle.putString("from", "report");
					bundle.putString("user_id", user_id);
					bundle.putString("user_type_id", "");
					bundle.putString("from_date", fromDate);
					bundle.putString("to_date", toDate);
					FragmentSummaryOrderCollectionsList fragmentSummaryOrderCollectionsList = new FragmentSummaryOrderCollectionsList();
					fragmentSummaryOrderCollectionsList.setArguments(bundle);
					parentActivity.replaceFragment(
							fragmentSummaryOrderCollectionsList, "Summary");
					parentActivity.setMenuIconAsBack("");
				}
			}
			break;
		case R.id.btn_project_work:
			if (fromDate.length() == 0) {
				Utils.showToast(parentActivity, "Please select From date");
			} else if (toDate.length() == 0) {
				Utils.showToast(parentActivity, "Please select To date");
			} else {
				if (isSelectedDateValid()) {
					getSelectedUserIds();
					bundle = new Bundle();
					bundle.putString("from", "report");
					bundle.putString("user_id", user_id);
					bundle.putString("user_type_id", "");
					bundle.putString("from_date", fromDate);
					bundle.putString("to_date", toDate);
					FragmentProjectWorkSummaryList fragmentProjectWorkSummaryList = new FragmentProjectWorkSummaryList();
					fragmentProjectWorkSummaryList.setArguments(bundle);
					parentActivity.replaceFragment(
							fragmentProjectWorkSummaryList, "Report");
					parentActivity.setMenuIconAsBack("");

				}
			}
			break;
		case R.id.btn_worksheet:
			if (fromDate.length() == 0) {
				Utils.showToast(parentActivity, "Please select From date");
			} else if (toDate.length() == 0) {
				Utils.showToast(parentActivity, "Please select To date");
			} else {
				if (isSelectedDateValid()) {
					getSelectedUserIds();
					// Unlike the other two reports, the worksheet refuses to open with an empty
					// user_id.
					if (user_id.length() == 0)
						Utils.showToast(parentActivity, "Please select User");
					else {
						bundle = new Bundle();
						bundle.putString("from", "report");
						bundle.putString("user_id", user_id);
						bundle.putString("user_type_id", "");
						bundle.putString("from_date", fromDate);
						bundle.putString("to_date", toDate);
						FragmentWorksheetList fragmentWorksheetList = new FragmentWorksheetList();
						fragmentWorksheetList.setArguments(bundle);
						parentActivity.replaceFragment(fragmentWorksheetList,
								"Report");
						parentActivity.setMenuIconAsBack("");

					}
				}
			}

			break;
		default:
			break;
		}

	}

	// Builds a comma-separated id list; selected SE users take precedence over selected ASMs
	private void getSelectedUserIds() {
		user_id = "";
		// Branches on the logged-in user's type in Utils.userInfoDTO, not on the fragment's
		// userType argument.
		if (Utils.userInfoDTO.user_type.equalsIgnoreCase("rsm")) {
			// ASM ids are joined first and then replaced wholly by SE ids if any SE is checked:
			// ASMs 3 and 7 alone give "3,7", adding SE 21 gives "21".
			if (selectedAsmUserDTO.size() >0) {
				for (int i = 0; i < selectedAsmUserDTO.size(); i++) {
					user_id += selectedAsmUserDTO.get(i).user_id;
					if (i < selectedAsmUserDTO.size() - 1) {
						user_id += ",";
					}
				}

				if(selectedSeUserDTO.size()>0) {
					user_id = "";

					for (int i = 0; i < selectedSeUserDTO.size(); i++) {
						user_id += selectedSeUserDTO.get(i).user_id;
						if (i < selectedSeUserDTO.size() - 1) {
							user_id += ",";
						}
					}
				}
			}
			else{
				// With no ASM checked, the report falls back to the logged-in user's own id.
				user_id += Utils.userInfoDTO.user_id;
			}
		} else if (Utils.userInfoDTO.user_type.equalsIgnoreCase("ASM")) {
			// An ASM user gets the checked SE ids, or its own id when none is checked.
			if (selectedSeUserDTO.size() > 0) {
				for (int j = 0; j < selectedSeUserDTO.size(); j++) {
					user_id += selectedSeUserDTO.get(j).user_id;
					if (j < selectedSeUserDTO.size() - 1) {
						user_id += ",";
					}
				}
			}  else{
				user_id += Utils.userInfoDTO.user_id;
			}
		}else{
			// Every other type reports on the logged-in user alone.
			user_id += Utils.userInfoDTO.user_id;
		}
		
	}
	
	private void getSelectedUserIds1() {
		user_id = "";
		if (Utils.userInfoDTO.user_type.equalsIgnoreCase("rsm")) {
			if (selectedSeUserDTO.size() == 0
					&& selectedAsmUserDTO.size() == 0) {
				for (int i = 0; i < selectedSeUserDTO.size(); i++) {
					user_id += selectedSeUserDTO.get(i).user_id;
					if (i < selectedSeUserDTO.size() - 1) {
						user_id += ",";
					}
				}
				for (int i = 0; i < selectedAsmUserDTO.size(); i++) {
					user_id += selectedAsmUserDTO.get(i).user_id;
					if (i < selectedAsmUserDTO.size() - 1) {
						user_id += ",";
					}
				}
			} else if (selectedSeUserDTO.size() != 0
					&& selectedAsmUserDTO.size() != 0) {
				for (int i = 0; i < selectedSeUserDTO.size(); i++) {
					user_id += selectedSeUserDTO.get(i).user_id;
					if (i < selectedSeUserDTO.size()) {
						user_id += ",";
					}
				}
				for (int i = 0; i < selectedAsmUserDTO.size(); i++) {
					user_id += selectedAsmUserDTO.get(i).user_id;
					if (i < selectedAsmUserDTO.size() - 1) {
						user_id += ",";
					}
				}
			} else if (selectedSeUserDTO.size() > 0) {
				for (int i = 0; i < selectedSeUserDTO.size(); i++) {
					user_id += selectedSeUserDTO.get(i).user_id;
					if (i < selectedSeUserDTO.size() - 1) {
						user_id += ",";
					}
				}
			} else if (selectedAsmUserDTO.size() > 0) {
				for (int i = 0; i < selectedAsmUserDTO.size(); i++) {
					user_id += selectedAsmUserDTO.get(i).user_id;
					if (i < selectedAsmUserDTO.size() - 1) {
						user_id += ",";
					}
				}
			}
		} else {
			if (selectedSeUserDTO.size() == 0) {
				for (int i = 0; i < selectedSeUserDTO.size(); i++) {
					user_id += selectedSeUserDTO.get(i).user_id;
					if (i < selectedSeUserDTO.size() - 1) {
						user_id += ",";
					}
				}
			} else {
				for (int i = 0; i < selectedSeUserDTO.size(); i++) {
					user_id += selectedSeUserDTO.get(i).user_id;
					if (i < selectedSeUserDTO.size() - 1) {
						user_id += ",";
					}
				}
			}
		}
	}

	/**
	 * Expanding scales the list's height from 0 to 1 over 100 ms and shows it at once with the
	 * arrow turned 180 degrees; collapsing scales height from 1 to 0, and only in onAnimationEnd
	 * hides the list and resets the arrow, so the shrink is seen before the view goes.
	 */
	private void showAnimation(final LinearLayout ll, final ImageView iv) {
		Log.e("EURO APP",
				"****************** SHOW ANIMATION *******************");
		if (ll.getVisibility() != View.VISIBLE) {
			Log.e("EURO_APP", "list is not visisble.....");
			ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0f, 1f);
			animation.setDuration(100);
			ll.startAnimation(animation);
			ll.setVisibility(View.VISIBLE);
			Log.e("EURO_APP", "SHowing List.....");
			iv.setRotation(180);
		} else if (ll.getVisibility() == View.VISIBLE) {
			Log.e("EURO_APP", "list is visisble.....");
			final ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0f);
			animation.setDuration(100);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ll.setVisibility(View.GONE);
					iv.setRotation(0);
				}
			});
			ll.startAnimation(animation);
		}
	}

	/**
	 * The picker always opens on the current day, not on the date already shown in the field.
	 */
	public void showDatePickerDialog() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(parentActivity,
				mDateSetListener, year, month, day);
		dialog.show();

	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1; with day 5, month index 2 and year Y the
			// field shows "5-3-Y" and the stored string is "Y-3-5", with no zero padding.
			String date = "" + dayOfMonth + "-" + (monthOfYear + 1) + "-"
					+ year;
			tempEdittext.setText(date);

			if (tempEdittext.getTag().equals("from")) {
				fromDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			} else {
				toDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			}

		}
	};

	/**
	 * Both strings are parsed with Utils.sdf1; equal dates pass, a from date later than the to
	 * date shows a toast and fails, and a parse error fails with no toast. For example, from day
	 * 10 and to day 9 of the same month is rejected.
	 */
	public boolean isSelectedDateValid() {
		try {
			Calendar fromDateCalendar = Calendar.getInstance();
			Calendar toDateCalendar = Calendar.getInstance();

			fromDateCalendar.setTime(Utils.sdf1.parse(fromDate));
			toDateCalendar.setTime(Utils.sdf1.parse(toDate));

			if (fromDateCalendar.after(toDateCalendar)) {
				Toast.makeText(parentActivity,
						getString(R.string.error_from_date_greater),
						Toast.LENGTH_LONG).show();
				Log.e("EURO_APP", "inValid dates...");
				return false;
			}
			Log.e("EURO_APP", "Valid dates...");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
