/*
 * Builds an event query from a date range, an optional time-of-day window and optional name, group
 * and organization filters, then opens the event list with them. Each tappable row or label goes
 * through one click handler to a dialog, and each dialog writes its choice into fields and updates
 * the matching label. The date pickers run start then end, the time dialog snaps minutes to
 * quarter hours, and both finish in a check that decides whether the time window is used. On
 * search the fields become millisecond timestamps using the device's time zone offset and are
 * passed in a bundle; the old event list is cleared only if a setting was touched since the last
 * search.
 */
package com.ralleria.facegate.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.EventListActivity;
import com.ralleria.facegate.service.manager.DeviceManager;
import com.ralleria.facegate.service.manager.EventHandleManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import tw.com.quarotor.gvface.R;

/**
 * Holds all query state in plain fields; nothing is saved across a recreated fragment, because
 * init resets every field whenever the view is created.
 */
public class DeviceEventQuerySettingFragment extends BlankFragment implements View.OnClickListener {
    private static final String TAG = "EventQuerySetting";
    private static final boolean IS_START = true;
    private static final boolean IS_END = false;
    /**
     * Minute step of the time pickers, so the minute wheel has 60 / 15 = 4 positions; a wheel
     * index is multiplied by this to get minutes and stored minutes are divided by it to get an
     * index.
     */
    private static final int TIME_PICKER_INTERVAL = 15;

    private Button btnGoSearch;
    private LinearLayout llQueryDateInfo, llQueryDateChoose, llQueryDurationInfo, llQueryDurationChoose, llFilterNameInfo, llFilterName, llFilterGroupInfo, llFilterGroup, llFilterOrganizationInfo, llFilterOrganization;
    private TextView tvStartDate, tvEndDate, tvDurationStart, tvDurationEnd, tvFilterName, tvFilterGroup, tvOrganization;

    /**
     * Month values are zero-based as in Calendar; -1 in any of these means not chosen yet, which
     * the date, time and search code test with comparisons against zero.
     */
    private int qStartYear, qStartMonth, qStartDay, qStartHour, qStartMinute, qEndYear, qEndMonth, qEndDay, qEndHour, qEndMinute;

    /**
     * Kept as fields so onStop can dismiss whichever dialog is still open.
     */
    private DatePickerDialog dpd;
    private AlertDialog timePickerDialog, nameInputDialog, organizationInputDialog;
    private android.app.AlertDialog groupDialog;

    private String filterName, filterGroup ,filterOrganization;

    /**
     * isNewSetting tells searchEvent whether the cached event list must be cleared;
     * isValidDurationSetting tells it whether the chosen hours and minutes are used or the whole
     * days are searched.
     */
    private boolean isNewSetting, isValidDurationSetting;

    /**
     * Refilled each time the group dialog opens, so a chosen index always maps into the list that
     * was shown.
     */
    private List<String> deviceGroupLists = new ArrayList<>();
    private int selectGroupIndex = 0;

    public DeviceEventQuerySettingFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_event_query_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views must be found before init and setListeners touch them.
        findIds();
        init();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the device time on a separate thread each time the fragment resumes, so the
        // main thread is not held while the query runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceManager.getInstance().queryDeviceTime();
            }
        }).start();
    }

    @Override
    public void onStop() {
        // Closes any open dialog and drops it so no dialog outlives the visible fragment; a later
        // tap builds a fresh one.
        super.onStop();
        if (dpd != null && dpd.isShowing()) {
            dpd.dismiss();
            dpd = null;
        }
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        if (nameInputDialog != null && nameInputDialog.isShowing()) {
            nameInputDialog.dismiss();
            nameInputDialog = null;
        }
        if (organizationInputDialog != null && organizationInputDialog.isShowing()) {
            organizationInputDialog.dismiss();
            organizationInputDialog = null;
        }
        if (groupDialog != null && groupDialog.isShowing()) {
            groupDialog.dismiss();
            groupDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so the old view tree is not kept after it is destroyed; a new
        // view goes through findIds again.
        super.onDestroyView();
        btnGoSearch = null;
        llQueryDateInfo = null;
        llQueryDateChoose = null;
        llQueryDurationInfo = null;
        llQueryDurationChoose = null;
        llFilterNameInfo = null;
        llFilterName = null;
        llFilterGroupInfo = null;
        llFilterGroup = null;
        llFilterOrganizationInfo = null;
        llFilterOrganization = null;
        tvStartDate = null;
        tvEndDate = null;
        tvDurationStart = null;
        tvDurationEnd = null;
        tvFilterName = null;
        tvFilterGroup = null;
        tvOrganization = null;
    }

    private void findIds() {
        // Uses getView(), so this only works after onCreateView has returned a view, as in
        // onViewCreated.
        btnGoSearch = getView().findViewById(R.id.btn_search);
        llQueryDateInfo = getView().findViewById(R.id.ll_query_date_time_info);
        llQueryDateChoose = getView().findViewById(R.id.ll_query_date_time_choose);
        llQueryDurationInfo = getView().findViewById(R.id.ll_query_special_duration_info);
        llFilterOrganizationInfo = getView().findViewById(R.id.ll_optional_organization_info);
        llQueryDurationChoose = getView().findViewById(R.id.ll_query_special_duration_choose);
        llFilterNameInfo = getView().findViewById(R.id.ll_optional_name);
        llFilterGroupInfo = getView().findViewById(R.id.ll_optional_group);
        llFilterName = getView().findViewById(R.id.ll_option_filter_name);
        llFilterGroup = getView().findViewById(R.id.ll_option_filter_group);
        llFilterOrganization = getView().findViewById(R.id.ll_option_filter_organization);
        tvFilterGroup = getView().findViewById(R.id.tv_query_filter_group);
        tvFilterName = getView().findViewById(R.id.tv_query_filter_name);
        tvStartDate = getView().findViewById(R.id.tv_query_start_date);
        tvEndDate = getView().findViewById(R.id.tv_query_end_date);
        tvDurationStart = getView().findViewById(R.id.tv_query_duration_start);
        tvDurationEnd = getView().findViewById(R.id.tv_query_duration_end);
        tvOrganization = getView().findViewById(R.id.tv_query_filter_organization);
    }

    private void init() {
        // Resets every date and time part to the -1 sentinel and the three text filters to empty
        // strings, which searchEvent sends as they are.
        qStartYear = qStartMonth = qStartDay = qStartHour = qStartMinute = qEndYear = qEndMonth = qEndDay = qEndHour = qEndMinute = -1;
        filterName = "";
        filterGroup = "";
        filterOrganization = "";
        isNewSetting = true;
        isValidDurationSetting = false;
    }

    private void setListeners() {
        // The fragment is the single listener for the search button and every row and label, and
        // onClick tells them apart by view id.
        btnGoSearch.setOnClickListener(this);
        llQueryDateInfo.setOnClickListener(this);
        llQueryDateChoose.setOnClickListener(this);
        llQueryDurationInfo.setOnClickListener(this);
        llFilterOrganizationInfo.setOnClickListener(this);
        llQueryDurationChoose.setOnClickListener(this);
        llFilterNameInfo.setOnClickListener(this);
        llFilterGroupInfo.setOnClickListener(this);
        llFilterName.setOnClickListener(this);
        llFilterGroup.setOnClickListener(this);
        llFilterOrganization.setOnClickListener(this);
        tvFilterName.setOnClickListener(this);
        tvFilterGroup.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        tvDurationStart.setOnClickListener(this);
        tvDurationEnd.setOnClickListener(this);
        tvOrganization.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any tap other than search marks the settings as new, even if the dialog is then
        // cancelled; the search case restores the previous mark so that a repeated search with
        // nothing touched keeps the cached list.
        boolean isNewSettingMark = isNewSetting;
        isNewSetting = true;
        switch (v.getId()) {
            case R.id.btn_search:
                isNewSetting = isNewSettingMark;
                searchEvent();
                break;
            case R.id.ll_query_date_time_info:
            case R.id.ll_query_date_time_choose:
            case R.id.tv_query_start_date:
            case R.id.tv_query_end_date:
                // The four date views all start the chained start-then-end picker, so the end date
                // is always picked again after the start date.
                setQueryDate();
                break;
            case R.id.ll_query_special_duration_info:
            case R.id.ll_query_special_duration_choose:
            case R.id.tv_query_duration_end:
            case R.id.tv_query_duration_start:
                setDuration();
                break;
            case R.id.ll_optional_name:
            case R.id.ll_option_filter_name:
            case R.id.tv_query_filter_name:
                setFilterName();
                break;
            case R.id.ll_optional_group:
            case R.id.ll_option_filter_group:
            case R.id.tv_query_filter_group:
                setFilterGroup();
                break;
            case R.id.ll_optional_organization_info:
            case R.id.ll_option_filter_organization:
            case R.id.tv_query_filter_organization:
                setFilterOrganization();
                break;
        }
    }

    /**
     * Returns local midnight of the given date in the default time zone, with month zero-based,
     * and is used as the earliest date the end picker allows.
     */
    private long parseToTimeStamp(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void setDate(boolean isStart) {
        // The picker opens on today when no date has been chosen, otherwise on the stored date;
        // only the year is tested for unset, as all three parts are set together.
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DATE);
        int year, month, day;
        if (isStart) {
            year = qStartYear <= 0 ? currentYear : qStartYear;
            month = qStartYear <= 0 ? currentMonth : qStartMonth;
            day = qStartYear <= 0 ? currentDay : qStartDay;
        } else {
            year = qEndYear <= 0 ? currentYear : qEndYear;
            month = qEndYear <= 0 ? currentMonth : qEndMonth;
            day = qEndYear <= 0 ? currentDay : qEndDay;
        }
        String title = isStart ? getString(R.string.info_step_1) + getString(R.string.info_choose_from) : getString(R.string.info_step_2) + getString(R.string.info_choose_to);

        // Choosing a start date stores it and at once opens the end picker, so a start is normally
        // followed by an end.
        dpd = new DatePickerDialog(getActivity(),R.style.avc_theme_date_time_picker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                setDate(year, month, dayOfMonth, isStart);
                if (isStart){
                    setDate(IS_END);
                }
            }
        }, year, month, day);
        // Not cancelable, so the user has to choose a date in each picker before it closes.
        dpd.setCancelable(false);
        dpd.setTitle(title);
        dpd.show();
        // The minimum is set after show, from the start date just stored, so an end date earlier
        // than the start cannot be picked.
        if (!isStart) {
            dpd.getDatePicker().setMinDate(parseToTimeStamp(qStartYear, qStartMonth, qStartDay));
        }
    }

    /**
     * Stores the chosen date and shows it with a one-based month, for example month index 0, day 5
     * displays as year/1/5; only setting the end date re-runs the duration check, since it is the
     * last step of the chain.
     */
    private void setDate(int year, int month, int day, boolean isStart) {
        if (isStart) {
            qStartYear = year;
            qStartMonth = month;
            qStartDay = day;
            tvStartDate.setText(year + "/" + (month + 1) + "/" + day);
            tvStartDate.setTextColor(COLOR_PURE_BLACK);
        } else {
            qEndYear = year;
            qEndMonth = month;
            qEndDay = day;
            tvEndDate.setText(year + "/" + (month + 1) + "/" + day);
            tvEndDate.setTextColor(COLOR_PURE_BLACK);
            checkDurationValid();
        }
    }

    private void setQueryDate() {
        setDate(IS_START);
    }

    private void setDuration() {

        // The positive button gets a null listener here and its real listener is attached in
        // onShow, which replaces the default close so the check runs before the dialog is
        // dismissed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.avc_theme_date_time_picker).setView(R.layout.dialog_of_time_picker).setPositiveButton(getString(R.string.info_ok_button), null);
        // Not cancelable, so the dialog closes only through the OK button and the check always
        // runs.
        timePickerDialog = builder.setCancelable(false).create();
        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checkDurationValid();
                        timePickerDialog.dismiss();
                    }
                });
            }
        });
        timePickerDialog.show();
        // The background is set after show because the window's look is applied to the shown
        // dialog.
        timePickerDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.avc_round_corner_color_pure_white));

        // The dialog's inner views exist only after show, so they are looked up from here on.
        TextView startDateText = timePickerDialog.findViewById(R.id.tv_show_start_date);
        TextView endDateText = timePickerDialog.findViewById(R.id.tv_show_end_date);
        TimePicker tp_duration_time_start = timePickerDialog.findViewById(R.id.tp_duration_time_start);
        TimePicker tp_duration_time_end = timePickerDialog.findViewById(R.id.tp_duration_time_end);

        tp_duration_time_start.setIs24HourView(true);
        tp_duration_time_end.setIs24HourView(true);

        String startDate, endDate;
        // With no start date, both labels show the none text; otherwise both dates are shown with
        // one-based months.
        if (qStartYear > 0) {
            startDate = qStartYear + "/" + (qStartMonth + 1) + "/" + qStartDay;
            endDate = qEndYear + "/" + (qEndMonth + 1) + "/" + qEndDay;
        } else {
            startDate = getString(R.string.info_group_option_none);
            endDate = getString(R.string.info_group_option_none);
        }
        startDateText.setText(getString(R.string.info_date) + ":" + startDate + "\n" + getString(R.string.info_choose_from));
        endDateText.setText(getString(R.string.info_date) + ":" + endDate + "\n" + getString(R.string.info_choose_to));

        int startHour = qStartHour, startMinute = qStartMinute, endHour = qEndHour, endMinute = qEndMinute;
        // Below API 23 only the older hour and minute setters are available, so both paths do the
        // same with different calls.
        if (Build.VERSION.SDK_INT < 23) {
            // Unset times start at 00:00; stored minutes are turned into wheel indexes, for
            // example 45 / 15 = 3.
            if (startHour < 0) {
                tp_duration_time_start.setCurrentHour(0);
                tp_duration_time_start.setCurrentMinute(0);
                tp_duration_time_end.setCurrentHour(0);
                tp_duration_time_end.setCurrentMinute(0);
            } else {
                tp_duration_time_start.setCurrentHour(startHour);
                tp_duration_time_start.setCurrentMinute(startMinute / TIME_PICKER_INTERVAL);
                tp_duration_time_end.setCurrentHour(endHour);
                tp_duration_time_end.setCurrentMinute(endMinute / TIME_PICKER_INTERVAL);
            }
        } else {
            if (startHour < 0) {
                tp_duration_time_start.setHour(0);
                tp_duration_time_start.setMinute(0);
                tp_duration_time_end.setHour(0);
                tp_duration_time_end.setMinute(0);
            } else {
                tp_duration_time_start.setHour(startHour);
                tp_duration_time_start.setMinute(startMinute / TIME_PICKER_INTERVAL);
                tp_duration_time_end.setHour(endHour);
                tp_duration_time_end.setMinute(endMinute / TIME_PICKER_INTERVAL);
            }
        }
        Class<?> internalRClass = null;
        try {
            // Looks up the platform's internal id of the minute wheel by reflection to reach the
            // NumberPicker inside each TimePicker.
            internalRClass = Class.forName("com.android.internal.R$id");

            //get min field from class definition
            Field startField = internalRClass.getField("minute");
            //get min  from field just found
            NumberPicker startMinutePicker = tp_duration_time_start.findViewById(startField.getInt(null));

            //get min field from class definition
            Field endField = internalRClass.getField("minute");
            //get min  from field just found
            NumberPicker endMinutePicker = tp_duration_time_end.findViewById(endField.getInt(null));

            // Limits each minute wheel to indexes 0 to 3 and labels them 00, 15, 30 and 45, so the
            // value the TimePicker reports is an index, not minutes.
            startMinutePicker.setMinValue(0);
            startMinutePicker.setMaxValue(60 / TIME_PICKER_INTERVAL - 1);
            endMinutePicker.setMinValue(0);
            endMinutePicker.setMaxValue(60 / TIME_PICKER_INTERVAL - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            startMinutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            endMinutePicker.setWrapSelectorWheel(true);

            endMinutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            endMinutePicker.setWrapSelectorWheel(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every wheel change writes the new time straight into the query fields and labels, before
        // OK is pressed.
        tp_duration_time_start.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                setTime(tp_duration_time_start, IS_START);
            }
        });
        tp_duration_time_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                setTime(tp_duration_time_end, IS_END);
            }
        });
        // Runs once for each picker so the fields and labels hold the shown times even if the user
        // changes nothing.
        setTime(tp_duration_time_start, IS_START);
        setTime(tp_duration_time_end, IS_END);
    }

    /**
     * Reads the hour and the minute index and turns the index into minutes, for example index 2
     * gives 2 * 15 = 30, then stores them and shows them as HH : MM.
     */
    private void setTime(TimePicker tp, boolean isStart) {
        int hourOfDay, minute;
        if (Build.VERSION.SDK_INT < 23) {
            hourOfDay = tp.getCurrentHour();
            minute = tp.getCurrentMinute() * TIME_PICKER_INTERVAL;
        } else {
            hourOfDay = tp.getHour();
            minute = tp.getMinute() * TIME_PICKER_INTERVAL;
        }
        Log.d("EventQuerySetting", "gettimevalue hourOfDay = " + hourOfDay + ", minute = " + minute);
        String time = parseHour(hourOfDay) + " : " + parseMinute(minute);
        if (isStart) {
            qStartHour = hourOfDay;
            qStartMinute = minute;
            tvDurationStart.setText(time);
        } else {
            qEndHour = hourOfDay;
            qEndMinute = minute;
            tvDurationEnd.setText(time);
        }
    }

    /**
     * Pads to two digits: 7 gives 07, 15 gives 15, and 0 gives 00.
     */
    private String parseHour(int hour) {
        return hour == 0 ? "00" : hour < 10 ? "0" + hour : "" + hour;
    }

    /**
     * Same padding as parseHour, so 0 gives 00 and 45 stays 45.
     */
    private String parseMinute(int minute) {
        return minute == 0 ? "00" : minute < 10 ? "0" + minute : "" + minute;
    }

    /**
     * Opens a text dialog prefilled with the current name filter; OK stores the typed text, even
     * if empty, Clear resets it to empty and shows the all label in gray, and Cancel changes
     * nothing.
     */
    private void setFilterName() {
        final EditText inputText = new EditText(getActivity());
        View titleView = getActivity().getLayoutInflater().inflate(R.layout.avc_title_view, null);
        nameInputDialog = new AlertDialog
                .Builder(getActivity(),R.style.avc_theme_dialog)
                .setCancelable(true)
                .setCustomTitle(titleView)
                .setView(inputText)
                .setPositiveButton(getString(R.string.info_ok_button), null)
                .setNeutralButton(getString(R.string.info_clear_button), null)
                .setNegativeButton(getString(R.string.info_cancel_button), null)
                .create();
        // The three buttons get null listeners in the builder and their real listeners here, once
        // the buttons exist, so each handler decides when to dismiss.
        nameInputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button okButton = nameInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button clearButton = nameInputDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                Button cancelButton = nameInputDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"filterName to set "+inputText.getText().toString());
                        filterName = inputText.getText().toString();
                        tvFilterName.setText(filterName);
                        tvFilterName.setTextColor(COLOR_PURE_BLACK);
                        nameInputDialog.dismiss();
                    }
                });
                okButton.setTextColor(COLOR_UPPER);

                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"filterName clear");
                        filterName = "";
                        tvFilterName.setText(getString(R.string.info_option_all));
                        tvFilterName.setTextColor(COLOR_GRAY);
                        nameInputDialog.dismiss();
                    }
                });
                clearButton.setTextColor(COLOR_GRAY);

                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        nameInputDialog.dismiss();
                    }
                });
                cancelButton.setTextColor(COLOR_GRAY);
                nameInputDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.avc_round_corner_color_pure_white));
            }
        });
        // The title and input settings are applied after show, on the views already placed in the
        // dialog.
        nameInputDialog.show();
        final TextView tvTitle = titleView.findViewById(R.id.tv_avc_title);
        tvTitle.setText(getString(R.string.info_input_filter_name));
        // Raises the soft keyboard when the input gets focus, which requestFocus below triggers.
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        inputText.setBackgroundResource(R.drawable.avc_edittext_border_for_device);
        inputText.setImeOptions(EditorInfo.IME_ACTION_GO);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputText.setText(filterName);
        inputText.requestFocus();

    }

    /**
     * Builds the list from the stored device groups, or from the default list when there are none,
     * so the dialog always has the same items the click handler indexes.
     */
    private void setFilterGroup() {
        deviceGroupLists.clear();
        deviceGroupLists.addAll(Constant.getDeviceGroupLists());
        if (deviceGroupLists.isEmpty()) {
            deviceGroupLists.addAll(Constant.DEFAULT_GROUP_LISTS);
        }

        String[] deviceGroups = new String[deviceGroupLists.size()];
        deviceGroups = deviceGroupLists.toArray(deviceGroups);

        android.app.AlertDialog.Builder builder  = new android.app.AlertDialog.Builder(getActivity(),R.style.MyAppCompatAlertDialogCustom);
        builder.setTitle(getString(R.string.info_group_options));
        // Picking an item stores that group's text as the filter and shows it in black; the list
        // offers no way back to an empty group filter.
        builder.setItems(deviceGroups, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectGroupIndex =  which;
                tvFilterGroup.setText(deviceGroupLists.get(which));
                tvFilterGroup.setTextColor(COLOR_PURE_BLACK);
                filterGroup = deviceGroupLists.get(which);
            }
        });

        groupDialog = builder.show();
    }

    /**
     * Same flow as the name dialog, writing to the organization filter and its label instead.
     */
    private void setFilterOrganization() {
        final EditText inputText = new EditText(getActivity());
        View titleView = getActivity().getLayoutInflater().inflate(R.layout.avc_title_view, null);

        organizationInputDialog = new AlertDialog
                .Builder(getActivity(),R.style.avc_theme_dialog)
                .setCancelable(true)
                .setCustomTitle(titleView)
                .setView(inputText)
                .setPositiveButton(getString(R.string.info_ok_button), null)
                .setNeutralButton(getString(R.string.info_clear_button), null)
                .setNegativeButton(getString(R.string.info_cancel_button), null)
                .create();
        organizationInputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button okButton = organizationInputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button clearButton = organizationInputDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                Button cancelButton = organizationInputDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                // OK stores the typed text, even if empty, shows it in black and closes the
                // dialog.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"filterName to set "+inputText.getText().toString());
                        filterOrganization = inputText.getText().toString();
                        tvOrganization.setText(filterOrganization);
                        tvOrganization.setTextColor(COLOR_PURE_BLACK);
                        organizationInputDialog.dismiss();
                    }
                });
                okButton.setTextColor(COLOR_UPPER);

                // Clear resets the filter to empty and shows the all label in gray.
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterOrganization = "";
                        tvOrganization.setText(getString(R.string.info_option_all));
                        tvOrganization.setTextColor(COLOR_GRAY);
                        organizationInputDialog.dismiss();
                    }
                });
                clearButton.setTextColor(COLOR_GRAY);

                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        organizationInputDialog.dismiss();
                    }
                });
                cancelButton.setTextColor(COLOR_GRAY);
                organizationInputDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.avc_round_corner_color_pure_white));
            }
        });
        organizationInputDialog.show();
        final TextView tvTitle = titleView.findViewById(R.id.tv_avc_title);
        tvTitle.setText(getString(R.string.info_input_filter_organization));
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    organizationInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        inputText.setBackgroundResource(R.drawable.avc_edittext_border_for_device);
        inputText.setImeOptions(EditorInfo.IME_ACTION_GO);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputText.setText(filterOrganization);
        inputText.requestFocus();


    }

    /**
     * Month is zero-based and values out of range roll over, so hour 24 of day 5 gives 00:00 of
     * day 6.
     */
    private long getTimestamp(int year, int month, int day, int hour, int minute) {
        GregorianCalendar c = new GregorianCalendar(year, month, day, hour, minute);
        TimeZone tz = c.getTimeZone();
        // interpret the given date and time in the device's time zone offset
        tz.setRawOffset((int) DeviceManager.getInstance().getTimeZoneOfDevice());
        // The fields are turned into milliseconds only when getTimeInMillis runs, so they are read
        // against the replaced offset; setRawOffset takes milliseconds, so the device value is
        // used as a millisecond offset.
        c.setTimeZone(tz);

        return c.getTimeInMillis();
    }

    private void searchEvent() {
        // Search does nothing until both a start and an end date have been chosen.
        if (qEndYear < 0 || qStartYear < 0) {
            return;
        }
        // Clears the cached event list only when a setting was touched since the last search, then
        // marks the settings as used.
        if (isNewSetting) {
            isNewSetting = false;
            EventHandleManager.getInstance().cleanOldList();
        }

        Intent mIntent = new Intent(getActivity(), EventListActivity.class);
        Bundle mBundle = new Bundle();

        // With a valid time window the chosen hours and minutes are used; otherwise the range runs
        // from 00:00 of the start day to hour 24 of the end day, which is midnight after the end
        // day, so the whole end day is included.
        long starttime = (qStartHour >= 0 && isValidDurationSetting) ? getTimestamp(qStartYear, qStartMonth, qStartDay, qStartHour, qStartMinute) : getTimestamp(qStartYear, qStartMonth, qStartDay, 0, 0);
        long endtime = (qEndHour >= 0 && isValidDurationSetting) ? getTimestamp(qEndYear, qEndMonth, qEndDay, qEndHour, qEndMinute) : getTimestamp(qEndYear, qEndMonth, qEndDay, 24, 0);

        Log.d(TAG, "starttime : " + starttime + " , endtime : " + endtime);
        mBundle.putLong("start_timestamp", starttime);
        mBundle.putLong("end_timestamp", endtime);
        mBundle.putString("name", filterName);
        mBundle.putString("group", filterGroup);
        mBundle.putString("organization", filterOrganization);

        // The values travel in a nested bundle under one extra key, so the receiving activity has
        // to read that bundle first.
        mIntent.putExtra("timestamp", mBundle);
        getActivity().startActivity(mIntent);
    }

    /**
     * No start time means the window is invalid; on the same start and end date the start must
     * come first, for example 09:30 to 09:15 is invalid and 09:15 to 09:30 is valid; on different
     * dates any times are accepted.
     */
    private void checkDurationValid() {
        if (qStartHour < 0) {
            isValidDurationSetting = false;
        } else if (qStartYear == qEndYear && qStartMonth == qEndMonth && qStartDay == qEndDay) {
            if (qStartHour < qEndHour) {
                isValidDurationSetting = true;
            } else if (qStartHour == qEndHour && qStartMinute < qEndMinute) {
                isValidDurationSetting = true;
            } else {
                isValidDurationSetting = false;
            }
        } else {
            isValidDurationSetting = true;
        }
        // Gray time labels show that searchEvent will ignore the times and search whole days.
        if (isValidDurationSetting) {
            tvDurationStart.setTextColor(COLOR_PURE_BLACK);
            tvDurationEnd.setTextColor(COLOR_PURE_BLACK);
        } else {
            tvDurationStart.setTextColor(COLOR_GRAY);
            tvDurationEnd.setTextColor(COLOR_GRAY);
        }
    }


}
