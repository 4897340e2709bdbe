/*
 * Lets the user pick a date range and, for RSM or ASM users, a set of subordinates, then opens an
 * orders, project-work or worksheet list for them. The "type" argument decides the pickers: RSM
 * shows an ASM checklist whose selection filters the SE checklist by parent_id, ASM shows every SE
 * in Utils.seUsersDTOs, and other types skip both list set-ups. The date icons open a
 * DatePickerDialog that writes into whichever field tempEdittext points at. Each report button
 * checks that both dates are set and ordered, turns the selections into a comma-separated user_id
 * through getSelectedUserIds, and passes it with the dates in a Bundle.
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

public class FragmentReport extends BaseFragment implements View.OnClickListener
{
    /**
     * tempEdittext is the date field the open picker will fill; its tag, "from" or "to", tells
     * mDateSetListener which of fromDate and toDate to update.
     */
    private EditText ed_from_date,ed_to_date,ed_selected_asm,ed_selected_se,tempEdittext;
    private Button btn_order,btn_project_work,btn_worksheet;
    private LinearLayout lst_asm,lst_se;
    private ImageView img_from_date,img_to_date,iv_select_asm,iv_select_se;
    /**
     * fromDate and toDate are the values sent to the reports and parsed with Utils.sdf1 for
     * validation; an empty string means not chosen.
     */
    private String userType="",fromDate="",toDate="",user_id="";
    private LinearLayout rl_asm,rl_se;
    public Animation bottomAnim_Up;
    public Animation bottomAnim_Down;
    /**
     * seUsersDTOs is the SE set currently offered; the two selected lists hold checked users in
     * the order they were ticked.
     */
    private ArrayList<UsersDTO> selectedAsmUserDTO=new ArrayList<>(),seUsersDTOs=new ArrayList<>(),selectedSeUserDTO=new ArrayList<>();
    /**
     * Filled by Utils.getDates in onCreate; only its "to" entry is read here.
     */
    private HashMap<String,String> datesMap=new HashMap<>();
    /**
     * Kept across view recreation so onCreateView can hand back the same hierarchy.
     */
    View mView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments must carry a "type" string, since init calls equalsIgnoreCase on it.
        userType=getArguments().getString("type");
        bottomAnim_Up = AnimationUtils.loadAnimation(parentActivity,
                R.anim.bottom_view_anim_up);
        bottomAnim_Down = AnimationUtils.loadAnimation(parentActivity,
                R.anim.bottom_view_anim_down);

        Utils.getDates(datesMap);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reusing the cached view means init, its listeners and its checklists run once per
        // fragment instance, so returning from a report finds the selections intact.
        if(mView==null)
        {
            mView = inflater.inflate(R.layout.fragment_report, container, false);
            init(mView);
        }
        return mView;
    }

    private void init(View view)
    {
        rl_asm=(LinearLayout)view.findViewById(R.id.rl_asm);
        rl_se=(LinearLayout)view.findViewById(R.id.rl_se);
        lst_asm=(LinearLayout)view.findViewById(R.id.ll_asm_list);
        lst_se=(LinearLayout)view.findViewById(R.id.ll_se_list);

        ed_from_date=(EditText)view.findViewById(R.id.ed_from_date);
        ed_to_date=(EditText)view.findViewById(R.id.ed_to_date);
        ed_selected_asm=(EditText)view.findViewById(R.id.ed_asm);
        ed_selected_se=(EditText)view.findViewById(R.id.ed_se);
        iv_select_asm=(ImageView)view.findViewById(R.id.img_select_asm);
        iv_select_se=(ImageView)view.findViewById(R.id.img_select_se);
        img_from_date=(ImageView)view.findViewById(R.id.img_from_date);
        img_to_date=(ImageView)view.findViewById(R.id.img_to_date);
        btn_order=(Button)view.findViewById(R.id.btn_orders);
        btn_project_work=(Button)view.findViewById(R.id.btn_project_work);
        btn_worksheet=(Button)view.findViewById(R.id.btn_worksheet);

        iv_select_asm.setOnClickListener(this);
        iv_select_se.setOnClickListener(this);
        img_from_date.setOnClickListener(this);
        img_to_date.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        btn_project_work.setOnClickListener(this);
        btn_worksheet.setOnClickListener(this);

        try {
            // Both bounds start from the same "to" entry, so the range begins as a single day; a
            // parse failure skips filling the displayed text but keeps fromDate and toDate as
            // read.
            fromDate=datesMap.get("to");
            toDate=datesMap.get("to");
            ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
            ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // userType comes from the arguments, while getSelectedUserIds checks
        // Utils.userInfoDTO.user_type instead.
        if(userType.equalsIgnoreCase("rsm"))
        {
            rl_asm.setVisibility(View.VISIBLE);
            rl_se.setVisibility(View.VISIBLE);
            for (final UsersDTO userDto : Utils.asmUsersDTOs)
            {
                // Each ASM row is a list_item view with a label and a checkbox, added straight to
                // lst_asm rather than through an adapter.
                final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.list_item, null, false);
                TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
                final CheckBox chk_value = (CheckBox) itemView.findViewById(R.id.chk_value);
                tv_value.setText(userDto.user_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same instances from Utils.asmUsersDTOs are added and removed, so
                        // contains and remove match them whether or not UsersDTO overrides equals.
                        if (selectedAsmUserDTO.contains(userDto)) {
                            selectedAsmUserDTO.remove(userDto);
                            chk_value.setChecked(false);
                        } else {
                            selectedAsmUserDTO.add(userDto);
                            chk_value.setChecked(true);
                        }

                        // The SE list is rebuilt from scratch on every ASM toggle; with no ASM
                        // selected it stays empty, so the SE checklist is emptied too.
                        seUsersDTOs.clear();
                        if (selectedAsmUserDTO.size() == 0)
                        {
                            ed_selected_asm.setText("Select ASM/SR. SE");
                            addSEUsersToList();
                            ed_selected_se.setText("Select SE");
                        }
                        else
                        {
                            ed_selected_asm.setText(selectedAsmUserDTO.size() + " ASM/SR. SE selected");
                            // Show only the SE users that report to one of the selected ASMs
                            for(int i=0;i < selectedAsmUserDTO.size();i++)
                            {
                                    // For example, with ASMs 7 and 9 selected, every SE whose
                                    // parent_id is "7" is added, then every SE whose parent_id is
                                    // "9", keeping that grouping order.
                                    for (UsersDTO mUsersDTO : Utils.seUsersDTOs)
                                    {
                                        if (mUsersDTO.parent_id.equals(selectedAsmUserDTO.get(i).user_id))
                                            seUsersDTOs.add(mUsersDTO);
                                    }

                            }
                            // Rebuilding the SE checklist also drops any SE choices made before
                            // this ASM toggle.
                            addSEUsersToList();
                        }
                    }
                });

                // A tap on the checkbox itself is forwarded to the row, so both paths run the same
                // toggle and the row handler then sets the checked state explicitly.
                chk_value.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        itemView.performClick();
                    }
                });

                // Sets the starting check state from the selection list.
                if(selectedAsmUserDTO.contains(userDto))
                    chk_value.setChecked(true);
                else
                    chk_value.setChecked(false);

                lst_asm.addView(itemView);
            }

        }
        else if(userType.equalsIgnoreCase("asm"))
        {
            rl_asm.setVisibility(View.GONE);
            rl_se.setVisibility(View.VISIBLE);
            // An ASM sees every SE in Utils.seUsersDTOs, unfiltered.
            seUsersDTOs.clear();
            seUsersDTOs.addAll(Utils.seUsersDTOs);
            addSEUsersToList();
        }


    }


    /**
     * Rebuilds the SE checklist from seUsersDTOs and resets the SE selection and its summary text,
     * so callers must fill seUsersDTOs first.
     */
    private void addSEUsersToList()
    {
        // Old rows are removed so a rebuild does not stack duplicates under the previous list.
        lst_se.removeAllViews();
        LogManager.LogError("EURO_APP","seUsersDTOs size: "+seUsersDTOs.size());
        selectedSeUserDTO.clear();
        ed_selected_se.setText("Select SE");
        for (final UsersDTO userDto : seUsersDTOs)
        {
            final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.list_item, null, false);
            TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);
            final CheckBox chk_value = (CheckBox) itemView.findViewById(R.id.chk_value);
            tv_value.setText(userDto.user_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (selectedSeUserDTO.contains(userDto))
                    {
                        selectedSeUserDTO.remove(userDto);
                        chk_value.setChecked(false);
                    }
                    else
                    {
                        selectedSeUserDTO.add(userDto);
                        chk_value.setChecked(true);
                    }

                    // The summary shows a count, such as "2 SE selected", or the prompt once none
                    // remain.
                    if (selectedSeUserDTO.size() == 0)
                        ed_selected_se.setText("Select SE");
                    else
                        ed_selected_se.setText(selectedSeUserDTO.size()+" SE selected");
                }
            });

            chk_value.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    itemView.performClick();
                }
            });

            lst_se.addView(itemView);
            Log.e("Selected SE size:",selectedAsmUserDTO.size()+"...");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        parentActivity.setViewTitle("Report");
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE,"");
        MainActivity.buttonClickListener=null;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.img_select_asm:
                showAnimation(lst_asm,iv_select_asm);
                break;
            case R.id.img_select_se:
                showAnimation(lst_se,iv_select_se);
                break;
            case R.id.img_from_date:
                tempEdittext=ed_from_date;
                tempEdittext.setTag("from");
                showDatePickerDialog();
                break;
            case R.id.img_to_date:
                tempEdittext=ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog();
                break;
            case R.id.btn_orders:
                // All three report buttons apply the same guards: both dates non-empty, then From
                // not after To.
                if(fromDate.length()==0)
                {
                    Utils.showToast(parentActivity,"Please select From date");
                    return;
                }
                if(toDate.length()==0)
                {
                    Utils.showToast(parentActivity,"Please select To date");
                    return;
                }

                if(isSelectedDateValid())
                {
                    // Must run before the bundle is built, since it rewrites user_id.
                    getSelectedUserIds();
                    Log.e("EURO_APP", "User Ids: " + user_id);

                    Bundle mBundle = new Bundle();
                    mBundle.putString("from","report");
                    mBundle.putString("user_id", user_id);
                    // user_type_id is always sent empty from this screen.
                    mBundle.putString("user_type_id", "");
                    mBundle.putString("from_date", fromDate);
                    mBundle.putString("to_date", toDate);
                    // This second "from" entry replaces the "report" value put above, so the
                    // orders list receives the R.string.report text.
                    mBundle.putString("from",getString(R.string.report));
                    FragmentOrderCollectionsList orderCollectionsList = new FragmentOrderCollectionsList();
                    orderCollectionsList.setArguments(mBundle);
                    parentActivity.replaceFragment(orderCollectionsList, "Report");
                    parentActivity.setMenuIconAsBack("");
                }

                break;
            case R.id.btn_project_work:
                if(fromDate.length()==0)
                {
                    Utils.showToast(parentActivity,"Please select From date");
                    return;
                }
                if(toDate.length()==0)
                {
                    Utils.showToast(parentActivity,"Please select To date");
                    return;
                }

                if(isSelectedDateValid())
                {
                    getSelectedUserIds();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from","report");
                    mBundle.putString("user_id", user_id);
                    mBundle.putString("user_type_id", "");
                    mBundle.putString("from_date", fromDate);
                    mBundle.putString("to_date", toDate);

                    FragmentProjectWorkList mFragmentProjectWorkList = new FragmentProjectWorkList();
                    mFragmentProjectWorkList.setArguments(mBundle);
                    parentActivity.replaceFragment(mFragmentProjectWorkList, "Report");
                    parentActivity.setMenuIconAsBack("");
                }
                break;
            case R.id.btn_worksheet:
                if(fromDate.length()==0)
                {
                    Utils.showToast(parentActivity,"Please select From date");
                    return;
                }
                if(toDate.length()==0)
                {
                    Utils.showToast(parentActivity,"Please select To date");
                    return;
                }

                if(isSelectedDateValid())
                {
                    getSelectedUserIds();
                    // Only the worksheet report refuses an empty id list before opening.
                    if(user_id.length()==0)
                    {
                        Utils.showToast(parentActivity,"Please select User");
                        return;
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from","report");
                    mBundle.putString("user_id", user_id);
                    mBundle.putString("user_type_id", "");
                    mBundle.putString("from_date", fromDate);
                    mBundle.putString("to_date", toDate);
                    FragmentWorksheetList mFragmentWorksheetList = new FragmentWorksheetList();
                    mFragmentWorksheetList.setArguments(mBundle);
                    parentActivity.replaceFragment(mFragmentWorksheetList, "Report");
                    parentActivity.setMenuIconAsBack("");
                }

                break;
        }
    }

    // Builds a comma separated list of user ids; selected SEs take precedence over selected ASMs
    private void getSelectedUserIds()
    {
        // Reset first because the ids are built by appending.
        user_id="";
        if (Utils.userInfoDTO.user_type.equalsIgnoreCase("rsm"))
        {
            // With ASMs 7 and 9 checked and no SE, the result is "7,9"; if SE 12 is also checked,
            // the ASM ids are discarded and the result is "12".
            if(selectedAsmUserDTO.size() > 0)
            {
                for (int i = 0; i < selectedAsmUserDTO.size(); i++)
                {
                    user_id += selectedAsmUserDTO.get(i).user_id;
                    // The comma goes only between items, so no trailing comma is left.
                    if (i < selectedAsmUserDTO.size() - 1)
                        user_id += ",";
                }
                Log.e("EURO_APP", "ASM UserUds: " + user_id);

                if (selectedSeUserDTO.size() > 0)
                {
                    user_id="";
                    for (int j = 0; j < selectedSeUserDTO.size(); j++)
                    {
                        user_id += selectedSeUserDTO.get(j).user_id;
                        if (j < selectedSeUserDTO.size() - 1)
                            user_id += ",";
                    }
                    Log.e("EURO_APP", "SE UserUds: " + user_id);
                }
            }
            else
                user_id=""+Utils.userInfoDTO.user_id;

        }
        else if (Utils.userInfoDTO.user_type.equalsIgnoreCase("ASM"))
        {
            // For an ASM login the checked SEs are used if any, otherwise the user's own id.
            if (selectedSeUserDTO.size() > 0)
            {
                for (int j = 0; j < selectedSeUserDTO.size(); j++)
                {
                    user_id += selectedSeUserDTO.get(j).user_id;
                    if (j < selectedSeUserDTO.size() - 1)
                        user_id += ",";
                }
            }
            else
                user_id=""+Utils.userInfoDTO.user_id;
        }
        else
        {
            // Any other user type reports on itself only.
            user_id=""+Utils.userInfoDTO.user_id;
        }
    }

    private void showAnimation(final LinearLayout mLinearLayout, final ImageView mImageView)
    {
        Log.e("EURO APP","****************** SHOW ANIMATION *******************");
        // Opening makes the list visible at once and grows it vertically from zero height over 100
        // ms; the arrow image turns 180 degrees.
        if(mLinearLayout.getVisibility() != View.VISIBLE)
        {
            Log.e("EURO_APP", "list is not visisble.....");
            ScaleAnimation mScaleAnimation = new ScaleAnimation(1, 1, 0, 1);
            mScaleAnimation.setDuration(100);
            mLinearLayout.startAnimation(mScaleAnimation);
            mLinearLayout.setVisibility(View.VISIBLE);
            Log.e("EURO_APP", "SHowing List.....");
            mImageView.setRotation(180);

        }
        else if (mLinearLayout.getVisibility() == View.VISIBLE){
            Log.e("EURO_APP","list is visisble.....");
            // Closing shrinks it to zero height and hides it only in onAnimationEnd, since hiding
            // first would cut the shrink short.
            ScaleAnimation mScaleAnimation = new ScaleAnimation(1, 1, 1, 0);
            mScaleAnimation.setDuration(100);
            mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLinearLayout.setVisibility(View.GONE);
                    mImageView.setRotation(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLinearLayout.startAnimation(mScaleAnimation);

        }
    }

    public void showDatePickerDialog()
    {
        // The picker opens on today's date each time, not on the previously chosen one.
        Calendar mCal=Calendar.getInstance();
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePickerDialog=new DatePickerDialog(parentActivity, mDateSetListener, year, month, day);
        mDatePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener=new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // monthOfYear is zero-based, hence the +1: month index 2 and day 5 display as "5-3-"
            // plus the year and are stored as the year plus "-3-5", without zero padding.
            String date=dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
            tempEdittext.setText(date);
            // The tag set in onClick picks which bound is written, so onClick must set
            // tempEdittext and its tag before the dialog opens.
            if(tempEdittext.getTag().equals("from"))
                fromDate=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
            else
                toDate=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
        }
    };

    public boolean isSelectedDateValid()
    {
        // valid stays false when parsing fails, so an unparseable date blocks the report with only
        // a stack trace and no toast.
        boolean valid=false;
        try
        {
            Calendar mCalFrom = Calendar.getInstance();
            Calendar mCalTo = Calendar.getInstance();
            mCalFrom.setTime(Utils.sdf1.parse(fromDate));
            mCalTo.setTime(Utils.sdf1.parse(toDate));
            // Equal dates pass, because only From strictly after To is rejected.
            if (!mCalFrom.after(mCalTo))
            {
                valid=true;
                Log.e("EURO_APP","Valid dates...");
            }
            else
            {
                Toast.makeText(parentActivity, getString(R.string.error_from_date_greater), Toast.LENGTH_LONG).show();
                Log.e("EURO_APP", "inValid dates...");
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return valid;
    }
}
