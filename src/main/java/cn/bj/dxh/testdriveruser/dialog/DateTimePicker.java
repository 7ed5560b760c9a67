/*
 * Builds a three-wheel chooser for booking date, hour and minute inside a FrameLayout, marking
 * slots that cannot be booked. The date labels, the full date strings and existingTimes share one
 * index per day, and each day's maps hold startTime and endTime as hour:minute text. initHour
 * builds 24 hour labels, marking hours outside 7 to 21, hours before now plus six on today, and
 * hours covered by bookings; refreshMinutes then works out how the selected hour meets a booking
 * and calls fillMinuteData to build 60 minute labels. Each wheel change rebuilds the wheels below
 * it, and setBackValue reports the shown labels to the listener.
 */
package cn.bj.dxh.testdriveruser.dialog;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.utils.TimeUtils;

import java.util.List;
import java.util.Map;

public class DateTimePicker extends FrameLayout {
    /**
     * Label placed in hour and minute slots that cannot be chosen; fillMinuteData compares the
     * selected hour's label against INVAILDHOURSTATUS1.
     */
    public static final String INVAILDHOURSTATUS = "已满";

    public static final String INVAILDHOURSTATUS1 = "已满";
    private final NumberPicker mHourPikcer;
    private final NumberPicker mDatePikcer;
    private String[] mHourDisplayValues;
    private String[] mDateDisplayValues;

    /**
     * Modes for fillMinuteData, also compared by value in onDateTimeChanged, where types below
     * MIDDLE rebuild the minutes.
     */
    private final int START = 1;
    private final int MIDDLE = 3;
    private final int END = 2;

    private final NumberPicker mMinutePikcer;

    private String[] mMinuteDisplayValues;

    private String datas;

    /**
     * One list per date index, each holding maps with startTime and endTime; an empty outer list
     * makes refreshMinutes leave the minute labels untouched.
     */
    private List<List<Map<String, String>>> existingTimes;

    /**
     * Current clock hour, set by initHour and read by fillMinuteData to recognise today's first
     * bookable hour.
     */
    private int curentHour;

    /**
     * Null until the first updateDateControl, so the date wheel is forced to index 0 only once.
     */
    private Integer dataInitValue;

    /**
     * On today's date, bookings must start at least this many hours after the current hour.
     */
    private final int AHEAD_TIME = 6;
    /**
     * Hour indexes 7 to 21 form the bookable window; hours outside it get the invalid label.
     */
    private final int VALID_START_TIME = 7;
    private final int VALID_END_TIME = 21;

    // 定义日期和时间改变时触发的接口

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, String date, String hour,
                String minute, String wholeDate);
    }

    // 时间改变接听
    private OnDateTimeChangedListener mOnDateTimeChangedListener;

    private String curentDay;
    /**
     * Full dates parallel to the date labels; an entry equal to today's yyyy-MM-dd text turns on
     * the today rules in initHour and fillMinuteData.
     */
    private String[] wholeDates;
    private int curentMinutes;
    /**
     * Text of the minute wheel, read by refreshMinutes and isFull; it stays null until the
     * constructor sets it after updateDateControl.
     */
    private String minute;
    private String hour;
    /**
     * Resource text for a taken slot, loaded in the constructor; hour labels equal to it are
     * treated as fully booked by refreshMinutes.
     */
    private String status = "";
    private String ch_minute = "";
    private String ch_hour = "";
    private String ch_day = "";
    private Context context;

    /**
     * showDates, existingTimes and dateValues must be indexed alike, and showDates.length sets the
     * date wheel's range. The resource strings are loaded before updateDateControl because
     * building the labels compares against status.
     */
    public DateTimePicker(Context context, String[] showDates,
            List<List<Map<String, String>>> existingTimes, String[] dateValues) {
        super(context);
        this.context = context;
        this.existingTimes = existingTimes;
        this.mDateDisplayValues = showDates;
        this.wholeDates = dateValues;

        inflate(context, R.layout.datedialog, this);
        status = context.getResources().getString(R.string.booking_car_time_full);

        ch_hour = context.getResources().getString(R.string.booking_car_time_hour);
        ch_minute = context.getResources().getString(R.string.booking_car_time_minute);
        ch_day = context.getResources().getString(R.string.booking_car_time_day);
        mDatePikcer = (NumberPicker) findViewById(R.id.np_date);
        mDatePikcer.setMinValue(0);
        mDatePikcer.setMaxValue(showDates.length - 1);
        // Listener fields are initialised before the constructor body runs, so these references
        // are already set.
        mDatePikcer.setOnValueChangedListener(mOnDateChangedListener);
        mHourPikcer = (NumberPicker) findViewById(R.id.np_hour);
        mHourPikcer.setMaxValue(23);
        mHourPikcer.setMinValue(0);
        // Overridden by initHour during updateDateControl, which selects the first bookable hour.
        mHourPikcer.setValue(8);
        mHourPikcer.setOnValueChangedListener(mOnHourChangedListener);
        mMinutePikcer = (NumberPicker) findViewById(R.id.np_minute);
        mMinutePikcer.setMaxValue(59);
        mMinutePikcer.setMinValue(0);
        mMinutePikcer.setValue(0);
        mMinutePikcer.setOnValueChangedListener(mOnMinuteChangedListener);
        updateDateControl();
        // Set only after updateDateControl, so the first refreshMinutes sees minute as null.
        hour = mHourPikcer.getValue() + "";
        minute = mMinutePikcer.getValue() + "";

    }

    /**
     * timePoint is the hour wheel index, which equals the hour because labels are indexed by hour.
     * A booking starting in the hour gives START with its start minute, one ending in it gives END
     * with its end minute, and a full hour gives MIDDLE. Example: with a booking from 09:30 to
     * 11:15, hour 9 offers 00 to 29 with 30 onward taken, and hour 11 has 00 to 15 taken with 16
     * onward selectable.
     */
    private void refreshMinutes(int selectDayIndex, int timePoint) {

        int initMinutePoint = 0;
        if (existingTimes.size() != 0) {
            boolean isSelect = false;
            String curentHour = mHourDisplayValues[timePoint];
            List<Map<String, String>> daysTime = existingTimes
                    .get(selectDayIndex);
            if (daysTime != null && daysTime.size() > 0) {
                for (Map<String, String> map : daysTime) {
                    String start = map.get("startTime");
                    String end = map.get("endTime");

                    // A full hour label never matches a booking prefix, so each pass through the
                    // loop rebuilds the same all-taken minutes; minute is null on the first build,
                    // hence the 60 fallback.
                    if (curentHour.equals(status)) {
                        initMinutePoint = Integer.parseInt(minute == null ? "60"
                                : minute);
                        fillMinuteData(initMinutePoint, MIDDLE, selectDayIndex);
                        isSelect = true;
                        continue;
                    }

                    if (start.startsWith(curentHour)) {
                        String minuteStr = start.substring(start.indexOf(":") + 1);
                        fillMinuteData(Integer.parseInt(minuteStr), START,
                                selectDayIndex);
                        isSelect = true;
                        break;
                    } else if (end.startsWith(curentHour)) {
                        String minuteStr = end.substring(start.indexOf(":") + 1);
                        fillMinuteData(Integer.parseInt(minuteStr), END,
                                selectDayIndex);

                        isSelect = true;
                        break;
                    } else if (curentHour.startsWith("00")
                            && Integer.parseInt(start.substring(0,
                                    start.indexOf(":"))) == 23) {
                        Log.i("==", "MIDDLE==" + curentHour);
                        // 补充剩余分钟
                        // 通过minute来确定
                        fillMinuteData(Integer.parseInt(minute), MIDDLE,
                                selectDayIndex);
                        isSelect = true;
                        break;
                    }

                }
                // No booking touches a free hour, so START with 60 leaves every minute selectable.
                if (!isSelect) {
                    if (curentHour.indexOf(status) < 0) {
                        fillMinuteData(60, START, selectDayIndex);
                    }
                }

            } else {
                // The day has no bookings: free hours get all 60 minutes, and full hours get every
                // minute marked taken.
                if (curentHour.indexOf(status) < 0) {
                    fillMinuteData(60, START, selectDayIndex);
                } else {
                    initMinutePoint = Integer.parseInt(minute == null ? "60"
                            : minute);
                    fillMinuteData(initMinutePoint, MIDDLE, selectDayIndex);
                }

            }

        }
    }

    /**
     * Rebuilds all 60 minute labels for the selected hour and installs them. A full 60-entry array
     * is built each time because NumberPicker needs at least max minus min plus one displayed
     * values. For START, timePoint is the first taken minute; for END, it is the last taken
     * minute.
     */
    private void fillMinuteData(int timePoint, int type, int selectDateIndex) {
        if (type == START) {
            // 之后的为已满
            int selectIndex = mHourPikcer.getValue();
            String selectHour = mHourPikcer.getDisplayedValues()[selectIndex];
            mMinuteDisplayValues = new String[60];
            // Hours outside the window mark minutes 0 through timePoint minus one with the invalid
            // label.
            if (selectIndex < VALID_START_TIME
                    || selectIndex > VALID_END_TIME) {
                for (int i = 0; i < timePoint; i++) {
                    if (selectIndex >= VALID_START_TIME
                            && selectIndex <= VALID_END_TIME) {
                        fillStandMinuteFormat(0, timePoint);
                    } else {
                        mMinuteDisplayValues[i] = INVAILDHOURSTATUS;
                    }
                }
            } else if (!(selectIndex < 23)) {
                if (timePoint > 29) {
                    fillStandMinuteFormat(0, 60);
                } else {
                    fillStandMinuteFormat(0, timePoint);
                    for (int i = timePoint; i < 60; i++) {
                        mMinuteDisplayValues[i] = status;
                    }

                }

            } else {
                // For an hour already marked invalid, the minutes before timePoint are marked
                // invalid too.
                if (selectHour != null && selectHour.equals(INVAILDHOURSTATUS1)) {
                    for (int i = 0; i < timePoint; i++) {
                        mMinuteDisplayValues[i] = INVAILDHOURSTATUS;
                    }
                } else if (curentDay != null
                        && curentDay.equals(wholeDates[selectDateIndex])
                        && curentHour + AHEAD_TIME == selectIndex) {
                    // Today's first bookable hour: minutes up to the current one are marked
                    // invalid. Example: at 10:25 with hour 16 selected, 00 to 24 are invalid and
                    // 25 onward are shown, because the format call below overwrites index 25.
                    curentMinutes = TimeUtils.getCurrentMinutes();

                    for (int i = 0; i <= curentMinutes; i++) {
                        mMinuteDisplayValues[i] = INVAILDHOURSTATUS;
                    }
                    if (selectHour.equals("21")) {
                        // 21 plus AHEAD_TIME is 27, which is at least VALID_END_TIME, so every
                        // minute of hour 21 is marked invalid on this path.
                        if (Integer.parseInt(selectHour) + AHEAD_TIME >= VALID_END_TIME) {
                            for (int i = 0; i < 60; i++) {
                                mMinuteDisplayValues[i] = INVAILDHOURSTATUS;
                            }
                        } else {
                            // 开始点
                            for (int i = 1; i < 60; i++) {
                                mMinuteDisplayValues[i] = INVAILDHOURSTATUS;
                            }
                            fillStandMinuteFormat(0, 1);
                        }
                    } else {
                        if (curentMinutes < 59) // 非21点当前显示时间可用
                        {
                            fillStandMinuteFormat(curentMinutes, 60);
                        }
                    }

                } else if (selectHour.equals("21")) {
                    // 开始点
                    for (int i = 1; i < 60; i++) {
                        // On another day, hour 21 offers only minute 00.
                        mMinuteDisplayValues[i] = INVAILDHOURSTATUS;
                    }
                    fillStandMinuteFormat(0, 1);

                } else {
                    // 非21点当前显示时间可用
                    fillStandMinuteFormat(0, timePoint);
                }
                // Applies after every branch inside the window: minutes from timePoint on, where a
                // booking starts, are shown as taken; with timePoint 60 nothing changes.
                for (int i = timePoint; i < 60; i++) {
                    mMinuteDisplayValues[i] = status;
                }
            }

        } else if (type == END) {
            // END: minutes 0 through timePoint belong to the booking. Example: an end of 11:15
            // marks 00 to 15 taken and labels 16 to 59.
            mMinuteDisplayValues = new String[60];
            // 之前为已满
            for (int i = 0; i <= timePoint; i++) {
                mMinuteDisplayValues[i] = status;
            }
            fillStandMinuteFormat(timePoint + 1, 60);

        } else if (type == MIDDLE) {
            // MIDDLE: the whole hour lies inside a booking.
            mMinuteDisplayValues = new String[60];
            for (int i = 0; i < 60; i++) {
                mMinuteDisplayValues[i] = status;
            }

        } else {

            mMinuteDisplayValues = new String[60];
            fillStandMinuteFormat(0, 60);
        }

        mMinutePikcer.setDisplayedValues(mMinuteDisplayValues);
        // After a booking's end the next minute, otherwise the hour's first minute
        mMinutePikcer.setValue(type == END ? timePoint + 1 : 0);
        mMinutePikcer.invalidate();
    }

    /**
     * Writes two-digit labels for indexes timePoint1 up to but not including timePoint2; for
     * example, 5 becomes 05 and 42 stays 42.
     */
    private void fillStandMinuteFormat(int timePoint1, int timePoint2) {
        for (int i = timePoint1; i < timePoint2; i++) {
            if (i < 10) {
                mMinuteDisplayValues[i] = "0" + i;
            } else {
                mMinuteDisplayValues[i] = i + "";

            }
        }
    }

    /**
     * Rebuilds the 24 hour labels for the date at selectIndex and records today's date and hour
     * for the minute rules.
     */
    private void initHour(int selectIndex) {
        curentDay = TimeUtils.getCurrentTime("yyyy-MM-dd");
        curentHour = TimeUtils.getCurrentHour();
        String selectDay = wholeDates[selectIndex];
        mHourDisplayValues = new String[24];
        // Dates other than today start the wheel at hour 9.
        int initPoint = 9;
        // 判断小时所在的时间段，把小时表格显示为已满，并显示+6 个小时
        if (curentDay.equals(selectDay)) {
            // Example: at 10:xx, hours 0 to 15 are marked and the wheel starts at 16. From 18:00
            // on the sum passes 23, so every hour is marked, the fill loop below does not run, and
            // the wheel rests on 23.
            int remainHours = curentHour + AHEAD_TIME;
            if (remainHours > 23) {
                remainHours = 24;
            }

            // remainHours 以前点已满
            for (int i = 0; i < remainHours; i++) {
                mHourDisplayValues[i] = INVAILDHOURSTATUS1;
            }
            // 以后的点正常显示
            for (int i = curentHour + AHEAD_TIME; i < 24; i++) {
                fillHourValue(i, selectIndex, true);

            }
            if (remainHours > 23)
                initPoint = 23;
            else
                initPoint = remainHours;

        } else {
            // 其他日期：按可用时段和已有时间填充每个小时
            for (int i = 0; i < 24; i++) {
                // A whole date equal to the taken-slot text marks every hour as taken.
                if (selectDay.equals(status)) {
                    mHourDisplayValues[i] = status;
                } else {
                    fillHourValue(i, selectIndex, false);
                }
            }
        }
        mHourPikcer.setDisplayedValues(mHourDisplayValues);
        mHourPikcer.setValue(initPoint);
        mHourPikcer.invalidate();

    }

    /**
     * isToday true means the selected date is today, so hour 21 also becomes full; on other dates
     * 21 remains bookable.
     */
    private void fillHourValue(int i, int selectIndex, boolean isToday) {
        // Zero-padded so labels line up with the hour:minute prefixes tested by isFull and
        // refreshMinutes.
        if (i < 10) {
            hour = "0" + i;
        } else {
            hour = i + "";
        }
        if (isToday) {
            if (i < VALID_START_TIME || i >= VALID_END_TIME) {
                hour = INVAILDHOURSTATUS;
            }
        } else {
            if (i < VALID_START_TIME || i > VALID_END_TIME) {
                hour = INVAILDHOURSTATUS;
            }
        }
        // Only hours inside the window are checked against bookings; the others keep the label
        // built above.
        if (i >= VALID_START_TIME && i <= VALID_END_TIME) {
            if (isFull(hour, selectIndex)) {
                mHourDisplayValues[i] = status;

            } else {
                mHourDisplayValues[i] = hour;
            }
        } else {
            mHourDisplayValues[i] = hour;
        }
    }

    /**
     * True when hour label curentHour is covered by a booking on date selectIndex: a booking
     * starting on the hour, one starting in this hour after another ended in it, one ending at :59
     * of this hour, or one spanning the hour. Example: 09:00 to 10:30 marks 09 full but not 10,
     * whose minutes END trims later.
     */
    private boolean isFull(String curentHour, int selectIndex) {

        List<Map<String, String>> daysTime = existingTimes.get(selectIndex);
        if (daysTime != null && daysTime.size() > 0) {
            // 判断开始小时有值
            String tempEnd = "";
            for (Map<String, String> map : daysTime) {
                String start = map.get("startTime");
                String end = map.get("endTime");

                // 开始时间的整点
                if ((start.endsWith("00") || tempEnd.startsWith(curentHour))
                        && start.startsWith(curentHour)) {
                    return true;
                }
                // END整点补充
                if (curentHour.indexOf(status) < 0 && end.indexOf(curentHour) >= 0
                        && end.endsWith("59")) {
                    return true;
                }
                // 当前点在数据段之间
                if (curentHour.indexOf(status) < 0
                        && Integer
                                .parseInt(start.substring(0,
                                        start.indexOf(":"))) < Integer
                                .parseInt(curentHour)
                        && Integer.parseInt(curentHour) < Integer
                                .parseInt(end.substring(0, end.indexOf(":")))) {
                    // MIDDLE
                    return true;
                }

                // MIDDLE整点补充
                if (curentHour.startsWith("00")
                        && Integer.parseInt(start.substring(0,
                                start.indexOf(":"))) == 23) {
                    if (Integer.parseInt(start.substring(start.indexOf(":") + 1)) > 29) {
                        Log.i("==", "MIDDLE==" + curentHour);
                        int timePoint = Integer.parseInt(minute);
                        // 补充剩余分钟
                        fillMinuteData(timePoint, MIDDLE, selectIndex);
                        return true;
                    }

                }
                // Keeps this booking's end for the next one, so with 08:00 to 09:20 followed by
                // 09:20 to 11:00, hour 09 counts as full.
                tempEnd = end;

            }

        }
        return false;

    }

    /**
     * 初始化日期，时间
     */
    private void updateDateControl() {
        // 更新日期
        mDatePikcer.setDisplayedValues(mDateDisplayValues);
        // Called from the constructor; after the first run, dataInitValue keeps the wheel where it
        // is.
        if (dataInitValue == null) {
            mDatePikcer.setValue(0);
        }
        dataInitValue = mDatePikcer.getValue();
        mDatePikcer.invalidate();
        // 更新当前小时
        initHour(0);

        // 更新相关分钟
        int selectDaysIndex = mDatePikcer.getValue();
        // The hour selection comes from initHour, so the minutes are built for the first bookable
        // hour.
        int selectHour = mHourPikcer.getValue();
        refreshMinutes(selectDaysIndex, selectHour);
    }

    // 设置日期修改接听器
    private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // A new date rebuilds the hours first, then START mode rebuilds the minutes for the
            // newly selected hour and reports the result.
            initHour(newVal);
            onDateTimeChanged(START);
        }
    };

    /**
     * Reports the current selection at once, so the caller receives the initial values without
     * waiting for a wheel change.
     */
    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callBack) {
        this.mOnDateTimeChangedListener = callBack;
        setBackValue();
    }

    private void onDateTimeChanged(int type) {

        // Date and hour changes rebuild the minutes before reporting; a minute change only
        // reports.
        if (type < MIDDLE) {
            // 更新相关分钟
            int selectDaysIndex = mDatePikcer.getValue();
            int selectHour = mHourPikcer.getValue();
            refreshMinutes(selectDaysIndex, selectHour);
        }
        setBackValue();

    }

    private void setBackValue() {
        if (mOnDateTimeChangedListener != null) {
            // The date label gets a trailing space, and the hour and minute labels get the unit
            // suffixes from resources; a taken slot passes its label text through unchanged. The
            // last argument is the full date at the same index.
            String date = mDateDisplayValues[mDatePikcer.getValue()];
            if (date.indexOf(status) <= 0) {
            }
            date += " ";
            String hour = mHourDisplayValues[mHourPikcer.getValue()] + ch_hour;
            String minute = mMinuteDisplayValues[mMinutePikcer.getValue()]
                    + ch_minute;
            mOnDateTimeChangedListener.onDateTimeChanged(this, date, hour,
                    minute, wholeDates[mDatePikcer.getValue()]);

        }
    }

    private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // END is below MIDDLE, so changing the hour rebuilds the minutes.
            onDateTimeChanged(END);
        }
    };

    private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            onDateTimeChanged(MIDDLE);
        }
    };
}
