package org.ralnorix.app.android.digisis.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;

/**
 * One shared dialog helper. setProperties(...) sets the activity, title, message, message colour,
 * icon and buttons (id -> label, the label a string resource id or a String) and forgets the
 * previous listener and data sets; a show method then opens the dialog. A button press closes the
 * dialog and hands the pressed button to OnDialogButtonClick; the button's getId() is its key.
 * The input bodies put their value on the pressed button before that:
 * showRadioInputDialog: tag = the chosen key of data set 1 (Integer), null when none is chosen;
 * showTextInputDialog: tag = the entered text (the message is the text it starts with);
 * showScheduleFeedback: tag R.string.absent_reason = chosen key of data set 1 (Integer, -1 when
 * empty), tag R.string.absent_finding = chosen text of data set 2 (null when empty).
 */
public class DialogView {

    private static DialogView instance;

    private Activity activity;
    private CharSequence title;
    private CharSequence message;
    private int color = Color.BLACK;
    private int iconRes;
    private HashMap<Integer, Object> buttons;
    private HashMap<Integer, Object> dataSet1;
    private HashMap<Integer, Object> dataSet2;
    private OnDialogButtonClick onDialogButtonClick;

    /**
     * The dialogs open now, each with the activity it was opened for.
     */
    private ArrayList<AlertDialog> dialogs = new ArrayList<AlertDialog>();
    private ArrayList<Activity> dialogActivities = new ArrayList<Activity>();

    private DialogView() {
    }

    public static DialogView getInstance() {
        if (instance == null) {
            instance = new DialogView();
        }
        return instance;
    }

    public DialogView setProperties(Activity activity, int titleRes, int msgRes, int color, int iconRes, HashMap<Integer, Object> buttons) {
        return setProperties(activity, activity.getString(titleRes), activity.getString(msgRes), color, iconRes, buttons);
    }

    public DialogView setProperties(Activity activity, int titleRes, int msgRes, int iconRes, HashMap<Integer, Object> buttons) {
        return setProperties(activity, titleRes, msgRes, Color.BLACK, iconRes, buttons);
    }

    public DialogView setProperties(Activity activity, int titleRes, String msg, int iconRes, HashMap<Integer, Object> buttons) {
        return setProperties(activity, titleRes, msg, Color.BLACK, iconRes, buttons);
    }

    public DialogView setProperties(Activity activity, int titleRes, CharSequence msg, int color, int iconRes, HashMap<Integer, Object> buttons) {
        return setProperties(activity, activity.getString(titleRes), msg, color, iconRes, buttons);
    }

    public DialogView setProperties(Activity activity, String title, String msg, int color, int iconRes, HashMap<Integer, Object> buttons) {
        return setProperties(activity, (CharSequence) title, msg, color, iconRes, buttons);
    }

    private DialogView setProperties(Activity activity, CharSequence title, CharSequence msg, int color, int iconRes, HashMap<Integer, Object> buttons) {
        this.activity = activity;
        this.title = title;
        this.message = msg;
        this.color = color;
        this.iconRes = iconRes;
        this.buttons = buttons;
        this.dataSet1 = null;
        this.dataSet2 = null;
        this.onDialogButtonClick = null;
        return this;
    }

    public void setOnDialogButtonClick(OnDialogButtonClick onDialogButtonClick) {
        this.onDialogButtonClick = onDialogButtonClick;
    }

    public void setDataSet1(HashMap<Integer, Object> dataSet1) {
        this.dataSet1 = dataSet1;
    }

    public void setDataSet2(HashMap<Integer, Object> dataSet2) {
        this.dataSet2 = dataSet2;
    }

    /**
     * A message with a single OK button and no listener.
     */
    public void show(Activity activity, String msg, int iconRes, int color) {
        HashMap<Integer, Object> okButton = new HashMap<Integer, Object>();
        okButton.put(1, R.string.common_ok);
        setProperties(activity, R.string.system_message, msg, color, iconRes, okButton);
        show();
    }

    public void show(Activity activity, int msgRes, int iconRes, int color) {
        show(activity, activity.getString(msgRes), iconRes, color);
    }

    /**
     * The message with the buttons given to setProperties.
     */
    public void show() {
        View view = createView();
        open(view, null);
    }

    /**
     * The message above one radio button per entry of data set 1 (key -> label).
     */
    public void showRadioInputDialog() {
        View view = createView();
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.dialog_view_radio_group);
        radioGroup.setVisibility(View.VISIBLE);
        for (Map.Entry<Integer, Object> entry : sorted(dataSet1).entrySet()) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setId(entry.getKey());
            radioButton.setText(label(entry.getValue()));
            radioGroup.addView(radioButton);
        }
        open(view, new ValueReader() {
            @Override
            public void read(View button) {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                button.setTag(checkedId == -1 ? null : Integer.valueOf(checkedId));
            }
        });
    }

    /**
     * One text field that starts with the message; the entered text is the button's tag.
     */
    public void showTextInputDialog() {
        View view = createView();
        view.findViewById(R.id.dialog_view_message).setVisibility(View.GONE);
        final EditText input = (EditText) view.findViewById(R.id.dialog_view_input);
        input.setVisibility(View.VISIBLE);
        input.setText(message == null ? "" : message);
        open(view, new ValueReader() {
            @Override
            public void read(View button) {
                button.setTag(input.getText().toString());
            }
        });
    }

    /**
     * The message (the schedule) above two choice lists: the reasons of data set 1 and the findings
     * of data set 2.
     */
    public void showScheduleFeedback() {
        View view = createView();
        view.findViewById(R.id.dialog_view_choices).setVisibility(View.VISIBLE);
        final Spinner spnrReason = (Spinner) view.findViewById(R.id.dialog_view_spinner1);
        final Spinner spnrFinding = (Spinner) view.findViewById(R.id.dialog_view_spinner2);
        final ArrayList<Integer> reasonIds = new ArrayList<Integer>();
        ArrayList<String> reasons = new ArrayList<String>();
        for (Map.Entry<Integer, Object> entry : sorted(dataSet1).entrySet()) {
            reasonIds.add(entry.getKey());
            reasons.add(label(entry.getValue()));
        }
        final ArrayList<String> findings = new ArrayList<String>();
        for (Map.Entry<Integer, Object> entry : sorted(dataSet2).entrySet()) {
            findings.add(label(entry.getValue()));
        }
        spnrReason.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, reasons));
        spnrFinding.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, findings));
        open(view, new ValueReader() {
            @Override
            public void read(View button) {
                int reason = spnrReason.getSelectedItemPosition();
                int finding = spnrFinding.getSelectedItemPosition();
                button.setTag(R.string.absent_reason, reason >= 0 && reason < reasonIds.size() ? reasonIds.get(reason) : Integer.valueOf(-1));
                button.setTag(R.string.absent_finding, finding >= 0 && finding < findings.size() ? findings.get(finding) : null);
            }
        });
    }

    /**
     * The message shown as an HTML page instead of plain text.
     */
    public void showWebView() {
        View view = createView();
        view.findViewById(R.id.dialog_view_scroll).setVisibility(View.GONE);
        WebView webView = (WebView) view.findViewById(R.id.dialog_view_web);
        webView.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(null, message == null ? "" : message.toString(), "text/html", "UTF-8", null);
        open(view, null);
    }

    /**
     * Closes the open dialogs whose activity is finishing or destroyed (callers call this from
     * onDestroy); dialogs of other activities stay.
     */
    public void closeDialog() {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogActivities.get(i).isFinishing() || dialogActivities.get(i).isDestroyed()) {
                dialogs.get(i).dismiss();
                forget(dialogs.get(i));
            }
        }
    }

    private void forget(AlertDialog alertDialog) {
        int i = dialogs.indexOf(alertDialog);
        if (i >= 0) {
            dialogs.remove(i);
            dialogActivities.remove(i);
        }
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_view, null);
        ImageView icon = (ImageView) view.findViewById(R.id.dialog_view_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.dialog_view_title)).setText(title);
        TextView tvMessage = (TextView) view.findViewById(R.id.dialog_view_message);
        tvMessage.setText(message);
        tvMessage.setTextColor(color);
        return view;
    }

    /**
     * Adds the buttons in key order and shows the dialog.
     */
    private void open(View view, final ValueReader valueReader) {
        final OnDialogButtonClick listener = onDialogButtonClick;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        LinearLayout buttonRow = (LinearLayout) view.findViewById(R.id.dialog_view_buttons);
        if (buttons != null) {
            for (Map.Entry<Integer, Object> entry : sorted(buttons).entrySet()) {
                Button button = new Button(activity, null, android.R.attr.buttonBarButtonStyle);
                button.setId(entry.getKey());
                button.setText(label(entry.getValue()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (valueReader != null) {
                            valueReader.read(v);
                        }
                        alertDialog.dismiss();
                        forget(alertDialog);
                        if (listener != null) {
                            listener.onDialogButtonClick(v);
                        }
                    }
                });
                buttonRow.addView(button);
            }
        }
        dialogs.add(alertDialog);
        dialogActivities.add(activity);
        alertDialog.show();
    }

    private TreeMap<Integer, Object> sorted(HashMap<Integer, Object> map) {
        return map == null ? new TreeMap<Integer, Object>() : new TreeMap<Integer, Object>(map);
    }

    private String label(Object value) {
        if (value instanceof Integer) {
            return activity.getString((Integer) value);
        }
        return String.valueOf(value);
    }

    /**
     * Puts the value of an input body on the pressed button.
     */
    private interface ValueReader {
        void read(View button);
    }
}
