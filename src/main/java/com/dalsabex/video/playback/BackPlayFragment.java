/*
 * Lists one day's recordings of a device channel and reports the user's pick. newInstance stores
 * the serial, channel, day and listener, and onCreateView wires the day label and the list and
 * then calls listRecords. listRecords searches device and cloud records off the main thread and
 * fills the adapter rows and the parallel mRecords list together. A click maps the row position
 * back into mRecords and hands the record to the listener by its type, and picking another day
 * notifies the listener and lists again. A pending search is disposed when a new one starts and
 * when the view is destroyed.
 */
package com.dalsabex.video.playback;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsabex.video.util.RxUtils;
import com.dobay.com.hik.video.R;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The record list under the playback player: one day's SD-card and cloud records of a channel.
 * Tapping a record hands it to the listener; tapping the day picks another day.
 */
public class BackPlayFragment extends Fragment {
    private String mDeviceSerial;
    private int mChannelNo;
    /**
     * The listed day, in milliseconds.
     */
    private long mDay;
    private OnBackPlayFileSelected mListener;
    /**
     * Holds the records in the same order as the adapter rows, so a row position indexes it
     * directly; it is replaced only when a search succeeds.
     */
    private final List<Object> mRecords = new ArrayList<>();
    private TextView mDayTv;
    private TextView mEmptyTv;
    private ListView mRecordLv;
    /**
     * The search in flight, kept so that a newer search or the view's destruction can cancel it
     * before its result touches the views.
     */
    private Disposable mRecordsDisposable;

    /**
     * @param day the day in milliseconds, 0 meaning today
     */
    public static BackPlayFragment newInstance(String deviceSerial, int channelNo, long day,
                                               OnBackPlayFileSelected listener) {
        BackPlayFragment fragment = new BackPlayFragment();
        fragment.mDeviceSerial = deviceSerial;
        fragment.mChannelNo = channelNo;
        // 0 becomes the current time, so the list opens on today; any other value is used as
        // given, and listRecords later drops its time of day.
        fragment.mDay = day == 0 ? System.currentTimeMillis() : day;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_play, container, false);
        mDayTv = view.findViewById(R.id.back_play_day);
        mEmptyTv = view.findViewById(R.id.back_play_empty);
        mRecordLv = view.findViewById(R.id.back_play_list);
        mDayTv.setOnClickListener(v -> chooseOtherDay());
        mRecordLv.setOnItemClickListener((parent, row, position, id) -> {
            // Anything that is not a device record is cast to a cloud record, which holds because
            // listRecords fills mRecords only with results of those two searches.
            Object record = mRecords.get(position);
            if (record instanceof EZDeviceRecordFile) {
                mListener.onLocalBackFileSelected((EZDeviceRecordFile) record);
            } else {
                mListener.onCloudBackFileSelected((EZCloudRecordFile) record);
            }
        });
        // The first search starts as soon as the views exist, so the list fills without further
        // input.
        listRecords();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing keeps a late result from touching the views of a destroyed view; the field is
        // null if no search ever started.
        if (mRecordsDisposable != null) {
            mRecordsDisposable.dispose();
        }
    }

    private void chooseOtherDay() {
        // The picker opens on the listed day. The callback updates this same Calendar, so the time
        // of day carried over is cleared later by listRecords.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(mDay);
        new DatePickerDialog(requireContext(), (picker, year, month, dayOfMonth) -> {
            day.set(year, month, dayOfMonth);
            mDay = day.getTimeInMillis();
            // The listener hears of the change before the list is refreshed for the new day.
            mListener.onSelectOtherDay();
            listRecords();
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Fetches the day's records off the main thread and lists them.
     */
    private void listRecords() {
        // The range spans the whole local day: for 14:30 on 2026-01-05, start is 00:00:00.000 and
        // end (plus one day, minus 1 ms) is 23:59:59.999 that same day.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(mDay);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        // The label is set before the search returns, so even a failing search shows the chosen
        // day.
        mDayTv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(start.getTime()));
        mEmptyTv.setVisibility(View.GONE);
        // Cancels an earlier search still running, so its late result cannot overwrite the list
        // for the new day.
        if (mRecordsDisposable != null) {
            mRecordsDisposable.dispose();
        }
        // Both searches run in one callable on the IO scheduler, device records first and then
        // cloud records. If either throws, the error callback only shows the empty text and leaves
        // the old adapter and mRecords in place.
        mRecordsDisposable = Observable.fromCallable(() -> {
            List<Object> records = new ArrayList<>(CloudOpenSDK.searchDeviceRecordFiles(mDeviceSerial, mChannelNo, start, end));
            records.addAll(CloudOpenSDK.searchCloudRecordFiles(mDeviceSerial, mChannelNo, start, end));
            return records;
        }).compose(RxUtils.io2Main()).subscribe(records -> {
            List<String> rows = new ArrayList<>();
            for (Object record : records) {
                if (record instanceof EZDeviceRecordFile) {
                    EZDeviceRecordFile file = (EZDeviceRecordFile) record;
                    rows.add(row(file.getStartTime(), file.getStopTime(), "设备录像"));
                } else {
                    EZCloudRecordFile file = (EZCloudRecordFile) record;
                    rows.add(row(file.getStartTime(), file.getStopTime(), "云录像"));
                }
            }
            // mRecords is replaced in the same callback that sets the adapter, which keeps row
            // positions and records aligned.
            mRecords.clear();
            mRecords.addAll(records);
            mRecordLv.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
            mEmptyTv.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> mEmptyTv.setVisibility(View.VISIBLE));
    }

    /**
     * The result is the start and stop times as HH:mm:ss joined by " - ", then two spaces and the
     * kind label, e.g. 08:00:00 - 08:30:00 followed by the device label.
     */
    private static String row(Calendar start, Calendar stop, String kind) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        return time.format(start.getTime()) + " - " + time.format(stop.getTime()) + "  " + kind;
    }
}
