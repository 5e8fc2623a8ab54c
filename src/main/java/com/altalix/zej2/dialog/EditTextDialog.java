/*
 * Shows a plain Dialog from dialog_rename with a title, an editable text field and two buttons.
 * The field's existing input filters are extended with three content filters and a length limit.
 * The constructor shows the dialog and then wires the filters through etFilter. Callers set the
 * texts and button handlers and read the entered value with getText. Each filter either keeps an
 * insertion unchanged or drops all of it, so a paste with one rejected character adds nothing.
 */
package com.altalix.zej2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altalix.zej2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改手机名字 对话框
 */
public class EditTextDialog {
    private Context context;
    private Dialog dialog;
    private TextView tvTitle;
    public EditText etRename;
    private Button btnLeft , btnRight;
    private int maxLen;


    public EditTextDialog(Context context,int maxLen){
        this.context = context;
        this.maxLen = maxLen;
        // Field initializers run before this body, when maxLen is still 0. The field's
        // LengthFilter is therefore replaced here with one built from the real limit, and this
        // must happen before etFilter reads lenFilter.
        lenFilter = new InputFilter.LengthFilter(maxLen);

        dialog = new Dialog(context);
        // requestWindowFeature must be called before the dialog is shown and its content is set;
        // after that, removing the title bar has no effect.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_rename);
        tvTitle = (TextView) window.findViewById(R.id.tvTitle);
        etRename = (EditText) window.findViewById(R.id.etRename);
        btnLeft = (Button) window.findViewById(R.id.btnLeft);
        btnRight = (Button) window.findViewById(R.id.btnRight);
        etFilter();
    }

    public void leftBtnOnclickListener(View.OnClickListener listener){
        btnLeft.setOnClickListener(listener);
    }

    public void rightBtnOnclickListener(View.OnClickListener listener){
        btnRight.setOnClickListener(listener);
    }

    public void setDialogContent(String title, String leftStr, String rightStr){
        tvTitle.setText(title);
        btnLeft.setText(leftStr);
        btnRight.setText(rightStr);
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }

    // 手机名输入过滤器
    //输入长度限制过滤器
     InputFilter lenFilter = new InputFilter.LengthFilter(maxLen);

    //非法字符过滤器
     InputFilter textFilter = new InputFilter() {
        String pattern = "[...\n\t,.'!?:@;`\uff5e\"\u00b7\uffe5\uff05\u2026\uff06\uff0a/\\()-_+=~^#*%&\u00a1\u00bf\u00a3\u20ac|\u00a5\u300a\u300b\u2018\u2015\u2015\u3014\u3016\u3010\u300e\uff3b\uffe1\uff3d\u300f\u3011\u3017\u3015\u2019\uff08\uff09\u2014\uff0b\uff5c\uff40\uff0d\uff1d\u3001\uff0f<>{}$\uff0c\u3002\uff01\uff1f\uff1a\uff1b\u201c\u201d\u2026\u2026]";

        // A plain character test, not a regex. An insertion is dropped when any of its characters
        // is in pattern. Returning "" drops the insertion, and null keeps it.
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (pattern.indexOf(source.charAt(i)) != -1) {
                    return "";
                }
            }
            return null;
        }
    };
    //emoji过滤器
     InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            // The matcher searches the whole source sequence, not only start..end. One match
            // anywhere makes the whole insertion return "" and be dropped.
            Matcher emojiMatcher = emoji.matcher(source);
            return emojiMatcher.find()?"":null;
        }
    };
    //颜文字过滤器
     InputFilter emojiFilter1 = new InputFilter() {
        Pattern emoji = Pattern.compile("[:)~@_@^^\u2299\u03c9\u2299\u0e51\u0150\u0bf0\u02d9\u30fc\u02d9\uff5e\uffe3\u25bd\uffe3\u03b5\u0300\u053e\u2038\u053e \u2044\u2022\u2044\u2267\ufe4f\u2266\u25cf\ufe3f\u25cf\u2501*\uff3e\u00f7\uff3e*\uff08\u00af.\u00af\uff09\u256d\u2229\u256e]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            // Same keep-or-drop rule as emojiFilter, but with its own character class; any single
            // listed character in the source drops the insertion.
            Matcher emojiMatcher = emoji.matcher(source);
            return emojiMatcher.find()?"":null;
        }
    };

    private void etFilter() {
		InputFilter[] filters = etRename.getFilters();
		// The array grows by four and keeps the field's existing filters first. With no prior
		// filters the order becomes textFilter, emojiFilter1, emojiFilter, lenFilter. Filters run
		// in array order, each on the previous one's output, so the length limit sees only text
		// the other three kept.
		InputFilter[] newFilters = new InputFilter[filters.length + 4];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
        newFilters[newFilters.length - 3] = emojiFilter1;
		newFilters[newFilters.length - 4] = textFilter;
		newFilters[newFilters.length - 2] = emojiFilter;
		newFilters[newFilters.length - 1] = lenFilter;
		etRename.setFilters(newFilters);
	}


	public String getText()
	{
		// Returns the field's current text, already passed through all the filters, or an empty
		// string when nothing was typed.
		return etRename.getText().toString();
	}

}
